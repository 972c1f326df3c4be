/*
 * Declares a single no-argument operation that sends the weekly report.
 */
package cn.gallatec.reader.base.service;

public interface WeeklyReportService {
    /**
     * 发送周报
     */
    void sendWeeklyReport();

}
