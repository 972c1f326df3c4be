/*
 * Play records per uid hold courseware, example, channel, grade and play date. Three native
 * queries list one row per course_ware_id for a user, narrowed by play date, by type, or not at
 * all. The aggregate queries return Object[] rows of [id, count], or a JPQL sum of play time.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.PlayLog;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * @description 播放
 */
public interface PlayLogRepository extends BasicRepository<PlayLog> {


    /**
     * The inner query keeps one user's plays on one date, sorted newest first; the outer GROUP BY
     * collapses them to one row per course_ware_id, and the groups are ordered newest first.
     */
    @Query(value = "SELECT * FROM (SELECT * FROM play_log WHERE uid = :uid AND play_date = :date ORDER BY gmt_created DESC ) a GROUP BY  a.course_ware_id ORDER BY a.gmt_created DESC", nativeQuery = true)
    List<PlayLog> findByUidAndPlayDate(@Param("uid") String uid, @Param("date")  String date);

    /**
     * Derived query returning all of a user's play rows in the given status, without ordering.
     */
    List<PlayLog> findByUidAndStatus(String uid, BaseStatusEnum status);

    /**
     * JPQL SUM of playStopTime for plays created at or after time; SUM gives null when no row
     * matches, so the Integer result can be null rather than 0.
     */
    @Query("SELECT SUM(playStopTime) FROM PlayLog WHERE uid = :uid AND gmtCreated >= :time")
    Integer studyTime(@Param("uid") String uid, @Param("time") String time);

    /**
     * Same one-row-per-courseware collapse as findByUidAndPlayDate, filtered by play type instead
     * of date.
     */
    @Query(value = "SELECT * FROM (SELECT * FROM play_log WHERE uid = :uid AND type = :type ORDER BY gmt_created DESC ) a GROUP BY  a.course_ware_id ORDER BY a.gmt_created DESC", nativeQuery = true)
    List<PlayLog> getPlayLogByUid(@Param("uid") String uid, @Param("type") String type);

    /**
     * Same collapse over the user's whole play history, with no date or type filter.
     */
    @Query(value = "SELECT * FROM (SELECT * FROM play_log WHERE uid = :uid ORDER BY gmt_created DESC ) a GROUP BY  a.course_ware_id ORDER BY a.gmt_created DESC", nativeQuery = true)
    List<PlayLog> getAllPlayLogByUid(@Param("uid") String uid);

    /**
     * 查找时间阈值后的前limit条userReadId及记录数
     * @param gmtCreated
     * @param grade
     * @param limit
     * @return List<Object[]>
     */
    @Query(value = "SELECT user_read_id,count(*) FROM `play_log` WHERE gmt_created > ?1 AND grade = ?2 AND type = 0  GROUP BY user_read_id ORDER BY COUNT(*) DESC LIMIT ?3", nativeQuery = true)
    List<Object[]> findUserReadCount(Date gmtCreated, String grade, int limit);

    /**
     * 根据日期和渠道获取所有示例的播放统计
     * @param playDate
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT example_id,count(*) FROM `play_log` WHERE play_date = ?1  AND channel = ?2 GROUP BY example_id", nativeQuery = true)
    List<Object[]> examplePlayAmount(String playDate, String channel);

    /**
     * Per-example play counts for a channel across all dates, unlike examplePlayAmount, which is
     * limited to one play date.
     */
    @Query(value = "SELECT example_id,count(*) FROM `play_log` WHERE channel = ?1 GROUP BY example_id", nativeQuery = true)
    List<Object[]> exampleAllPlayAmount(String channel);

    /**
     * 根据渠道及播放日期获取播放人数数量
     * @param channel
     * @param day
     * @return int
     */
    int countByChannelAndPlayDate(String channel, String day);
}
