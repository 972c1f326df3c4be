package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserTaskRecord;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 用户任务完成记录（每次提交一行，带奖励积分 award）
 */
public interface UserTaskRecordRepository extends BasicRepository<UserTaskRecord> {

    /**
     * 用户某天（completeDate，yyyy-MM-dd）获得的奖励积分之和，没有记录时为 0。
     * @param uid
     * @param day
     * @return Long
     */
    @Query("SELECT COALESCE(SUM(r.award), 0) FROM UserTaskRecord r WHERE r.uid = :uid AND r.completeDate = :day")
    Long getSumByToday(@Param("uid") String uid, @Param("day") String day);

    /**
     * 某段时间（complete_date，含首尾）某渠道获得积分最多的前100个用户；每行为 [uid, 积分和]。
     * @param startDay
     * @param endDay
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT uid, COALESCE(SUM(award), 0) FROM user_task_record WHERE complete_date >= :startDay "
            + "AND complete_date <= :endDay AND channel = :channel AND uid IS NOT NULL "
            + "GROUP BY uid ORDER BY COALESCE(SUM(award), 0) DESC LIMIT 100", nativeQuery = true)
    List<Object[]> sumIntegralUserTop100(@Param("startDay") String startDay, @Param("endDay") String endDay, @Param("channel") String channel);
}
