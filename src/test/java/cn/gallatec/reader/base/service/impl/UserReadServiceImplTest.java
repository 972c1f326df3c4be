package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.entity.LikeLog;
import cn.gallatec.reader.base.entity.RecommendRead;
import cn.gallatec.reader.base.entity.RecommendReadParam;
import cn.gallatec.reader.base.entity.Task;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.ReadTypeEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.base.repository.FansRepository;
import cn.gallatec.reader.base.repository.LikeLogRepository;
import cn.gallatec.reader.base.repository.RecommendReadParamRepository;
import cn.gallatec.reader.base.repository.RecommendReadRepository;
import cn.gallatec.reader.base.repository.TaskRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.UserReadService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.UserReadVO;
import cn.gallatec.reader.common.enums.BaseOrderEnum;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Jobs 7-11: submit, browse, like, edit readings and extract media from example videos.
 */
@SpringBootTest(classes = ReaderApplication.class)
class UserReadServiceImplTest {

    @Autowired private UserReadService userReadService;
    @Autowired private UserReadRepository userReadRepository;
    @Autowired private UserRepository userRepository;
    @Autowired private TaskRepository taskRepository;
    @Autowired private FansRepository fansRepository;
    @Autowired private LikeLogRepository likeLogRepository;
    @Autowired private RecommendReadRepository recommendReadRepository;
    @Autowired private RecommendReadParamRepository recommendReadParamRepository;
    @Autowired private StringRedisTemplate redis;
    @Autowired private JdbcTemplate jdbc;

    @TempDir Path tmp;

    static String ffmpeg(Path out, String source) throws Exception {
        new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source, out.toString())
                .inheritIO().start().waitFor();
        return out.toString();
    }

    private UserRead read(String uid, ReadTypeEnum type, GradeEnum grade, Long exampleId) {
        UserRead read = new UserRead();
        read.setUid(uid);
        read.setType(type);
        read.setGrade(grade);
        read.setExampleId(exampleId);
        read.setTitle("title " + uid);
        read.setStatus(BaseStatusEnum.NORMAL);
        userReadRepository.save(read);
        if (type == ReadTypeEnum.EXAMPLE) {
            read.setExampleId(read.getId());
        }
        return userReadRepository.update(read);
    }

    private User user(GradeEnum grade) {
        User user = new User();
        user.setUid(UUID.randomUUID().toString());
        user.setGrade(grade);
        user.setStatusEnum(BaseStatusEnum.NORMAL);
        return userRepository.save(user);
    }

    private UserRead waitForTraceId(Long id) throws InterruptedException {
        for (int i = 0; i < 100 && userReadRepository.find(id).getTraceId() == null; i++) {
            Thread.sleep(200);
        }
        return userReadRepository.find(id);
    }

    @Test
    void saveMixesUploadsChecksAndAwards() throws Exception {
        Task task = new Task();
        task.setTargetType(TaskTargetTypeEnum.READ);
        task.setStatus(BaseStatusEnum.NORMAL);
        task.setAward(5);
        task.setJoinAmount(1);
        taskRepository.save(task);
        String uid = UUID.randomUUID().toString();
        UserRead example = read(null, ReadTypeEnum.EXAMPLE, GradeEnum.PRIMARY_THIRD_GRADE, null);
        example.setOriginVideo(ffmpeg(tmp.resolve("v.mp4"), "testsrc=duration=1:size=64x64:rate=5"));
        example.setCoverImg("cover.png");
        userReadService.update(example);

        UserRead reading = new UserRead();
        reading.setUid(uid);
        reading.setExampleId(example.getId());
        reading.setAudioPath(ffmpeg(tmp.resolve("a.mp3"), "sine=duration=1"));
        ApiResult<UserRead> result = userReadService.save(reading);

        assertThat(result.getAward()).isEqualTo(5);
        UserRead stored = waitForTraceId(result.getData().getId());
        assertThat(stored.getTraceId()).isNotBlank();
        assertThat(stored.getStatus()).isEqualTo(BaseStatusEnum.CHECK);
        assertThat(stored.getType()).isEqualTo(ReadTypeEnum.READ);
        assertThat(stored.getTitle()).isEqualTo(example.getTitle());
        assertThat(stored.getCoverImg()).isEqualTo("cover.png");
        assertThat(stored.getGrade()).isEqualTo(GradeEnum.PRIMARY_THIRD_GRADE);
        String key = "reader/video/" + stored.getId() + ".mp4";
        assertThat(stored.getVideoPath()).isEqualTo("http://127.0.0.1:18083/" + key);
        Path video = tmp.resolve("mixed.mp4");
        try (InputStream in = new URL("http://127.0.0.1:18083/gallatec-ai/" + key).openStream()) {
            Files.copy(in, video);
        }
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", video.toString()).start();
        assertThat(new String(probe.getInputStream().readAllBytes()).split("\\s+")).containsExactly("video", "audio");

        assertThat(userReadService.save(new UserRead()).getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
        reading.setId(null);
        reading.setExampleId(-1L);
        assertThat(userReadService.save(reading).getCode()).isEqualTo(ApiCode.NOT_RESOURSE.getCode());

        stored.setTraceId("old");
        userReadService.update(stored);
        assertThat(userReadService.mixVideo(stored.getId()).getData().getVideoPath()).endsWith(key);
        for (int i = 0; i < 100 && "old".equals(userReadRepository.find(stored.getId()).getTraceId()); i++) {
            Thread.sleep(200);
        }
        assertThat(userReadRepository.find(stored.getId()).getTraceId()).isNotEqualTo("old").isNotBlank();
        assertThat(userReadService.mixVideo(-1L).getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
    }

    @Test
    void browseReadings() {
        String tag = UUID.randomUUID().toString();
        User viewer = user(GradeEnum.PRIMARY_FIFTH_GRADE);
        User author = user(GradeEnum.PRIMARY_FIFTH_GRADE);
        UserRead example = read(null, ReadTypeEnum.EXAMPLE, GradeEnum.PRIMARY_FIFTH_GRADE, null);
        example.setTitle(tag);
        userReadRepository.update(example);
        UserRead other = read(null, ReadTypeEnum.EXAMPLE, GradeEnum.PRIMARY_SIXTH_GRADE, null);
        other.setTitle(tag);
        userReadRepository.update(other);
        UserRead mine = read(author.getUid(), ReadTypeEnum.READ, GradeEnum.PRIMARY_FIFTH_GRADE, example.getId());
        UserRead second = read(author.getUid(), ReadTypeEnum.READ, GradeEnum.PRIMARY_FIFTH_GRADE, example.getId());
        second.setStatus(BaseStatusEnum.CHECK);
        userReadRepository.update(second);
        Fans fans = new Fans();
        fans.setUid(author.getUid());
        fans.setFanId(viewer.getUid());
        fans.setStatus(BaseStatusEnum.NORMAL);
        fansRepository.save(fans);
        userReadService.likeUserRead(viewer.getUid(), mine.getId(), null);

        UserRead probe = new UserRead();
        probe.setTitle(tag);
        probe.setType(ReadTypeEnum.EXAMPLE);
        List<UserReadVO> examples = userReadService.listObj(viewer.getUid(), probe, 1, 10, null).getData().getList();
        assertThat(examples).extracting(vo -> vo.getUserRead().getId()).containsExactly(example.getId());
        assertThat(examples.get(0).getUserRead().getReadAmount()).isEqualTo(1L);

        UserRead byUid = new UserRead();
        byUid.setUid(author.getUid());
        assertThat(userReadService.list(byUid, 1, 10, new LinkedHashMap<>()).getData().getTotalSize()).isEqualTo(2);

        var info = userReadService.info(viewer.getUid(), mine.getId(), null).getData();
        assertThat(info.getIsFans()).isTrue();
        assertThat(info.getIsLike()).isTrue();
        assertThat(info.getOtherRead()).extracting(vo -> vo.getUserRead().getId()).containsExactly(example.getId());
        assertThat(info.getTotalRead()).isEqualTo(1L);

        UserReadVO readInfo = userReadService.readInfo(mine.getId(), viewer.getUid()).getData();
        assertThat(readInfo.getIsFans()).isTrue();
        assertThat(readInfo.getIsLike()).isTrue();
        assertThat(readInfo.getIsFavorites()).isFalse();

        assertThat(userReadService.myRead(author.getUid()).getData()).hasSize(2);
        assertThat(userReadService.interestList(viewer.getUid(), 1, 10).getData().getList())
                .extracting(vo -> ((UserReadVO) vo).getUserRead().getId()).containsExactly(mine.getId());
        assertThat(userReadService.interestList(author.getUid(), 1, 10).getData().getTotalSize()).isZero();
        assertThat(userReadService.checkAmount(author.getUid()).getData()).isEqualTo(1L);
        assertThat(userReadService.exampleList(GradeEnum.PRIMARY_FIFTH_GRADE.name(), tag, 1, 10).getData().getList())
                .extracting(UserRead::getId).containsExactly(example.getId());
    }

    @Test
    void recommendV2AndAdminLists() {
        long likes = 1_000_000 + (long) (Math.random() * 1_000_000_000);
        RecommendReadParam param = new RecommendReadParam();
        param.setId(1L);
        param.setLike1((int) likes);
        param.setLike2((int) likes);
        param.setPageSize(10);
        recommendReadParamRepository.update(param);
        UserRead liked = read("author", ReadTypeEnum.READ, GradeEnum.PRIMARY_FOURTH_GRADE, null);
        liked.setLikeAmount(likes);
        userReadRepository.update(liked);
        UserRead example = read(null, ReadTypeEnum.EXAMPLE, GradeEnum.PRIMARY_FOURTH_GRADE, null);
        RecommendRead recommend = new RecommendRead();
        recommend.setReadId(example.getId());
        recommend.setGrade(GradeEnum.PRIMARY_FOURTH_GRADE);
        recommend.setStatus(BaseStatusEnum.NORMAL);
        recommendReadRepository.save(recommend);
        redis.delete("cn:gallatec:reader:new_reader_recommend_read_PRIMARY_FOURTH_GRADE");

        List<Long> ids = userReadService.recommendV2("viewer", null, GradeEnum.PRIMARY_FOURTH_GRADE, 1, 100)
                .getData().getList().stream().map(vo -> vo.getUserRead().getId()).collect(Collectors.toList());
        assertThat(ids).contains(liked.getId(), example.getId()).hasSizeLessThanOrEqualTo(11);
        assertThat(redis.getExpire("cn:gallatec:reader:new_reader_recommend_read_PRIMARY_FOURTH_GRADE")).isBetween(1L, 60L);

        String channel = UUID.randomUUID().toString();
        String yesterday = TimeUtil.getPreDateStr();
        String fiveDaysAgo = LocalDate.now().minusDays(5).toString();
        Long[] ids3 = new Long[3];
        int[] scores = {95, 85, 50};
        for (int i = 0; i < 3; i++) {
            UserRead r = read("author", ReadTypeEnum.READ, GradeEnum.PRIMARY_FOURTH_GRADE, null);
            r.setChannel(channel);
            r.setScore(scores[i]);
            r.setDay(i == 1 ? fiveDaysAgo : yesterday);
            userReadRepository.update(r);
            ids3[i] = r.getId();
        }
        assertThat(ids((List<UserRead>) userReadService.readList("day", "90", channel).getData())).containsExactly(ids3[0]);
        assertThat(ids((List<UserRead>) userReadService.readList("seven", "80", channel).getData())).containsExactly(ids3[0], ids3[1]);
        assertThat(ids((List<UserRead>) userReadService.readList("month", "other", channel).getData())).containsExactly(ids3[2]);

        UserRead excellent = read("author", ReadTypeEnum.EXCELLENT, GradeEnum.PRIMARY_FOURTH_GRADE, null);
        var page = userReadService.list(GradeEnum.PRIMARY_FOURTH_GRADE.name(), 1, "gmt_created", 1, 5).getData();
        assertThat(ids(page.getList())).contains(excellent.getId());
        assertThat(page.getList()).allMatch(r -> r.getType() == ReadTypeEnum.EXCELLENT);
        assertThat(userReadService.list(null, null, null, 1, 5).getData().getList()).hasSize(5);
    }

    private static List<Long> ids(List<UserRead> reads) {
        return reads.stream().map(UserRead::getId).collect(Collectors.toList());
    }

    @Test
    void likeCountsOnceAndRaisesTheExample() {
        UserRead example = read(null, ReadTypeEnum.EXAMPLE, GradeEnum.PRIMARY_FIRST_GRADE, null);
        UserRead reading = read("author", ReadTypeEnum.READ, GradeEnum.PRIMARY_FIRST_GRADE, example.getId());
        String uid = UUID.randomUUID().toString();

        assertThat(((ApiResult<?>) userReadService.likeUserRead(uid, reading.getId(), "c")).getData()).isEqualTo(1L);
        assertThat(((ApiResult<?>) userReadService.likeUserRead(uid, reading.getId(), "c")).getData()).isEqualTo(1L);
        assertThat(userReadRepository.find(reading.getId()).getLikeAmount()).isEqualTo(1L);
        assertThat(userReadRepository.find(example.getId()).getLikeAmount()).isEqualTo(1L);
        LikeLog log = likeLogRepository.findByUidAndUserReadId(uid, reading.getId());
        assertThat(log.getReadUid()).isEqualTo("author");
        assertThat(log.getExampleId()).isEqualTo(example.getId());

        userReadService.likeUserRead(uid, example.getId(), "c");
        assertThat(userReadRepository.find(example.getId()).getLikeAmount()).isEqualTo(2L);
        assertThat(userReadService.likeUserRead(uid, -1L, "c").getCode()).isEqualTo(ApiCode.NOT_RESOURSE.getCode());
    }

    @Test
    void editReadings() {
        UserRead reading = read("author", ReadTypeEnum.READ, GradeEnum.PRIMARY_SECOND_GRADE, null);
        UserRead change = new UserRead();
        change.setId(reading.getId());
        change.setSummary("new summary");
        userReadService.update(change);
        change.setScore(77);
        userReadService.saveDb(change);
        UserRead stored = userReadRepository.find(reading.getId());
        assertThat(stored.getSummary()).isEqualTo("new summary");
        assertThat(stored.getScore()).isEqualTo(77);
        assertThat(stored.getTitle()).isEqualTo(reading.getTitle());

        userReadService.updateType(reading.getId());
        assertThat(userReadRepository.find(reading.getId()).getType()).isEqualTo(ReadTypeEnum.EXCELLENT);
        userReadService.updateType(reading.getId());
        assertThat(userReadRepository.find(reading.getId()).getType()).isEqualTo(ReadTypeEnum.READ);
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void audioAndImageRunFfmpegOncePerExample(CapturedOutput output) throws Exception {
        UserRead example = read(null, ReadTypeEnum.EXAMPLE, GradeEnum.PRIMARY_SIXTH_GRADE, null);
        example.setOriginVideo(ffmpeg(tmp.resolve("v.mp4"), "testsrc=duration=1:size=64x64:rate=5"));
        userReadRepository.update(example);
        jdbc.update("UPDATE user_read SET origin_video = 'none' WHERE type = 1 AND origin_video IS NULL");
        userReadService.audio();
        userReadService.image();
        String out = output.getOut();
        String video = example.getOriginVideo();
        assertThat(StringUtils.countMatches(out, "cmd ffmpeg -i " + video + " E://audio/" + example.getId() + ".mp3")).isOne();
        assertThat(StringUtils.countMatches(out, "cmd ffmpeg -i " + video + " -y -f image2 -ss 3 -s 750x422 E://image/"
                + example.getId() + ".jpg")).isOne();
        assertThat(StringUtils.countMatches(out, "from '" + video + "'")).isEqualTo(2);
    }
}
