/*
 * Messages belong to a uid and carry a status that can be changed in bulk. The CMS queries drop
 * type '0' and group by content, so a text sent to many users is listed once. listForCms passes
 * pageNo straight into MySQL LIMIT as the row offset, so pageNo 20 with pageSize 10 returns rows
 * 21 to 30.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 消息记录创建
 */

public interface MessageRepository extends BasicRepository<Message> {

    /**
     * Bulk JPQL update that sets the status of all of a user's messages at once and returns the
     * number of rows changed.
     */
    @Modifying
    @Query("update Message set status = :status where uid = :uid")
    int updateStatus(@Param("uid") String uid, @Param("status") BaseStatusEnum status);

    /**
     * 获取消息列表总数
     * @return int
     */
    @Query(value = "select count(u.count) from (select count(*) as count from message WHERE type != '0' group by content) u",nativeQuery = true)
    int listForCmsCount();

    /**
     * 获取消息列表
     * @param pageNo
     * @param pageSize
     * @return List<Message>
     */
    @Query(value = "select * from message WHERE type != '0' group by content order by gmt_created limit :pageNo,:pageSize",nativeQuery = true)
    List<Message> listForCms(@Param("pageNo") Long pageNo, @Param("pageSize") Integer pageSize);

    /**
     * Derived query returning a user's messages in one status, newest first by gmtCreated.
     */
    List<Message> findByUidAndStatusOrderByGmtCreatedDesc(String uid, BaseStatusEnum status);

    /**
     * 获取运营活动
     * @return
     */
    @Query(value = "select * from message where type = 3 order by gmt_created desc limit 1",nativeQuery = true)
    Message findAnunciateMsg();

    /**
     * Counts the same rows the list above returns for that uid and status.
     */
    Long countByUidAndStatus(String uid, BaseStatusEnum status);

}
