package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Posts;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.TopStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 帖子（对朗读作品的评论）。posts.column_id 存放所评论的 user_read.id。
 */
public interface PostsRepository extends BasicRepository<Posts> {

    /**
     * 按id和状态获取帖子；不存在时返回 null。
     * @param id
     * @param status
     * @return Posts
     */
    Posts findByIdAndStatus(Long id, BaseStatusEnum status);

    /**
     * 按id列表和状态获取帖子
     * @param ids
     * @param status
     * @return List<Posts>
     */
    List<Posts> findByIdInAndStatus(List<Long> ids, BaseStatusEnum status);

    /**
     * 获取用户发过的帖子
     * @param uid
     * @param status
     * @return List<Posts>
     */
    List<Posts> findByUidAndStatus(String uid, BaseStatusEnum status);

    /**
     * 回复数加1；返回修改的行数。
     * @param postsId
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE Posts p SET p.replyCount = COALESCE(p.replyCount, 0) + 1 WHERE p.id = :postsId")
    int addReplyCount(@Param("postsId") Long postsId);

    /**
     * 回复数减1，不会减到0以下；返回修改的行数。
     * @param postsId
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE Posts p SET p.replyCount = p.replyCount - 1 WHERE p.id = :postsId AND p.replyCount > 0")
    int reduceReplyCount(@Param("postsId") Long postsId);

    /**
     * 修改帖子状态（如软删除）；返回修改的行数。
     * @param id
     * @param status
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE Posts p SET p.status = :status WHERE p.id = :id")
    int updateStatus(@Param("id") Long id, @Param("status") BaseStatusEnum status);

    /**
     * 修改置顶状态；返回修改的行数。
     * @param id
     * @param isTop
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE Posts p SET p.isTop = :isTop WHERE p.id = :id")
    int updateIsTop(@Param("id") Long id, @Param("isTop") TopStatusEnum isTop);

    /**
     * 点赞数加1；返回修改的行数（0 表示帖子不存在）。
     * @param id
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE Posts p SET p.likeCount = COALESCE(p.likeCount, 0) + 1 WHERE p.id = :id")
    int addLikeCount(@Param("id") Long id);

    /**
     * 某段时间（day，含首尾，yyyy-MM-dd）某渠道内评论数最多的前100个朗读作品；
     * 每行为 [user_read id(column_id), 评论数]，只计正常状态的帖子。
     * @param startDay
     * @param endDay
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT column_id, COUNT(*) FROM posts WHERE `day` >= :startDay AND `day` <= :endDay AND channel = :channel "
            + "AND `status` = 0 AND column_id IS NOT NULL GROUP BY column_id ORDER BY COUNT(*) DESC LIMIT 100", nativeQuery = true)
    List<Object[]> commentTop(@Param("startDay") String startDay, @Param("endDay") String endDay, @Param("channel") String channel);
}
