/*
 * Reads DailyReport rows by day and channel: a native inclusive day-range query ordered by day,
 * and a single-row derived lookup.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.DailyReport;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface DailyReportRepository extends BasicRepository<DailyReport> {

    /**
     * 根据启止时间和渠道获取日报表数据
     * @param startDay
     * @param endDay
     * @param channel
     * @return List<DailyReport>
     */
    @Query(value = "select * from daily_report where day >= ?1 and day <= ?2 and channel = ?3 order by day", nativeQuery = true)
    List<DailyReport> findDailyReportData(String startDay, String endDay, String channel);

    /**
     * Derived single-result lookup, which returns null when no row exists for that day and
     * channel.
     */
    DailyReport findByDayAndChannel(String day, String channel);

}
