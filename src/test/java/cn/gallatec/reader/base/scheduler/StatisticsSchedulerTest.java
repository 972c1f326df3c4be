/*
 * Integration tests of the daily statistics job against the real database and Redis. Each test
 * makes a channel with a random code, inserts raw rows with JDBC and calls report() directly. They
 * then read the built rows back through the repositories, or check how the Redis key that guards a
 * run is taken and released.
 */
package cn.gallatec.reader.base.scheduler;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Channel;
import cn.gallatec.reader.base.repository.ChannelRepository;
import cn.gallatec.reader.base.repository.DailyReportRepository;
import cn.gallatec.reader.base.repository.ExampleStatisticsRepository;
import cn.gallatec.reader.base.repository.UserReadStatisticsRepository;
import cn.gallatec.reader.base.service.StatisticsService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.StatisticsInteractiveVO;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The daily run builds the previous day's statistics of every channel.
 */
@SpringBootTest(classes = ReaderApplication.class)
class StatisticsSchedulerTest {

    /**
     * Redis key the statistics job uses as its run lock; its value is read as a millisecond expiry
     * time.
     */
    private static final String DAILY_KEY = "cn:gallatec:reader:xiaoai:statistics_key";

    @Autowired
    private StatisticsScheduler statisticsScheduler;
    @Autowired
    private StatisticsService statisticsService;
    @Autowired
    private ChannelRepository channelRepository;
    @Autowired
    private DailyReportRepository dailyReportRepository;
    @Autowired
    private UserReadStatisticsRepository userReadStatisticsRepository;
    @Autowired
    private ExampleStatisticsRepository exampleStatisticsRepository;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Saves through the repository, so the channel gets a generated id and the code becomes a
     * channel the job iterates over.
     */
    private Channel channel(String code) {
        Channel channel = new Channel();
        channel.setCode(code);
        return channelRepository.save(channel);
    }

    /**
     * Builds one placeholder per value, for example three values give "?, ?, ?". The table name is
     * quoted for names such as user, and at least one value is needed.
     */
    private void row(String table, String columns, Object... values) {
        jdbc.update("INSERT INTO `" + table + "` (" + columns + ") VALUES (?" + ", ?".repeat(values.length - 1) + ")", values);
    }

    @Test
    void reportBuildsThePreviousDayOfEveryChannel() {
        // A random ten-digit number keeps channel codes, uids and row ids apart from existing
        // data. Incrementing it gives each inserted row its own id.
        long n = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        String c = "t" + n;
        String registered = "r" + n;
        // The job reports the previous day, so all activity rows use that date.
        String day = TimeUtil.getPreDateStr();
        channel(c);
        // one registered user and one visitor new that day, one older user
        row("user", "uid, channel, mobile, gmt_created", registered, c, "13800000000", day + " 10:00:00");
        row("user", "uid, channel, gmt_created", "v" + n, c, day + " 11:00:00");
        // This user was created seven days before the reported day, so it counts as an older user
        // that is still active.
        row("user", "uid, channel, gmt_created", "o" + n, c, TimeUtil.getSevenDayAgo(day) + " 09:00:00");
        for (String uid : new String[] {registered, "v" + n, "o" + n}) {
            row("login_log", "id, uid, login_day, channel", n++, uid, day, c);
        }
        // Counted by the assertion as totalFirstLogin 1.
        row("first_login", "id, day, channel_code", n++, day, c);
        // an example with one play, one read of it and one share that day; the read scores 95
        long example = n++;
        long read = n++;
        row("user_read", "id, type, day, channel", example, 1, day, c);
        // Score 95 puts this read in the over-90 bucket checked below.
        row("user_read", "id, uid, type, example_id, score, day, channel", read, registered, 0, example, 95, day, c);
        row("play_log", "id, example_id, play_date, channel", n++, example, day, c);
        row("share_log", "id, example_id, read_id, day, channel", n++, example, read, day, c);
        // Removing the lock key lets this run take it.
        stringRedisTemplate.delete(DAILY_KEY);

        statisticsScheduler.report();

        // The expected values follow the rows above: one user with a mobile and one without are
        // both new that day, giving register and visit 1. Three users in the channel, each with a
        // login row, give total 3 and uv 3. One play gives vv 1.
        assertThat(dailyReportRepository.findByDayAndChannel(day, c)).extracting("registerAmount", "visitAmount",
                "totalRegisterAmount", "uv", "oldAliveAmount", "sevenAliveAmount", "sevenReadAmount", "totalFirstLogin", "vv")
                .containsExactly(1, 1, 3, 3, 1, 3, 1, 1, 1);

        assertThat(userReadStatisticsRepository.findByDayAndChannel(day, c).getGreaterThan90()).isEqualTo(1);
        assertThat(exampleStatisticsRepository.findByDayAndChannel(day, c)).filteredOn(e -> e.getExampleId() == example)
                .extracting("todayPlayAmount", "todayReadAmount", "todayShareAmount").containsExactly(tuple(1, 1, 1));
        // The interactive list for the day and channel is expected to hold only this read, with
        // score 10.
        assertThat(statisticsService.interactiveList("day", c, null).getData())
                .extracting(vo -> vo.getUserRead().getId(), StatisticsInteractiveVO::getScore).containsExactly(tuple(read, 10));
        // A run that took the lock deletes the key when it finishes.
        assertThat(stringRedisTemplate.hasKey(DAILY_KEY)).isFalse();
    }

    @Test
    void reportWaitsForALockHeldByAnotherRunUntilItExpires() {
        String c = "t" + ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        channel(c);
        // The key holds an expiry one minute ahead, as if another run held the lock.
        String held = System.currentTimeMillis() + 60000 + "";
        stringRedisTemplate.opsForValue().set(DAILY_KEY, held);
        statisticsScheduler.report();
        // The run finds an unexpired lock and builds nothing for the new channel.
        assertThat(dailyReportRepository.findByDayAndChannel(TimeUtil.getPreDateStr(), c)).isNull();
        // the run that did not get the lock leaves it to its holder
        assertThat(stringRedisTemplate.opsForValue().get(DAILY_KEY)).isEqualTo(held);

        // An expiry one second in the past counts as a stale lock, so the next run takes it over
        // and builds the report.
        stringRedisTemplate.opsForValue().set(DAILY_KEY, System.currentTimeMillis() - 1000 + "");
        statisticsScheduler.report();
        assertThat(dailyReportRepository.findByDayAndChannel(TimeUtil.getPreDateStr(), c)).isNotNull();
    }
}
