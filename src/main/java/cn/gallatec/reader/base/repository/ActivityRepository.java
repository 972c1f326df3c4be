package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Activity;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 活动表
 */
public interface ActivityRepository extends BasicRepository<Activity> {

    /**
     * 根据活动类型，获取用户参与指定的最新活动
     * @param type 类型
     * @param channelCode 渠道编号
     * @return
     */
    @Query(value = "SELECT * FROM `activity` WHERE start_time < ?1 and end_time > ?1 AND type = ?2 AND partake_channel like %?3% AND `status` = 0 "
            + "  ORDER BY gmt_modified DESC limit 1", nativeQuery = true)
    Activity info(Date now, Integer type, String channelCode);

    /**
     * 根据渠道码，获取用户参与指定的有序活动
     * @return
     */
    @Query(value = "SELECT * FROM `activity` WHERE type != 1 AND start_time < ?1 and end_time > ?1 AND partake_channel like %?2% AND `status` = 0 "
        + "  ORDER BY sort ASC ", nativeQuery = true)
    List<Activity> list(Date now, String channelCode);


    /**
     * 根据渠道码，获取用户参与指定的所有活动
     * @return
     */
    @Query(value = "SELECT * FROM `activity` WHERE  start_time < ?1 and end_time > ?1 AND partake_channel like %?2% AND `status` = 0 "
            + "  ORDER BY sort ASC ", nativeQuery = true)
    List<Activity> allByChannelCode(Date now, String channelCode);

    /**
     * 根据活动id获取活动
     * @return
     */
    List<Activity> findByIdIn(List<Long> ids);

}
