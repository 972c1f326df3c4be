package cn.gallatec.reader.base.scheduler;

import cn.gallatec.reader.base.service.WeeklyReportService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class WeeklyReportSchedule {

    private static final Logger log = LoggerFactory.getLogger(WeeklyReportSchedule.class);

    @Autowired
    private WeeklyReportService weeklyReportService;

    @Autowired
    RedisTemplate<String, String> redisTemplate;

    private static final String WEEKLY_KEY = "cn:gallatec:reader:weekly_report_key";

    /**
     * Every Monday at 08:00:00 server time, for the week before.
     */
    @Scheduled(cron = "0 0 8 ? * MON")
    public void weeklyReport() throws IOException {
        try {
            String lockValue = redisTemplate.opsForValue().get(WEEKLY_KEY);
            log.info("weeklyReportService ... : {}", lockValue);
            // the key acts as a short lock so only one instance sends the report
            // Only the instance that sets the key runs; the 10-minute expiry bounds how long a
            // second instance is kept out, so a report run longer than that can overlap another.
            if (Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(WEEKLY_KEY, "true", 10, TimeUnit.MINUTES))) {
                log.info("enter weeklyReportService ...");
                weeklyReportService.sendWeeklyReport();
                log.info("end weeklyReportService ...");
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the declared IOException never reaches callers;
            // if sending fails, the key stays until it expires.
            log.error("WeeklyReportSchedule is error ", e);
        }
    }

}
