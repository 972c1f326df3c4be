package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.enums.BaseStatusEnum;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 帖子回复；Reply 的主键是 String，所以继承 BasicStringRepository。
 */
public interface ReplyRepository extends BasicStringRepository<Reply> {

    /**
     * 按id和状态获取回复；不存在时返回 null。
     * @param id
     * @param status
     * @return Reply
     */
    Reply findByIdAndStatus(String id, BaseStatusEnum status);

    /**
     * 修改回复状态（如软删除）；返回修改的行数。
     * @param id
     * @param status
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE Reply r SET r.status = :status WHERE r.id = :id")
    int updateStatus(@Param("id") String id, @Param("status") BaseStatusEnum status);

    /**
     * 获取多个帖子下指定状态的回复
     * @param postsIds
     * @param status
     * @return List<Reply>
     */
    List<Reply> findByPostsIdInAndStatus(List<Long> postsIds, BaseStatusEnum status);

    /**
     * 获取帖子下指定状态的回复，最新的在前
     * @param postsId
     * @param status
     * @return List<Reply>
     */
    List<Reply> findByPostsIdAndStatusOrderByGmtCreatedDesc(Long postsId, BaseStatusEnum status);

    /**
     * 获取多个帖子下指定状态的回复，最新的在前
     * @param postsIds
     * @param status
     * @return List<Reply>
     */
    List<Reply> findByPostsIdInAndStatusOrderByGmtCreatedDesc(List<Long> postsIds, BaseStatusEnum status);

    /**
     * 获取用户指定状态的回复
     * @param uid
     * @param status
     * @return List<Reply>
     */
    List<Reply> findByUidAndStatus(String uid, BaseStatusEnum status);
}
