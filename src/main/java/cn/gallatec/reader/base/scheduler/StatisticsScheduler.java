/*
 * Runs the daily statistics job at a fixed time, and does the work only when
 * commonRedisHelper.lock grants DAILY_KEY. For every channel returned by the repository, it asks
 * StatisticsService for read, example, user and interactive statistics for the previous day, and
 * then deletes the key.
 */
package cn.gallatec.reader.base.scheduler;

import cn.gallatec.reader.base.entity.Channel;
import cn.gallatec.reader.base.repository.ChannelRepository;
import cn.gallatec.reader.base.service.StatisticsService;
import cn.gallatec.reader.base.util.CommonRedisHelper;
import cn.gallatec.reader.base.util.TimeUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class StatisticsScheduler {
    private static final Logger log = LoggerFactory.getLogger(StatisticsScheduler.class);

    @Autowired
    StatisticsService statisticsService;
    @Autowired
    RedisTemplate<String, String> redisTemplate;
    @Autowired
    CommonRedisHelper commonRedisHelper;
    @Autowired
    ChannelRepository channelRepository;

    private static final String DAILY_KEY = "cn:gallatec:reader:xiaoai:statistics_key";

    /**
     * Spring cron fields are second, minute, hour, day of month, month and day of week, so this
     * fires at 03:20:00 every day; "?" leaves the day of week unspecified.
     */
    @Scheduled(cron = "0 20 3  * * ?")
    @Transactional
    public void report() {
        try {
            // The stored value is the current epoch milliseconds plus 5000, made a String by
            // concatenation; for example, 1700000000000 becomes "1700000005000". How that value
            // decides the result is up to CommonRedisHelper.
            boolean lock = commonRedisHelper.lock(DAILY_KEY, System.currentTimeMillis() + 5000 + "");
            log.info("scheduler report lock : {}", lock);
            // When the lock is refused, the method only logs and returns, and it leaves the key as
            // it is.
            if (lock) {
                log.info("enter dailyStatistics ...");
                // statistics for the previous day, per channel
                List<Channel> channelList = channelRepository.findAll();
                // Each channel gets four calls in a fixed order, and TimeUtil.getPreDateStr() is
                // evaluated again for each call. An exception in any call leaves the loop, so the
                // remaining statistics and channels are skipped.
                channelList.forEach(channel -> {
                    statisticsService.readStatistics(TimeUtil.getPreDateStr(), channel.getCode());
                    statisticsService.exampleStatistics(TimeUtil.getPreDateStr(), channel.getCode());
                    statisticsService.userStatistics(TimeUtil.getPreDateStr(), channel.getCode());
                    statisticsService.interactiveStatistics(TimeUtil.getPreDateStr(), channel.getCode());
                });
                log.info("end dailyStatistics ...");
                // Removes the lock key this instance took, but only when nothing above threw.
                redisTemplate.delete(DAILY_KEY);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the scheduled method, and with it the
            // @Transactional boundary, returns normally.
            log.error("dailyStatisticsSchedule is error ", e);
        }
    }

}
