/*
 * Manages read-aloud works stored as UserRead rows, including the example rows that users read
 * along to. It covers paged listings, detail views, saving a new recording, likes, and per-grade
 * recommendations. Most listings count first, build a OnePage, return it empty when the count is
 * zero, and otherwise fetch one slice and pass it to fillUserReadVOList, which batch-loads
 * authors, follows, favourites and likes for the viewer. Saving copies metadata from the example
 * row and stores the work so it gets an id. It then runs ffmpeg to mux the example video with the
 * user's audio, and hands upload and audio checking to a thread pool. Recommendations are built
 * per grade and cached in Redis for one minute.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.entity.Favorites;
import cn.gallatec.reader.base.entity.LikeLog;
import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.base.entity.RecommendRead;
import cn.gallatec.reader.base.entity.RecommendReadParam;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.MsgTypeEnum;
import cn.gallatec.reader.base.enums.ReadTypeEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.base.repository.ActivityAdvertReadRepository;
import cn.gallatec.reader.base.repository.ActivityRepository;
import cn.gallatec.reader.base.repository.FansRepository;
import cn.gallatec.reader.base.repository.FavoritesRepository;
import cn.gallatec.reader.base.repository.LikeLogRepository;
import cn.gallatec.reader.base.repository.MessageRepository;
import cn.gallatec.reader.base.repository.PlayLogRepository;
import cn.gallatec.reader.base.repository.PostsRepository;
import cn.gallatec.reader.base.repository.RecommendReadParamRepository;
import cn.gallatec.reader.base.repository.RecommendReadRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.TaskService;
import cn.gallatec.reader.base.service.UserReadService;
import cn.gallatec.reader.base.service.XiaoAiService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.UserReadInfoVO;
import cn.gallatec.reader.base.vo.UserReadVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.BaseOrderEnum;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.helper.SortHelper;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ObjectMetadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserReadServiceImpl implements UserReadService {
    private static final Logger log = LoggerFactory.getLogger(UserReadServiceImpl.class);

    /**
     * The L on the last factor makes the product long; 7*24*60*60 is 604800 as an int, and times
     * 1000L gives 604,800,000 ms.
     */
    public static final long SEVEN_DAY_TIME = 7 * 24 * 60 * 60 * 1000L;
    public static final long THREE_DAY_TIME = 3 * 24 * 60 * 60 * 1000L;

    /**
     * recommendRead splits its list at a literal 30, not at this constant, so changing this value
     * does not move that split.
     */
    public static final int RECOMMEND_COUNT = 30;

    /**
     * Bucket that saveOss puts every uploaded video into.
     */
    public static String BUCKETNAME = "gallatec-ai";

    /**
     * endpoint, accessKeyId and accessKeySecret are passed to a new OSSClient on each saveOss
     * call.
     */
    @Value("${ali.oss.endpoint}")
    private String endpoint;

    @Value("${ali.oss.accessKeyId}")
    private String accessKeyId;

    @Value("${ali.oss.accessKeySecret}")
    private String accessKeySecret;

    /**
     * Prepended to "video/<id>.mp4" to form the object key that saveOss writes and that mixVideo
     * returns.
     */
    @Value("${aliyun.oss.file.prefix}")
    private String ossPrefix;

    /**
     * Prefixed to the object key returned by mixVideo to build the videoPath stored on the
     * UserRead.
     */
    @Value("${gallatec.oss.img.url}")
    private String imgURL;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private UserReadRepository userReadRepository;

    @Autowired
    private FansRepository fansRepository;

    /**
     * Holds two kinds of keys: the per-viewer daily guard in shareTask and the per-grade
     * recommendation cache in recommendRead.
     */
    @Autowired
    RedisTemplate<String, String> redisTemplate;

    @Autowired
    private TaskService taskService;

    @Autowired
    private LikeLogRepository likeLogRepository;

    @Autowired
    private RecommendReadRepository recommendReadRepository;

    @Autowired
    private MessageRepository messageRepository;

    /**
     * Runs saveOssAndCheck off the request thread, so callers of mixVideo return before the upload
     * finishes.
     */
    @Autowired
    private ExecutorService threadPoolAsyncTaskExecutor;

    @Autowired
    private FavoritesRepository favoritesRepository;

    @Autowired
    private PostsRepository postsRepository;

    @Autowired
    private PlayLogRepository playLogRepository;

    @Autowired
    private XiaoAiService xiaoAiService;

    @Autowired
    private ActivityRepository activityRepository;

    @Autowired
    private ActivityAdvertReadRepository activityAdvertReadRepository;

    @Autowired
    private RecommendReadParamRepository recommendReadParamRepository;

    /**
     * For EXAMPLE queries the grade filter is replaced with the current user's grade, so a caller
     * cannot list examples for another grade. This happens only when that user is found.
     */
    @Override
    public ApiResult<OnePage<UserReadVO>> listObj(String currentUid, UserRead userRead, Integer pageNo, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> sortMap) {
        //只能查询当前年纪的例题
        if (Objects.equals(ReadTypeEnum.EXAMPLE, userRead.getType())) {
            User currentUser = userRepository.findByUid(currentUid);
            if (currentUser != null) {
                userRead.setGrade(currentUser.getGrade());
            }
        }
        // Defaulting happens after the grade check, so a query that arrives with a null type is
        // filtered as EXAMPLE but keeps whatever grade the caller set.
        if (Objects.isNull(userRead.getType())) {
            userRead.setType(ReadTypeEnum.EXAMPLE);
        }
        //查询总数
        long count = userReadRepository.count(userRead);
        OnePage<UserReadVO> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        //查询列表
        List<UserRead> userReads = userReadRepository.find(
                userRead,
                onePage.getStart(),
                onePage.getPageSize(),
                SortHelper.sortMap2Sort(sortMap)
        );
        List<UserReadVO> userReadVOList = fillUserReadVOList(userReads, currentUid);
        onePage.setList(userReadVOList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<UserReadInfoVO> info(String currentUid, Long readId, String join) {
        // Builds the detail view: the work, its author, up to ten other reads of the same example,
        // the total number of such reads, and whether the viewer follows the author and has liked
        // this work.
        UserRead userRead = userReadRepository.find(readId);
        if (Objects.isNull(userRead)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }

        //作者信息
        User user = userRepository.find(userRead.getUid());
        UserReadInfoVO userReadInfoVO = new UserReadInfoVO();
        userReadInfoVO.setUser(user);
        userReadInfoVO.setUserRead(userRead);

        //获取同一例题的其他朗读
        UserRead findObj = new UserRead();
        findObj.setExampleId(userRead.getExampleId());
        findObj.setType(ReadTypeEnum.READ);
        // Page 1, size 10, newest first by gmtCreated; the double-brace block builds an anonymous
        // LinkedHashMap holding that one sort entry.
        ApiResult<OnePage<UserReadVO>> apiResult = listObj(currentUid, findObj, 1, 10, new LinkedHashMap<String, BaseOrderEnum>() {{
            put("gmtCreated", BaseOrderEnum.DESC);
        }});
        userReadInfoVO.setOtherRead(apiResult.getData().getList());
        //返回作品数
        userReadInfoVO.setTotalRead(apiResult.getData().getTotalSize());

        //是否关注
        Fans fans = fansRepository.findByUidAndFanIdAndStatus(user.getUid(), currentUid, BaseStatusEnum.NORMAL);
        userReadInfoVO.setIsFans(Objects.nonNull(fans));

        //是否点赞
        LikeLog likeLog = likeLogRepository.findByUidAndUserReadId(currentUid, readId);
        userReadInfoVO.setIsLike(Objects.nonNull(likeLog));

        return ApiResult.ok(userReadInfoVO);
    }

    /**
     * Rewards the work's owner at most once per viewer, work and day. The Redis value is today's
     * date string, kept for one day. Example: viewer A opens read 42 twice on the same day, the
     * second read of the key equals dateStr, and the method returns. After midnight the key may
     * still exist within its 24-hour lifetime but holds yesterday's date, so it no longer blocks.
     */
    private void shareTask(String readUid, String currentUid, Long readId, String channel) {
        //是否已经增加过一次任务
        String isJoin = redisTemplate.opsForValue().get("cn:gallatec:reader:join_read_share_" + currentUid + "_" + readId);
        String dateStr = TimeUtil.getDateStr();
        if (StringUtils.isNotBlank(isJoin) && Objects.equals(isJoin, dateStr)) {
            return;
        }
        // The task is committed before the guard key is written, and the message goes to the
        // owner, not to the viewer.
        taskService.commitTask(readUid, TaskTargetTypeEnum.READ_SHARE, readId + "", channel);
        redisTemplate.opsForValue().set("cn:gallatec:reader:join_read_share_" + currentUid + "_" + readId, dateStr, 1L, TimeUnit.DAYS);
        Message message = new Message();
        message.setUid(readUid);
        message.setType(MsgTypeEnum.MESSAGE);
        message.setContent("你转发分享的作品，有1位新的好友观看，奖励你5朵小红花。");
        messageRepository.save(message);
    }

    /**
     * Plain paged query with no VO enrichment and no type or grade defaults; the filter object is
     * passed through as given.
     */
    @Override
    public ApiResult<OnePage<UserRead>> list(UserRead userRead, Integer pageNo, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> sortMap) {
        //查询总数
        long count = userReadRepository.count(userRead);
        OnePage<UserRead> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        //查询列表
        List<UserRead> userReads = userReadRepository.find(
                userRead,
                onePage.getStart(),
                onePage.getPageSize(),
                SortHelper.sortMap2Sort(sortMap)
        );
        onePage.setList(userReads);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<UserRead> save(UserRead userRead) {
        // A work must name its example and carry an audio path; anything else is rejected before
        // any lookup.
        if (Objects.isNull(userRead) || Objects.isNull(userRead.getExampleId()) || StringUtils.isBlank(userRead.getAudioPath())) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        // The example is itself a UserRead row, looked up by the exampleId the caller sent.
        UserRead example = userReadRepository.find(userRead.getExampleId());
        if (Objects.isNull(example)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }

        //内容处理
        userRead.setType(ReadTypeEnum.READ);
        userRead.setOriginVideo(example.getOriginVideo());
        userRead.setDay(TimeUtil.getDateStr());
        userRead.setTitle(example.getTitle());
        userRead.setCoverImg(example.getCoverImg());
        userRead.setIconImg(example.getIconImg());
        userRead.setShareImg(example.getShareImg());
        userRead.setGrade(example.getGrade());
        userRead.setStatus(BaseStatusEnum.CHECK);
        // Saved before mixing because mixVideo names the local file and the object key after the
        // generated id.
        userRead = userReadRepository.save(userRead);

        //视频合成
        String videoUrl = imgURL + mixVideo(userRead.getId(), userRead.getAudioPath(), userRead.getOriginVideo());
        userRead.setVideoPath(videoUrl);
        userReadRepository.update(userRead);

        //更新任务
        ApiResult<Integer> taskAwardResult = taskService.commitTask(userRead.getUid(), TaskTargetTypeEnum.READ, userRead.getId() + "", userRead.getChannel());

        return ApiResult.ok(userRead, taskAwardResult.getData());
    }

    private String mixVideo(Long userReadId, String audioPath, String originVideo) {
        // The file is keyed only by id, so re-mixing the same work overwrites it; -y lets ffmpeg
        // replace it without prompting.
        String filePath = "/data/app/tmp/video/" + userReadId + ".mp4";

        long startTime = System.currentTimeMillis();
        // The -map options take the first video stream of the example video and the first audio
        // stream of the user's recording, so the example's own audio is dropped. The video is
        // copied without re-encoding and only the audio is encoded to AAC.
        String[] command = {"/usr/local/bin/ffmpeg", "-i", originVideo, "-i", audioPath,
                "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-map", "0:v:0", "-map", "1:a:0", "-y", filePath};
        // Blocks the calling thread until ffmpeg exits; see start.
        start(command);
        System.out.println("mix time : " + (System.currentTimeMillis() - startTime));


        String saveOssPath = ossPrefix + "video/" + userReadId + ".mp4";
        log.info("save oss : {}", saveOssPath);

        /**
         * 在线程池中异步保存文件到oss,然后调用语音识别
         */
        threadPoolAsyncTaskExecutor.execute(() -> {
            saveOssAndCheck(filePath, saveOssPath, audioPath, userReadId);
        });
        return saveOssPath;
    }

    private String mixVideoBak(Long userReadId, String originAudioPath, String audioPath, String originVideo) {
        String filePath = "/data/app/tmp/video/" + userReadId + ".mp4";
        String mixAudioFilePath = "/data/app/tmp/video/mix_" + userReadId + ".mp3";

        // First step: amerge joins the example audio and the user audio into one mp3 (libmp3lame,
        // VBR quality 4), which the second command then muxes with the example video.
        String[] audioMixCmd = {"/usr/local/bin/ffmpeg", "-i", originAudioPath, "-i", audioPath,
                "-filter_complex", "amerge", "-c:a", "libmp3lame", "-q:a", "4", mixAudioFilePath};
        long startTime = System.currentTimeMillis();
        start(audioMixCmd);
        System.out.println("mix audio time : " + (System.currentTimeMillis() - startTime));


        String[] command = {"/usr/local/bin/ffmpeg", "-i", originVideo, "-i", mixAudioFilePath,
                "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-map", "0:v:0", "-map", "1:a:0", filePath};
        startTime = System.currentTimeMillis();
        start(command);
        System.out.println("mix time : " + (System.currentTimeMillis() - startTime));


        String saveOssPath = ossPrefix + "video/" + userReadId + ".mp4";
        log.info("save oss : {}", saveOssPath);

        /**
         * 在线程池中异步保存文件到oss,然后调用语音识别
         */
        threadPoolAsyncTaskExecutor.execute(() -> {
            saveOssAndCheck(filePath, saveOssPath, audioPath, userReadId);
        });

        //删除合成过程中的混音文件
        File mixAudioFile = new File(mixAudioFilePath);
        mixAudioFile.delete();
        return saveOssPath;
    }

    /**
     * Order matters: the upload reads the local file, so it must come before the delete.
     * checkAudio gets the original recording path, not the uploaded video.
     */
    private void saveOssAndCheck(String filePath, String saveOssPath, String audioPath, Long userReadId) {
        File file = new File(filePath);
        // saveOss catches IOException itself, so the local file is deleted and the check still
        // runs when the upload fails that way.
        saveOss(file, saveOssPath);
        file.delete();
        //保存语音内容
        xiaoAiService.checkAudio(userReadId, audioPath);
    }

    private void saveOss(File file, String saveOssPath) {
        // try-with-resources closes the stream after the upload, and the inner finally shuts down
        // the per-call client even if putObject throws. Only IOException is caught here.
        try (InputStream in = new FileInputStream(file)) {
            Long fileSize = file.length();
            log.info("fileSize : {}", fileSize);

            ObjectMetadata metadata = new ObjectMetadata();
            // Content length comes from available() on a freshly opened FileInputStream; the file
            // length read above goes only into the log and the disposition text.
            metadata.setContentLength(in.available());
            metadata.setCacheControl("no-cache");
            metadata.setHeader("Pragma", "no-cache");
            metadata.setContentEncoding("utf-8");
            metadata.setContentDisposition("filename/filesize=" + fileSize + "Byte.");

            OSSClient ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
            try {
                ossClient.putObject(BUCKETNAME, saveOssPath, in, metadata);
            } finally {
                ossClient.shutdown();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on runs of whitespace, so an argument that contains spaces becomes several arguments;
     * the array overload avoids this.
     */
    private void start(String command) {
        start(command.trim().split("\\s+"));
    }

    /**
     * Runs a command and waits for it to exit. Both output streams are drained on their own
     * threads, because a child that fills an unread pipe buffer can block and waitFor would then
     * never return. IO and interrupt errors are only printed, so callers cannot tell whether the
     * command ran.
     */
    private void start(String[] command) {
        try {
            final Process process = Runtime.getRuntime().exec(command);
            log.info("start run cmd {}", String.join(" ", command));
            // Drains stdout line by line to the console and closes the reader when the stream
            // ends.
            new Thread() {
                public void run() {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    try {
                        while ((line = in.readLine()) != null) {
                            System.out.println("output:" + line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

            // Drains stderr, where ffmpeg writes its progress and errors.
            new Thread() {
                public void run() {
                    BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line = null;
                    try {
                        while ((line = err.readLine()) != null) {
                            System.out.println("err:" + line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            err.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

            // Waits only for the process, not for the two drain threads, which may still be
            // printing when this returns.
            process.waitFor();

            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Transactional
    public ApiResult<Boolean> likeUserRead(String currentUid, Long readId, String channel) {
        // A like log that already exists makes the call idempotent: the stored count is returned,
        // no counter moves and no task is committed.
        LikeLog likeLog = likeLogRepository.findByUidAndUserReadId(currentUid, readId);
        UserRead userRead = userReadRepository.find(readId);
        if (Objects.isNull(userRead)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }

        if (Objects.nonNull(likeLog)) {
            return ApiResult.ok(userRead.getLikeAmount());
        } else {
            userReadRepository.addLikeCount(readId);
        }

        //如果是跟读作品，则例题点赞数也加1
        if (Objects.equals(ReadTypeEnum.READ, userRead.getType())) {
            userReadRepository.addLikeCount(userRead.getExampleId());
        }

        ApiResult<Integer> taskAwardResult = taskService.commitTask(currentUid, TaskTargetTypeEnum.LIKE, readId + "", channel);
        saveLikeLog(currentUid, userRead, channel);
        // likeAmount was loaded before addLikeCount, so one is added for the reply. Example:
        // stored 5, a first like returns 6, and a repeat call returns the reloaded stored value.
        return ApiResult.ok(userRead.getLikeAmount() + 1, taskAwardResult.getData());
    }

    /**
     * Checks again before inserting, so only one log is written per user and work. Example id,
     * owner uid, type and grade are copied from the work so the log can be queried without joining
     * back.
     */
    private void saveLikeLog(String currentUid, UserRead userRead, String channel) {
        LikeLog likeLog = likeLogRepository.findByUidAndUserReadId(currentUid, userRead.getId());
        if (Objects.nonNull(likeLog)) {
            return;
        }
        likeLog = new LikeLog();
        likeLog.setUid(currentUid);
        likeLog.setExampleId(userRead.getExampleId());
        likeLog.setUserReadId(userRead.getId());
        likeLog.setReadUid(userRead.getUid());
        likeLog.setType(userRead.getType());
        likeLog.setGrade(userRead.getGrade());
        likeLog.setDay(TimeUtil.getDateStr());
        likeLog.setChannel(channel);
        likeLogRepository.save(likeLog);
    }

    /**
     * 根据uid列表填充用户信息，并组装列表
     *
     * @param userReads   userReads
     * @param currentUid currentUid
     * @return
     */
    private List<UserReadVO> fillUserReadVOList(List<UserRead> userReads, String currentUid) {

        List<String> userIdList = new ArrayList<>();
        List<Long> userReadIdList = new ArrayList<>();
        userReads.forEach(userReadInfo -> {
            userIdList.add(userReadInfo.getUid());
            userReadIdList.add(userReadInfo.getId());
        });

        // The VO gets the re-fetched instance from this map, not the input object, so changes made
        // to the input items below (such as clearing lessonText) act on the input instance.
        List<UserRead> userReadList = userReadRepository.findByIds(userReadIdList);
        // toMap without a merge function throws IllegalStateException if two rows share a key. The
        // fans and like maps below pass a merge that keeps the later row.
        Map<Long, UserRead> userReadMap = userReadList.stream()
                .collect(Collectors.toMap(UserRead::getId, userRead -> userRead));

        List<User> users = userRepository.findByIds(userIdList);
        Map<String, User> userMap = users.stream().collect(Collectors.toMap(User::getUid, user -> user));

        // Favourites and likes are matched on the work id; follows are matched on the author uid,
        // with the viewer as fan.
        List<Favorites> favoritesList = favoritesRepository.findByTargetCodeInAndUidAndStatus(userReadIdList, currentUid, BaseStatusEnum.NORMAL);
        Map<Long, Favorites> favoritesMap = favoritesList.stream()
                .collect(Collectors.toMap(Favorites::getTargetCode, favorites -> favorites));

        List<Fans> fansList = fansRepository.findByUidInAndFanIdAndStatus(userIdList, currentUid, BaseStatusEnum.NORMAL);
        Map<String, Fans> fansMap = fansList.stream().collect(Collectors.toMap(Fans::getUid, fans -> fans, (v1, v2) -> v2));


        List<LikeLog> likeList = likeLogRepository.findByUidAndUserReadIdIn(currentUid, userReadIdList);
        Map<Long, LikeLog> likeLogMap = likeList.stream().collect(Collectors.toMap(LikeLog::getUserReadId, likeLog -> likeLog, (v1, v2) -> v2));

        List<UserReadVO> userReadVOList = new ArrayList<>();
        userReads.forEach(fillUserRead -> {
            UserReadVO userReadVO = new UserReadVO();
            String uid = fillUserRead.getUid();
            fillUserRead.setLessonText(null);
            userReadVO.setUserRead(userReadMap.get(fillUserRead.getId()));
            if (userReadVO.getUserRead() != null) {
                //读取例题关联的跟读数
                Long followReadCount = userReadRepository.getUserReadByExampleId(userReadVO.getUserRead().getExampleId());
                if (followReadCount == null) {
                    followReadCount = 0L;
                }
                userReadVO.getUserRead().setReadAmount(followReadCount);
            }

            userReadVO.setUser(userMap.get(uid));

            userReadVO.setIsFans(Objects.nonNull(fansMap.get(fillUserRead.getUid())));
            // The viewer's own works are always marked as followed.
            if (Objects.equals(currentUid, fillUserRead.getUid())) {
                userReadVO.setIsFans(true);
            }

            //是否收藏
            userReadVO.setIsFavorites(Objects.nonNull(favoritesMap.get(fillUserRead.getId())));
            //是否点赞
            userReadVO.setIsLike(Objects.nonNull(likeLogMap.get(fillUserRead.getId())));
            userReadVOList.add(userReadVO);
        });
        return userReadVOList;
    }

    @Override
    public ApiResult<List<UserReadVO>> myRead(String uid) {
        // The uid is both the owner filter and the viewer, so the flags describe the user's own
        // view of their works.
        List<UserRead> userReadList = userReadRepository.findMyRead(uid);
        List<UserReadVO> userReadVOS = fillUserReadVOList(userReadList, uid);
        return ApiResult.ok(userReadVOS);
    }

    @Override
    public ApiResult<UserRead> update(UserRead userRead) {
        userRead = userReadRepository.update(userRead);
        return ApiResult.ok(userRead);
    }

    /**
     * Pages in memory over the whole cached recommendation list instead of querying per page.
     */
    @Override
    public ApiResult<OnePage<UserReadVO>> recommendV2(String currentUid, String channelCode, GradeEnum grade, Integer pageNo, Integer pageSize) {
        /**
         * 未传递年级时默认一年级
         */
        if (Objects.isNull(grade)) {
            grade = GradeEnum.PRIMARY_FIRST_GRADE;
        }

        List<UserRead> userReadList = recommendRead(grade);
        int size = userReadList.size();

        OnePage<UserReadVO> onePage = new OnePage<>((long) size, pageNo, pageSize);
        // If getStart returns 40 with page size 20 and the list has 45 items, endIndex 60 is
        // clamped to 45 and items 40 to 44 are returned. A start equal to size gives an empty
        // sublist, and a start past size returns the page with no list.
        int start = onePage.getStart().intValue();
        if (start > size) {
            return ApiResult.ok(onePage);
        }

        int endIndex = start + onePage.getPageSize();
        if (endIndex > size) {
            endIndex = size;
        }
        // subList is a view over the list from recommendRead, which is newly built or parsed on
        // every call.
        List<UserRead> readList = userReadList.subList(start, endIndex);
        List<UserReadVO> userReadVOS = fillUserReadVOList(readList, currentUid);
        onePage.setList(userReadVOS);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<OnePage<UserReadVO>> interestList(String currentUid, Integer pageNo, Integer pageSize) {
        // Collects the uids the viewer follows; the count and page then cover only works by those
        // authors.
        List<Fans> masterFans = fansRepository.findByFanIdAndStatus(currentUid, BaseStatusEnum.NORMAL);
        List<String> uidList = new ArrayList<>();
        masterFans.forEach(fans -> uidList.add(fans.getUid()));
        long count = userReadRepository.countByUidInAndStatus(uidList);
        // Raw OnePage, so its type is not checked against the declared OnePage<UserReadVO> result.
        OnePage onePage = new OnePage(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        List<UserRead> userReadList = userReadRepository.findMasterUserRead(uidList, onePage.getStart(), onePage.getPageSize());
        List<UserReadVO> userReadVOList = fillUserReadVOList(userReadList, currentUid);
        onePage.setList(userReadVOList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<UserReadVO> readInfo(Long readId, String uid) {
        UserRead userRead = userReadRepository.find(readId);
        if (Objects.isNull(userRead)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        //作者信息
        User user = userRepository.find(userRead.getUid());
        UserReadVO userReadVO = new UserReadVO();
        userReadVO.setUserRead(userRead);
        userReadVO.setUser(user);
        if (StringUtils.isNotBlank(uid)) {
            //是否关注
            Fans fans = fansRepository.findByUidAndFanIdAndStatus(userRead.getUid(), uid, BaseStatusEnum.NORMAL);
            userReadVO.setIsFans(Objects.nonNull(fans));

            //是否收藏
            Favorites favorites = favoritesRepository.findByTargetCodeAndUidAndStatus(userRead.getId(), uid, BaseStatusEnum.NORMAL);
            userReadVO.setIsFavorites(Objects.nonNull(favorites));

            //是否点赞
            LikeLog likeLog = likeLogRepository.existsByUidAndReadId(uid, readId);
            userReadVO.setIsLike(Objects.nonNull(likeLog));
        }
        return ApiResult.ok(userReadVO);
    }

    @Override
    public ApiResult<UserRead> mixVideo(Long readId) {
        UserRead userRead = userReadRepository.find(readId);
        if (Objects.isNull(userRead)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        String videoUrl = imgURL + mixVideo(userRead.getId(), userRead.getAudioPath(), userRead.getOriginVideo());
        userRead.setVideoPath(videoUrl);
        userReadRepository.update(userRead);
        return ApiResult.ok(userRead);
    }

    @Override
    public ApiResult<UserRead> audio() {
        UserRead userRead = new UserRead();
        userRead.setType(ReadTypeEnum.EXAMPLE);
        List<UserRead> userReadList = userReadRepository.find(userRead);
        userReadList.forEach(example -> {
            String originAudioFilePath = "/data/app/tmp/audio/" + example.getId() + ".mp3";
            String[] audioCmd = {"ffmpeg", "-i", example.getOriginVideo(), "-y", originAudioFilePath};
            start(audioCmd);
        });
        return ApiResult.ok();
    }

    @Override
    public ApiResult<UserRead> image() {
        UserRead userRead = new UserRead();
        userRead.setType(ReadTypeEnum.EXAMPLE);
        List<UserRead> userReadList = userReadRepository.find(userRead);
        userReadList.forEach(example -> {
            String imageFilePath = "/data/app/tmp/image/" + example.getId() + ".jpg";
            String[] imageCmd = {"ffmpeg", "-i", example.getOriginVideo(), "-y", "-f", "image2", "-ss", "3", "-s", "750x422", imageFilePath};
            start(imageCmd);
        });
        return ApiResult.ok();
    }

    @Override
    public ApiResult<UserRead> saveDb(UserRead userRead) {
        userRead = userReadRepository.update(userRead);
        return ApiResult.ok(userRead);
    }

    @Override
    public ApiResult readList(String day, String index, String channel) {
        String startDay = TimeUtil.getPreDateStr();
        if (Objects.equals(day, "seven")) {
            startDay = TimeUtil.getSevenDayAgo(startDay);
        }
        if (Objects.equals(day, "month")) {
            startDay = TimeUtil.getMonthAgo(startDay);
        }

        //index为other时查询60以下的朗读
        if (Objects.equals("other", index)) {
            List<UserRead> userReadList = userReadRepository.findLt60Read(startDay, TimeUtil.getPreDateStr(), channel);
            return ApiResult.ok(userReadList);
        }
        List<UserRead> userReadList = userReadRepository.findGtRead(startDay, TimeUtil.getPreDateStr(), index, channel);
        return ApiResult.ok(userReadList);
    }

    @Override
    public ApiResult<Long> checkAmount(String uid) {
        // Counts the user's works that are still in CHECK or RECONFIRM status.
        Long amount = userReadRepository.countByUidAndStatusIn(uid, Arrays.asList(BaseStatusEnum.CHECK, BaseStatusEnum.RECONFIRM));
        return ApiResult.ok(amount);
    }

    @Override
    public ApiResult<OnePage<UserRead>> list(String grade, Integer type, String orderBy, Integer pageNo, Integer pageSize) {
        if (StringUtils.isBlank(grade)) {
            grade = null;
        }
        // A null type applies no type filter. Type 0 selects the stored values 0 and 2, and any
        // other number selects 3.
        List<Long> readTypes = null;
        if (type != null) {
            readTypes = new ArrayList<>();
            if (type == 0) {
                readTypes.add(0L);
                readTypes.add(2L);
            } else {
                readTypes.add(3L);
            }
        }
        Long count = userReadRepository.count(grade, readTypes);
        OnePage<UserRead> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }

        // orderBy is a column name (default gmt_created) and is always sorted descending.
        if (StringUtils.isBlank(orderBy)) {
            orderBy = "gmt_created";
        }

        Sort.Order order = new Sort.Order(Sort.Direction.DESC, orderBy);
        Sort sort = Sort.by(order);
        // Spring page numbers start at zero, hence pageNo - 1.
        PageRequest pageRequest = PageRequest.of(pageNo - 1, onePage.getPageSize(), sort);
        //查询列表
        List<UserRead> userReadList = userReadRepository.findUserReadByGradeAndTypeAndSortByPropertyByPage(grade, readTypes, pageRequest);
        onePage.setList(userReadList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<UserRead> updateType(Long id) {
        UserRead userRead = userReadRepository.find(id);
        ReadTypeEnum type = userRead.getType();
        if (type.name().equals("READ")) {
            userRead.setType(ReadTypeEnum.EXCELLENT);
        } else if (type.name().equals("EXCELLENT")) {
            userRead.setType(ReadTypeEnum.READ);
        }
        userReadRepository.update(userRead);
        return ApiResult.ok();
    }

    @Override
    public ApiResult<OnePage<UserRead>> exampleList(String grade, String title, Integer pageNo, Integer pageSize) {
        // Blank filters become null before being passed to the repository.
        if (StringUtils.isBlank(grade)) {
            grade = null;
        }
        if (StringUtils.isBlank(title)) {
            title = null;
        }
        long count = userReadRepository.exampleCount(grade, title);
        OnePage<UserRead> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        //查询列表
        List<UserRead> userReadList = userReadRepository.exampleList(grade, title, onePage.getStart(), onePage.getPageSize());
        onePage.setList(userReadList);
        return ApiResult.ok(onePage);
    }

    /**
     * 将查询的结果集合转化成map结构
     *
     * @param countList countList
     * @return
     */
    private Map<Long, Integer> listObjArr2Map(List<Object[]> countList) {
        Map<Long, Integer> countMap = new HashMap<>();
        for (Object[] objects : countList) {
            if (!Objects.nonNull(objects) || !Objects.nonNull(objects[0])) {
                continue;
            }
            countMap.put(NumberUtils.createLong(objects[0].toString()), NumberUtils.createInteger(objects[1].toString()));
        }
        return countMap;
    }

    /**
     * 按年级获取推荐列表，结果缓存一分钟
     *
     * @param grade
     * @return
     */
    private List<UserRead> recommendRead(GradeEnum grade) {
        String cacheRead = redisTemplate.opsForValue().get("cn:gallatec:reader:new_reader_recommend_read_" + grade.name());
        if (StringUtils.isNotBlank(cacheRead)) {
            return JSONObject.parseArray(cacheRead, UserRead.class);
        }

        /**
         * 1.获取满足一定条件的朗读
         */
        RecommendReadParam recommendReadParam = recommendReadParamRepository.find(1L);
        List<UserRead> userReads = userReadRepository.newRecommendList(
                recommendReadParam.getScore1(),
                recommendReadParam.getScore2(),
                recommendReadParam.getComment1(),
                recommendReadParam.getComment2(),
                recommendReadParam.getLike1(),
                recommendReadParam.getLike2(),
                grade.name(),
                recommendReadParam.getDay(),
                recommendReadParam.getPageSize()
        );

        /**
         * 2.获取该年级推荐的作品
         */
        List<RecommendRead> recommendReads = recommendReadRepository.findByGradeAndStatus(grade, BaseStatusEnum.NORMAL);
        List<Long> exampleIdList = new ArrayList<>();
        recommendReads.forEach(recommendRead -> exampleIdList.add(recommendRead.getReadId()));
        List<UserRead> exampleList = userReadRepository.findByIds(exampleIdList);

        /**
         * 3.把例题和跟读加入到一个list中，并随机排列放到两部分
         */
        List<UserRead> userReadsTop30 = new ArrayList<>();
        List<UserRead> userReadsTop70 = new ArrayList<>();

        // Example: 45 qualifying reads and 5 recommended examples give a first part of 30 + 5
        // shuffled together, then the remaining 15 shuffled on their own, 50 in all. With 20 reads
        // the first part is 20 + 5 and the second is empty.
        int size = userReads.size();
        if (size > 30) {
            for (int i = 0; i < 30; i++) {
                userReadsTop30.add(userReads.get(i));
            }

            for (int i = 30; i < size; i++) {
                userReadsTop70.add(userReads.get(i));
            }
        } else {
            for (int i = 0; i < size; i++) {
                userReadsTop30.add(userReads.get(i));
            }
        }

        userReadsTop30.addAll(exampleList);

        //进行随机
        Collections.shuffle(userReadsTop30);
        Collections.shuffle(userReadsTop70);

        List<UserRead> newRecommendReads = new ArrayList<>();
        newRecommendReads.addAll(userReadsTop30);
        newRecommendReads.addAll(userReadsTop70);
        // The shuffled order is cached for one minute, so pages requested within that minute come
        // from the same order.
        redisTemplate.opsForValue().set("cn:gallatec:reader:new_reader_recommend_read_" + grade.name(), JSON.toJSONString(newRecommendReads), 1L, TimeUnit.MINUTES);
        return newRecommendReads;

    }
}
