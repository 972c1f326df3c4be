/*
 * Like records link a uid to a user_read_id. The native aggregate queries count only type = 0
 * rows, grouped per user_read_id and sorted by like count, returning Object[] rows of
 * [user_read_id, count]. findUserReadCount takes a creation-time threshold, a grade and a
 * caller-chosen limit, while findUserReadLikeTop takes an inclusive day range and channel with a
 * fixed limit of 100.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.LikeLog;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LikeLogRepository extends BasicRepository<LikeLog> {

    /**
     * 通过用户ID和课件ID获取点赞信息
     * @param uid
     * @param userReadId
     * @return List<LikeLog>
     */
    List<LikeLog> findByUidAndUserReadIdIn(String uid, List<Long> userReadId);

    /**
     * 查找时间阈值后的前limit条userReadId及记录数
     * @param gmtCreated
     * @param grade
     * @param limit
     * @return List<Object[]>
     */
    @Query(value = "SELECT user_read_id,count(*) FROM `like_log` WHERE gmt_created > ?1 AND grade = ?2 AND type = 0  GROUP BY user_read_id ORDER BY COUNT(*) DESC LIMIT ?3", nativeQuery = true)
    List<Object[]> findUserReadCount(Date gmtCreated, String grade, int limit);

    /**
     * Derived single-result lookup; returns null when the user has not liked that item.
     */
    LikeLog findByUidAndUserReadId(String uid, Long userReadId);

    /**
     * 获取某段时间内点赞数最多的前100条userReadId及点赞数
     * @param startDay
     * @param endDay
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT user_read_id,count(*) FROM like_log WHERE `day` >= ?1 AND `day` <= ?2 AND channel = ?3 AND type = 0 GROUP BY user_read_id ORDER BY count(*) DESC LIMIT 100", nativeQuery = true)
    List<Object[]> findUserReadLikeTop(String startDay, String endDay, String channel);

    /**
     * Despite its name, this returns the first matching LikeLog or null rather than a boolean;
     * LIMIT 1 keeps duplicate rows from breaking the single-result mapping.
     */
    @Query(value = "select * from like_log where uid = :uid and user_read_id = :readId limit 1 ", nativeQuery = true)
    LikeLog existsByUidAndReadId(@Param("uid") String uid, @Param("readId") Long readId);
}
