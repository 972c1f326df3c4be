/*
 * Stores and serves forum posts, joining them with their replies from ReplyRepository, their
 * authors from UserRepository and Redis markers for daily task awards and per-user likes. The list
 * methods count matches first, build an OnePage and return early when the count is zero, then
 * fetch one page of rows. They gather the uids of post and reply authors into a single user query
 * through getUserMap, and getReplyVOList attaches those users to the replies. savePosts runs a
 * content check that decides whether a new post starts as CHECK or NORMAL, copies column fields
 * from the matched UserRead record, and may commit a COMMENT task at most once per day for each
 * author and column. Most methods catch exceptions and return an UNKNOWN_ERROR result instead of
 * throwing.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Posts;
import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.base.enums.TopStatusEnum;
import cn.gallatec.reader.base.repository.PostsRepository;
import cn.gallatec.reader.base.repository.ReplyRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.PostsService;
import cn.gallatec.reader.base.service.TaskService;
import cn.gallatec.reader.base.service.XiaoAiService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.PostsVO;
import cn.gallatec.reader.base.vo.PostsWithReplyVO;
import cn.gallatec.reader.base.vo.ReplyVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.BaseOrderEnum;
import cn.gallatec.reader.common.helper.SortHelper;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.BeanUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * @Description 帖子 业务逻辑层
 */
@Service
public class PostsServiceImpl implements PostsService {

    private static final Logger log = LoggerFactory.getLogger(PostsServiceImpl.class);

    @Autowired
    private PostsRepository postsRepository;
    @Autowired
    private ReplyRepository replyRepository;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private TaskService taskService;
    @Autowired
    private UserReadRepository userReadRepository;
    @Autowired
    private XiaoAiService xiaoAiService;

    /**
     * Creates a post in the column whose UserRead id is parsed from columnId with
     * NumberUtils.createLong, and returns NOT_FOUND when no such record exists. The post starts as
     * CHECK and becomes NORMAL only when the content check reports resultCode 1; in that case the
     * column's comment count is also raised. The result carries the saved post as a PostsVO with
     * its author, plus the task award.
     */
    @Override
    @Transactional
    public ApiResult<PostsVO> savePosts(Posts posts) {
        // A new post always starts with zero replies, whatever the caller sent.
        posts.setReplyCount(0);
        posts.setStatus(BaseStatusEnum.CHECK);
        PostsVO postsVO = new PostsVO();
        UserRead userRead = userReadRepository.find(NumberUtils.createLong(posts.getColumnId()));
        if(Objects.isNull(userRead)){
            return ApiResult.error(ApiCode.NOT_FOUND);
        }

        ApiResult<JSONObject> result = xiaoAiService.checkContent(userRead.getId(), posts.getDetailDesc());
        JSONObject data = result.getData();
        // Objects.equals makes a missing resultCode (null) leave the post in CHECK instead of
        // throwing on unboxing.
        if(Objects.equals(data.getInteger("resultCode"), 1	)){
            userReadRepository.addCommentCount(userRead.getId());
            posts.setStatus(BaseStatusEnum.NORMAL);
        }

        User user = null;
        try {
            // Only an author whose account is NORMAL may post. Because this returns early on null,
            // `user` is always set once the try block completes. Each error return rolls back the
            // comment count raised above.
            user = userRepository.findByUidAndStatusEnum(posts.getUid(), BaseStatusEnum.NORMAL);
            if(user == null){
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return ApiResult.error(ApiCode.PARAMETER_ERROR);
            }

            //冗余数据
            posts.setDay(TimeUtil.getDateStr());
            // The post row gets its own copy of the column's example id, title, grade, owner uid
            // and type, taken from the UserRead loaded above.
            posts.setExampleId(userRead.getExampleId());
            posts.setColumnNames(userRead.getTitle());
            posts.setGrade(userRead.getGrade());
            posts.setFeature(userRead.getUid());
            posts.setType(userRead.getType());
            posts.setGmtCreated(new Date());

            // save returns the persisted entity, and its id becomes the task target in postsTask.
            posts = postsRepository.save(posts);

        }catch (Exception e){
            e.printStackTrace();
            // Any failure while loading the author or saving marks the transaction rollback-only,
            // which also undoes the comment count raised after the content check.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }

        BeanUtil.copy(posts, postsVO);

        postsVO.setUser(user);

        Integer award = 0;
        // When the author owns the column, no task is committed and the award stays 0.
        if (!Objects.equals(user.getUid(), userRead.getUid())) {
            award = postsTask(posts);
        }
        return ApiResult.ok(postsVO, award);
    }

    /**
     * The Redis value stores the date string of the author's last award in this column. A value
     * matching today returns 0 at once. Otherwise the COMMENT task is committed with the post id
     * as its target, the marker is rewritten with today's date and a one-day expiry, and the award
     * from the task service is returned. For example, an author posting twice in the same column
     * on one day gets the award for the first post and 0 for the second.
     */
    private Integer postsTask(Posts posts) {

        String isPosts = redisTemplate.opsForValue().get("cn:gallatec:reader:save_posts_" + posts.getUid() + "_" + posts.getColumnId());
        String dateStr = TimeUtil.getDateStr();
        if (StringUtils.isNotBlank(isPosts) && Objects.equals(isPosts, dateStr)) {
            return 0;
        }
        ApiResult<Integer> awardResult = taskService.commitTask(posts.getUid(), TaskTargetTypeEnum.COMMENT, posts.getId() + "",posts.getChannel());
        redisTemplate.opsForValue().set("cn:gallatec:reader:save_posts_" + posts.getUid() + "_" + posts.getColumnId(), dateStr, 1, TimeUnit.DAYS);
        return awardResult.getData();
    }

    /**
     * Passes the post straight to the repository update, with no status or field checks here; any
     * exception becomes UNKNOWN_ERROR.
     */
    @Override
    public ApiResult updatePosts(Posts posts) {
        try {
            postsRepository.update(posts);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return ApiResult.ok();
    }

    /**
     * Only NORMAL posts are found, so posts still under check or deleted give NOT_FOUND. No author
     * or replies are attached.
     */
    @Override
    public ApiResult<PostsVO> findPostsById(Long postsId) {
        Posts posts = postsRepository.findByIdAndStatus(postsId, BaseStatusEnum.NORMAL);
        if (Objects.isNull(posts)) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        PostsVO postsVO = new PostsVO();
        BeanUtil.copy(posts, postsVO);
        return ApiResult.ok(postsVO);
    }


    /**
     * Pages the posts that match the example post, then loads all NORMAL replies for the whole
     * page in a single query and groups them by post id. A count of zero returns the empty page
     * without querying any rows.
     */
    @Override
    public ApiResult<OnePage<PostsVO>> findPostsList(Posts posts, Integer pageNo, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> sort) {
        Long count = postsRepository.count(posts);
        OnePage<PostsVO> page = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(page);
        }
        List<Posts> postsList = postsRepository.find(posts, page.getStart(), page.getPageSize(), SortHelper.sortMap2Sort(sort));

        //收集帖子ID
        List<Long> postsIds = new ArrayList<>();
        postsList.forEach(postsInfo ->{
            postsIds.add(postsInfo.getId());
        });
        //查出帖子的回复
        List<Reply> replyList = replyRepository.findByPostsIdInAndStatusOrderByGmtCreatedDesc(postsIds, BaseStatusEnum.NORMAL);
        //收集回复
        Map<Long, List<Reply>> replyMap = new HashMap<>();
        // The query returns replies newest first across all posts. Appending each reply to its
        // post's list keeps that newest-first order within every list.
        replyList.forEach(reply -> {
            List<Reply> replies = replyMap.get(reply.getPostsId());
            if(CollectionUtils.isEmpty(replies)){
                replies = new ArrayList<>();
            }
            replies.add(reply);
            replyMap.remove(reply.getPostsId());
            replyMap.put(reply.getPostsId(), replies);
        });

        List<PostsVO> postsVOList = new ArrayList<>();
        for (Posts p : postsList) {
            PostsVO postsVO = new PostsVO();
            BeanUtil.copy(p, postsVO);
            //收集回复
            List<Reply> replies = replyMap.get(p.getId());
            postsVO.setReplyList(replies);
            postsVOList.add(postsVO);
        }
        page.setList(postsVOList);
        return ApiResult.ok(page);
    }

    /**
     * Loads one NORMAL post with its NORMAL replies, newest first, and fetches the author records
     * of the post and of every replier in one user query. A blank userId gives PARAMETER_ERROR
     * before any lookup. userId is used only for the log line. Any exception is printed and turned
     * into UNKNOWN_ERROR.
     */
    @Override
    public ApiResult<PostsWithReplyVO> findPostsReplyOne(Long postsId, String userId) {
        PostsWithReplyVO postsWithReplyVO = new PostsWithReplyVO();
        try {
            if (StringUtils.isBlank(userId)) {
                return ApiResult.error(ApiCode.PARAMETER_ERROR);
            }
            log.info("findPostsReplyOne postId = {} ; uid = {}", postsId, userId);

            Posts posts = postsRepository.findByIdAndStatus(postsId, BaseStatusEnum.NORMAL);
            if (Objects.isNull(posts)) {
                return ApiResult.error(ApiCode.NOT_FOUND);
            }
            BeanUtil.copy(posts, postsWithReplyVO);

            List<Reply> replyList = replyRepository.findByPostsIdAndStatusOrderByGmtCreatedDesc(posts.getId(), BaseStatusEnum.NORMAL);

            //帖子楼主+回复 用户的用户ids
            List<String> userIds = new ArrayList<>();
            for (Reply reply : replyList) {
                userIds.add(reply.getUid());
            }
            userIds.add(posts.getUid());
            HashMap<String, User> userMap = getUserMap(userIds);

            // Authors whose accounts are not NORMAL are missing from userMap, so user is left null
            // for them.
            postsWithReplyVO.setUser(userMap.get(posts.getUid()));
            postsWithReplyVO.setReplyVOList(getReplyVOList(replyList, userMap));
            return ApiResult.ok(postsWithReplyVO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApiResult.error(ApiCode.UNKNOWN_ERROR);
    }

    /**
     * Pages posts the same way as findPostsList but builds PostsWithReplyVO entries that carry
     * users for the post and its replies and an isLike flag. The uid in the example post names the
     * calling user, not a filter. It is saved in currentUid and cleared before counting, so posts
     * by every author match.
     */
    @Override
    public ApiResult<OnePage<PostsWithReplyVO>> findPostsReplyList(Posts posts, Integer pageNo, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> sort) {
        List<PostsWithReplyVO> postsWithReplyVOList = new ArrayList<>();
        try {
            String currentUid = posts.getUid();
            // Clearing uid changes the caller's Posts object, which keeps a null uid after this
            // method returns.
            posts.setUid(null);
            Long count = postsRepository.count(posts);
            OnePage<PostsWithReplyVO> page = new OnePage<>(count, pageNo, pageSize);
            if (count == 0) {
                return ApiResult.ok(page);
            }
            List<Posts> postsList = postsRepository.find(posts, page.getStart(), page.getPageSize(), SortHelper.sortMap2Sort(sort));

            if (!CollectionUtils.isEmpty(postsList)) {
                //收集ID
                List<Long> ids = new ArrayList<>();
                //帖子楼主+回复 用户的用户ids
                List<String> userIds = new ArrayList<>();
                for (Posts p : postsList) {
                    userIds.add(p.getUid());
                    ids.add(p.getId());
                }

                //查出帖子的回复
                List<Reply> replys = replyRepository.findByPostsIdInAndStatusOrderByGmtCreatedDesc(ids, BaseStatusEnum.NORMAL);
                //收集回复
                HashMap<Long, List<Reply>> map = new HashMap<>();
                // One pass collects replier uids for the user lookup and groups replies by post
                // id. Each group keeps the newest-first order of the query.
                for (Reply reply : replys) {
                    //收集相关用户id---回复用户的用户ids
                    userIds.add(reply.getUid());

                    Long postsId = reply.getPostsId();
                    List<Reply> replyList = map.get(postsId);
                    if (replyList == null) {
                        //一个帖子的回复
                        List<Reply> replies = new ArrayList<>();
                        replies.add(reply);
                        map.put(postsId, replies);
                        continue;
                    }
                    replyList.add(reply);
                }

                HashMap<String, User> userMap = getUserMap(userIds);

                for (Posts p : postsList) {
                    // getReplyVOList turns a null group, meaning a post without replies, into an
                    // empty list.
                    List<ReplyVO> replyVOList = getReplyVOList(map.get(p.getId()), userMap);
                    PostsWithReplyVO postsWithReplyVO = new PostsWithReplyVO();
                    BeanUtil.copy(p, postsWithReplyVO);
                    postsWithReplyVO.setReplyVOList(replyVOList);
                    postsWithReplyVO.setUser(userMap.get(p.getUid()));
                    // Only the presence of the like marker that likePosts writes for this user and
                    // post matters, not its value.
                    String isLike = redisTemplate.opsForValue().get("cn:gallatec:reader:posts.like_" + currentUid +"_" + p.getId());
                    postsWithReplyVO.setIsLike(Objects.nonNull(isLike));
                    postsWithReplyVOList.add(postsWithReplyVO);
                }

            }
            page.setList(postsWithReplyVOList);
            return ApiResult.ok(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApiResult.error(ApiCode.UNKNOWN_ERROR);
    }

    /**
     * Soft delete: setting the status to DEL hides the post from every NORMAL-filtered read. Its
     * replies are not changed here.
     */
    @Override
    @Transactional
    public ApiResult<Boolean> delPosts(Long postsId) {
        try {
            postsRepository.updateStatus(postsId, BaseStatusEnum.DEL);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return ApiResult.ok(Boolean.TRUE);
    }

    @Override
    @Transactional
    public ApiResult<Boolean> updateIsTop(Long postsId, TopStatusEnum postsTopStatus) {
        // A null status is rejected before the repository is touched. The post id is not checked
        // for existence.
        if (null == postsTopStatus) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            postsRepository.updateIsTop(postsId, postsTopStatus);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return ApiResult.ok(Boolean.TRUE);
    }

    @Override
    public ApiResult<List<Posts>> findListByPostsIds(List<Long> ids) {
        // A null or empty id list gives PARAMETER_ERROR. Otherwise only the NORMAL posts among the
        // ids are returned, and ids with no match are dropped.
        if (CollectionUtils.isEmpty(ids)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        List<Posts> postsList = postsRepository.findByIdInAndStatus(ids, BaseStatusEnum.NORMAL);
        return ApiResult.ok(postsList);
    }


    /**
     * Returns the NORMAL posts a user replied to or wrote, each post once, newest modification
     * first. Posts found through replies are added before the user's own posts, and the HashSet of
     * ids drops later repeats. For example, a post the user both wrote and replied to is kept from
     * the first list. Collections.sort is stable, so posts with equal or missing modification
     * times keep this insertion order.
     */
    @Override
    public ApiResult<List<Posts>> myQuestionList(String userId) {
        //找出用户回复过的帖子
        List<Reply> replys = replyRepository.findByUidAndStatus(userId, BaseStatusEnum.NORMAL);
        ArrayList<Long> postsIds = new ArrayList<>();
        for (Reply reply : replys) {
            postsIds.add(reply.getPostsId());
        }
        List<Posts> replyPostsList = postsRepository.findByIdInAndStatus(postsIds, BaseStatusEnum.NORMAL);

        //找出用户发过的帖子
        List<Posts> postsList = postsRepository.findByUidAndStatus(userId, BaseStatusEnum.NORMAL);

        //去重
        //通过HashSet剔除重复数据
        HashSet<Long> hashSet = new HashSet<>();
        ArrayList<Posts> distinctPostsList = new ArrayList<>();
        for (Posts posts : replyPostsList) {
            if (hashSet.add(posts.getId())) {
                distinctPostsList.add(posts);
            }
        }

        for (Posts posts : postsList) {
            if (hashSet.add(posts.getId())) {
                distinctPostsList.add(posts);
            }
        }

        //排序
        Collections.sort(distinctPostsList, new Comparator<Posts>() {
            @Override
            public int compare(Posts o1, Posts o2) {
                Date date1 = o1.getGmtModified();
                Date date2 = o2.getGmtModified();
                // newest first, posts without a date last
                if (date1 == null || date2 == null) {
                    // For example, a null date1 with a set date2 gives 1, which sorts o1 after o2.
                    return date1 == null ? (date2 == null ? 0 : 1) : -1;
                }
                return date2.compareTo(date1);
            }
        });

        return ApiResult.ok(distinctPostsList);
    }

    /**
     * Finds the user's most recently created NORMAL post in the given column by taking the first
     * row sorted by gmtCreated descending. When none exists, an ok result with empty data is
     * returned. Otherwise the post is returned with its NORMAL replies, newest first, and the
     * users loaded in one query.
     */
    @Override
    public ApiResult<Posts> newestPosts(String uid, String courseId) {
        if(StringUtils.isBlank(uid) || StringUtils.isBlank(courseId)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        final Posts queryPosts = new Posts();
        queryPosts.setStatus(BaseStatusEnum.NORMAL);
        queryPosts.setUid(uid);
        queryPosts.setColumnId(courseId);
        // The LinkedHashMap keeps the insertion order of the sort keys that sortMap2Sort receives.
        LinkedHashMap<String, BaseOrderEnum> sort = new LinkedHashMap<String, BaseOrderEnum>(){{
            put("gmtCreated", BaseOrderEnum.DESC);
        }};
        Posts posts = postsRepository.findFirst(queryPosts, SortHelper.sortMap2Sort(sort));
        if (ObjectUtils.isEmpty(posts)){
            return ApiResult.ok(posts);
        }
        PostsWithReplyVO postsWithReplyVO = new PostsWithReplyVO();
        BeanUtil.copy(posts, postsWithReplyVO);
        //查出帖子的回复
        List<Reply> replyList = replyRepository.findByPostsIdAndStatusOrderByGmtCreatedDesc(posts.getId(), BaseStatusEnum.NORMAL);

        //收集相关用户id---回复用户的用户ids
        List<String> userIds = new ArrayList<>();
        userIds.add(posts.getUid());
        for (Reply reply : replyList) {
            userIds.add(reply.getUid());
        }
        HashMap<String, User> userMap = getUserMap(userIds);

        //先添加回复列表
        List<ReplyVO> replyVOList = getReplyVOList(replyList, userMap);
        postsWithReplyVO.setReplyVOList(replyVOList);

        //再添加用户信息
        postsWithReplyVO.setUser(userMap.get(postsWithReplyVO.getUserId()));
        return ApiResult.ok(postsWithReplyVO);
    }


    /**
     * Pages the posts that match the example, oldest gmtCreated first, and attaches each author
     * and an isLike flag. The example's uid acts both as a filter in count and find and as the
     * user in the like key.
     */
    @Override
    public ApiResult<OnePage<PostsVO>> findList(Posts posts, Integer pageNo, Integer pageSize) {

        List<PostsVO> postsVOList = new ArrayList<>();

        try {
            long count = postsRepository.count(posts);
            OnePage<PostsVO> page = new OnePage<>(count, pageNo, pageSize);
            if (count == 0) {
                return ApiResult.ok(page);
            }
            List<Posts> postsList = postsRepository.find(posts, page.getStart(), page.getPageSize(),
                    SortHelper.sortMap2Sort(new LinkedHashMap<String, BaseOrderEnum>(){{put("gmtCreated", BaseOrderEnum.ASC);}}));

            // A page query that returns no rows gives the page without a list set, even when count
            // was positive.
            if (CollectionUtils.isEmpty(postsList)) {
                return ApiResult.ok(page);
            }

            //收集相关用户id---帖子楼主的用户ids
            List<String> userIds = new ArrayList<>();
            for (Posts p : postsList) {
                userIds.add(p.getUid());
            }
            HashMap<String, User> userMap = getUserMap(userIds);

            for (Posts p : postsList) {
                PostsVO postsVO = new PostsVO();
                BeanUtil.copy(p, postsVO);
                String isLike = redisTemplate.opsForValue().get("cn:gallatec:reader:posts.like_" + posts.getUid() +"_" + p.getId());
                postsVO.setIsLike(Objects.nonNull(isLike));
                postsVO.setUser(userMap.get(p.getUid()));
                postsVOList.add(postsVO);
            }
            page.setList(postsVOList);

            return ApiResult.ok(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApiResult.error(ApiCode.UNKNOWN_ERROR);
    }

    /**
     * Records one like by a user on a post. An unknown post id gives NOT_RESOURSE, a like that
     * already exists gives ACCESS_DENIED, and otherwise the post's like counter is raised. The
     * post is found by id whatever its status.
     */
    @Override
    @Transactional
    public ApiResult likePosts(Long postsId, String userId) {

        Posts posts = postsRepository.find(postsId);
        if(Objects.isNull(posts)){
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        // One like per user per post. The marker key has no expiry, so a like can never be
        // repeated. It is set in the same step as the check, so two requests cannot both pass.
        Boolean isLike = redisTemplate.opsForValue().setIfAbsent("cn:gallatec:reader:posts.like_" + userId +"_" + postsId, "true");
        if(!Boolean.TRUE.equals(isLike)){
            return ApiResult.error(ApiCode.ACCESS_DENIED);
        }

        int updatedRows = postsRepository.addLikeCount(postsId);
        // The marker stays only when the increment touched a row.
        if(updatedRows <= 0){
            redisTemplate.delete("cn:gallatec:reader:posts.like_" + userId +"_" + postsId);
        }
        // The count comes from the post loaded before the increment, plus one, and is not read
        // again from the store. For example, a loaded count of 4 returns 5.
        int likeCount = posts.getLikeCount()+1;
        return ApiResult.ok(likeCount);
    }

    /**
     * 根据查询条件查询用户map
     */
    private HashMap<String, User> getUserMap(List<String> userIds) {
        // Only NORMAL users are returned, so uids of other users get no entry and callers receive
        // null for them. Duplicate uids in the input end up as a single map entry.
        List<User> users = userRepository.findByUidInAndStatusEnum(userIds, BaseStatusEnum.NORMAL);
        HashMap<String, User> userMap = new HashMap<>();
        for (User user : users) {
            userMap.put(user.getUid(), user);
        }
        return userMap;
    }

    /**
     * 获取replyVOList
     */
    private List<ReplyVO> getReplyVOList(List<Reply> replyList, HashMap<String, User> userMap) {
        // A null or empty reply list gives an empty list. A failure while copying only logs its
        // message and returns null, which callers store as the reply list.
        try {

            List<ReplyVO> replyVOList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(replyList)) {
                for (Reply reply : replyList) {
                    ReplyVO replyVO = new ReplyVO();
                    BeanUtil.copy(reply, replyVO);
                    replyVO.setUser(userMap.get(reply.getUid()));
                    replyVOList.add(replyVO);
                }
            }
            return replyVOList;
        } catch (Exception e) {
            log.info(e.getMessage());
            return null;
        }
    }

}
