package cn.gallatec.reader.base.scheduler;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Channel;
import cn.gallatec.reader.base.entity.DailyReport;
import cn.gallatec.reader.base.entity.ExampleStatistics;
import cn.gallatec.reader.base.entity.UserReadStatistics;
import cn.gallatec.reader.base.repository.ChannelRepository;
import cn.gallatec.reader.base.repository.DailyReportRepository;
import cn.gallatec.reader.base.repository.ExampleStatisticsRepository;
import cn.gallatec.reader.base.repository.UserReadStatisticsRepository;
import cn.gallatec.reader.base.service.StatisticsService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.StatisticsInteractiveVO;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Job 22: the daily run builds the previous day's statistics of every channel.
 */
@SpringBootTest(classes = ReaderApplication.class)
class StatisticsSchedulerTest {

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

    private Channel channel(String code) {
        Channel channel = new Channel();
        channel.setCode(code);
        channel.setName("test " + code);
        return channelRepository.save(channel);
    }

    @Test
    void reportBuildsThePreviousDayOfEveryChannel() {
        long n = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        String c = "t" + n;
        String registered = "r" + n;
        String day = TimeUtil.getPreDateStr();
        channel(c);
        // one registered user and one visitor new that day, one older user
        jdbc.update("INSERT INTO `user` (uid, channel, mobile, gmt_created) VALUES (?, ?, '13800000000', ?)", registered, c, day + " 10:00:00");
        jdbc.update("INSERT INTO `user` (uid, channel, gmt_created) VALUES (?, ?, ?)", "v" + n, c, day + " 11:00:00");
        jdbc.update("INSERT INTO `user` (uid, channel, gmt_created) VALUES (?, ?, ?)", "o" + n, c, TimeUtil.getSevenDayAgo(day) + " 09:00:00");
        for (String uid : new String[] {registered, "v" + n, "o" + n}) {
            jdbc.update("INSERT INTO login_log (id, uid, login_day, channel) VALUES (?, ?, ?, ?)", n++, uid, day, c);
        }
        // an example with one play, one read of it and one share that day; the read scores 95
        long example = n++;
        long read = n++;
        jdbc.update("INSERT INTO user_read (id, type, title, grade, day, channel) VALUES (?, 1, 'example', 'PRIMARY_FIRST_GRADE', ?, ?)", example, day, c);
        jdbc.update("INSERT INTO user_read (id, uid, type, example_id, score, grade, day, channel) VALUES (?, ?, 0, ?, 95, 'PRIMARY_FIRST_GRADE', ?, ?)",
                read, registered, example, day, c);
        jdbc.update("INSERT INTO play_log (id, example_id, play_date, channel) VALUES (?, ?, ?, ?)", n++, example, day, c);
        jdbc.update("INSERT INTO share_log (id, example_id, read_id, day, channel) VALUES (?, ?, ?, ?, ?)", n++, example, read, day, c);
        stringRedisTemplate.delete(DAILY_KEY);

        statisticsScheduler.report();

        DailyReport report = dailyReportRepository.findByDayAndChannel(day, c);
        assertThat(report.getRegisterAmount()).isEqualTo(1);
        assertThat(report.getVisitAmount()).isEqualTo(1);
        assertThat(report.getTotalRegisterAmount()).isEqualTo(3);
        assertThat(report.getUv()).isEqualTo(3);
        assertThat(report.getOldAliveAmount()).isEqualTo(1);
        assertThat(report.getVv()).isEqualTo(1);
        assertThat(report.getPerCapitaPlay()).isEqualTo("0.33");

        UserReadStatistics reads = userReadStatisticsRepository.findByDayAndChannel(day, c);
        assertThat(reads.getTotalReadAmount()).isEqualTo(1);
        assertThat(reads.getGreaterThan90Percent()).isEqualTo("100.00%");

        List<ExampleStatistics> examples = exampleStatisticsRepository.findByDayAndChannel(day, c);
        assertThat(examples).filteredOn(e -> e.getExampleId() == example).singleElement()
                .satisfies(e -> {
                    assertThat(e.getTodayPlayAmount()).isEqualTo(1);
                    assertThat(e.getTodayReadAmount()).isEqualTo(1);
                    assertThat(e.getTodayShareAmount()).isEqualTo(1);
                });

        List<StatisticsInteractiveVO> ranking = statisticsService.interactiveList("day", c, null).getData();
        assertThat(ranking).singleElement().satisfies(vo -> {
            assertThat(vo.getUserRead().getId()).isEqualTo(read);
            assertThat(vo.getScore()).isEqualTo(10);
        });
        assertThat(stringRedisTemplate.hasKey(DAILY_KEY)).isFalse();
    }
}
