/*
 * Handles replies to posts: creating them with a content check and a possible task award, editing,
 * soft-deleting, and listing them with their authors attached. saveReply works in one transaction:
 * it checks the post, screens the content through XiaoAiService, stores the reply, and may commit
 * a REPLY task through TaskService behind a per-day Redis marker. A post's reply count goes up
 * only for a reply that passes the check and down when a NORMAL reply is soft-deleted. Paged lists
 * join authors through one batch user lookup.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Posts;
import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.base.repository.PostsRepository;
import cn.gallatec.reader.base.repository.ReplyRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.ReplyService;
import cn.gallatec.reader.base.service.TaskService;
import cn.gallatec.reader.base.service.XiaoAiService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.ReplyVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.BeanUtil;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

@Service
public class ReplyServiceImpl implements ReplyService {

    @Autowired
    private ReplyRepository replyRepository;

    @Autowired
    private PostsRepository postsRepository;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private UserReadRepository userReadRepository;

    @Autowired
    private TaskService taskService;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private XiaoAiService xiaoAiService;


    @Override
    @Transactional
    public ApiResult<ReplyVO> saveReply(Reply reply) {
        ReplyVO replyVO = new ReplyVO();
        // Every reply starts as CHECK; only a passing content check below promotes it to NORMAL.
        reply.setStatus(BaseStatusEnum.CHECK);

        Long postsId = reply.getPostsId();
        // Stays 0 unless the reply task runs and returns a value.
        Integer award = 0;
        try {
            // 查询reply对应贴子是否存在
            Posts posts = postsRepository.findByIdAndStatus(postsId, BaseStatusEnum.NORMAL);
            // A missing post, or one that is not NORMAL, yields PARAMETER_ERROR before anything is
            // written.
            if (posts == null) {
                return ApiResult.error(ApiCode.PARAMETER_ERROR);
            }

            // 回复内容必须能正常解码
            URLDecoder.decode(reply.getContent(), "UTF-8");
            // 先审核回复内容, 如果审核通过，贴子的回复量加1
            ApiResult<JSONObject> result = xiaoAiService.checkContent(postsId, reply.getContent());
            // Only resultCode 1 counts as passing. Any other value leaves the reply in CHECK and
            // the post's reply count unchanged, but the reply is still saved.
            JSONObject data = result.getData();
            if (Objects.equals(data.getInteger("resultCode"), 1)) {
                postsRepository.addReplyCount(postsId);
                reply.setStatus(BaseStatusEnum.NORMAL);
            }

            // Saved after the status decision so the stored row carries its final CHECK or NORMAL
            // status.
            replyRepository.save(reply);

            BeanUtil.copy(reply, replyVO);
            // The author is looked up only with NORMAL status for the view's user field.
            User user = userRepository.findByUidAndStatusEnum(reply.getUid(), BaseStatusEnum.NORMAL);
            replyVO.setUser(user);
            // 查询贴子对应user_read用户，对比贴子对应用户和评论用户是否是同一个, 是同一个才加积分
            UserRead userRead = userReadRepository.getOne(NumberUtils.createLong(posts.getColumnId()));
            if (Objects.equals(userRead.getUid(), reply.getUid())) {
                // 积分加分操作
                award = replyTask(reply);
            }
        } catch (Exception e) {
            // Any exception, including content that URLDecoder cannot decode, marks the
            // transaction rollback-only and returns UNKNOWN_ERROR, so the transactional writes
            // made above are not committed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        // The award goes out as the second argument of ok, alongside the view.
        return ApiResult.ok(replyVO, award);
    }

    /**
     * Commits the reply task at most once per user, per post, per day. The key holds today's date
     * string. For uid "u1" and post 5 the key is cn:gallatec:reader:save_reply_u1_5.
     */
    private Integer replyTask(Reply reply) {
        // The marker counts only if it equals today's date string; a value left from an earlier
        // day is ignored even before its one-day expiry.
        String isReply = redisTemplate.opsForValue().get("cn:gallatec:reader:save_reply_" + reply.getUid() + "_" + reply.getPostsId());
        String dateStr = TimeUtil.getDateStr();
        if (StringUtils.isNotBlank(isReply) && Objects.equals(isReply, dateStr)) {
            return 0;
        }

        ApiResult<Integer> awardResult = taskService.commitTask(reply.getUid(), TaskTargetTypeEnum.REPLY, reply.getId(), reply.getChannel());
        // The marker is set after commitTask returns, whatever that call returned, with a one-day
        // time to live.
        redisTemplate.opsForValue().set("cn:gallatec:reader:save_reply_" + reply.getUid() + "_" + reply.getPostsId(), dateStr, 1, TimeUnit.DAYS);
        return awardResult.getData();
    }

    @Override
    public ApiResult<Reply> updateReply(Reply reply) {
        // An update needs an id; a blank one returns PARAMETER_ERROR without touching the
        // repository.
        if (StringUtils.isBlank(reply.getId())) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            replyRepository.update(reply);
        } catch (Exception e) {
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        // On success the input reply is echoed back rather than re-read from the repository.
        return ApiResult.ok(reply);
    }

    @Override
    @Transactional
    public ApiResult<Boolean> deleteReply(Long id) {
        // Only a NORMAL reply can be deleted, so deleting the same id twice gives NOT_FOUND the
        // second time and the post's count drops only once.
        Reply reply = replyRepository.findByIdAndStatus(String.valueOf(id),BaseStatusEnum.NORMAL);
        if (null == reply) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        try {
            // Soft delete: the row stays with status DEL, then the owning post's reply count is
            // reduced.
            replyRepository.updateStatus(String.valueOf(id), BaseStatusEnum.DEL);
            postsRepository.reduceReplyCount(reply.getPostsId());
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return ApiResult.ok(Boolean.TRUE);
    }

    @Override
    public ApiResult<OnePage<ReplyVO>> findReplyList(Reply reply, Integer pageNo, Integer pageSize, Sort sort) {
        // Counting first lets a zero total return the empty page without the page query.
        Long count = replyRepository.count(reply);
        OnePage<ReplyVO> page = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(page);
        }
        List<ReplyVO> replyVOList = null;
        try {
            List<Reply> replyList = replyRepository.find(reply, page.getStart(), page.getPageSize(), sort);
            // Author uids are gathered in page order, duplicates included, for one batch user
            // query.
            List<String> userIds = new ArrayList<>();
            for (Reply r : replyList) {
                userIds.add(r.getUid());
            }
            List<User> users = userRepository.findByUidInAndStatusEnum(userIds, BaseStatusEnum.NORMAL);

            // Users are keyed by uid; a reply whose author is not NORMAL gets no user in its view.
            HashMap<String, User> userMap = new HashMap<>();
            for (User user : users) {
                userMap.put(user.getUid(), user);
            }
            replyVOList = getReplyVOList(replyList, userMap);
            page.setList(replyVOList);
            return ApiResult.ok(page);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }

    }

    @Override
    public ApiResult<List<Reply>> findReplyListByPostIds(List<Long> ids) {
        // A null or empty id list is rejected with PARAMETER_ERROR instead of running the IN
        // query.
        if (CollectionUtils.isEmpty(ids)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        List<Reply> replyList = replyRepository.findByPostsIdInAndStatus(ids,BaseStatusEnum.NORMAL);
        return ApiResult.ok(replyList);
    }

    @Override
    public ApiResult<List<Reply>> findReplyListByPostId(Long id) {
        // NORMAL replies of one post, newest first, with no paging.
        List<Reply> replyList = replyRepository.findByPostsIdAndStatusOrderByGmtCreatedDesc(id,BaseStatusEnum.NORMAL);
        return ApiResult.ok(replyList);
    }

    /**
     * Copies each reply into a view in input order and attaches the mapped user, which is null
     * when the uid is absent from the map.
     */
    private List<ReplyVO> getReplyVOList(List<Reply> replyList, HashMap<String, User> userMap) {
        List<ReplyVO> replyVOList = new ArrayList<>();
        for (Reply dataReply : replyList) {
            ReplyVO replyVO = new ReplyVO();
            BeanUtil.copy(dataReply, replyVO);
            replyVO.setUser(userMap.get(dataReply.getUid()));
            replyVOList.add(replyVO);
        }
        return replyVOList;
    }
}
