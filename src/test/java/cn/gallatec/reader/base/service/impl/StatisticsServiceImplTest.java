/*
 * Integration tests of the daily statistics jobs, each seeding rows directly with JdbcTemplate
 * under a random channel code so that channel-filtered counts see only what that test inserted.
 * newChannel picks the channel before each test, and every helper draws row ids from n and
 * increments it, so ids within a test never collide. Most tests run a job for a day and then read
 * the report or list it produced; several run it twice to show a second run is refused or changes
 * nothing. Queries without a channel filter are checked on far-future days or by difference.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.DailyReport;
import cn.gallatec.reader.base.entity.ExampleStatistics;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserReadStatistics;
import cn.gallatec.reader.base.repo.OrderRepo;
import cn.gallatec.reader.base.repository.DailyReportRepository;
import cn.gallatec.reader.base.repository.LoginLogRepository;
import cn.gallatec.reader.base.repository.impl.StatisticsRepositoryImpl;
import cn.gallatec.reader.base.service.StatisticsService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.StatisticsIntegralVO;
import cn.gallatec.reader.base.vo.StatisticsInteractiveVO;
import cn.gallatec.reader.common.enums.GradeEnum;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * The rules of the daily statistics, each on a channel of its own.
 */
@SpringBootTest(classes = ReaderApplication.class)
class StatisticsServiceImplTest {

    /**
     * The grade column value for GradeEnum.PRIMARY_FIRST_GRADE.
     */
    private static final String G1 = "PRIMARY_FIRST_GRADE";
    /**
     * Admin endpoint of a local billing stub; the first test posts paid true before creating
     * orders and paid false in a finally, so the switch is reset even when an order fails.
     */
    private static final String BILLING = "http://127.0.0.1:18081/admin/billing";

    @Autowired
    private StatisticsService statisticsService;
    @Autowired
    private DailyReportRepository dailyReportRepository;
    @Autowired
    private OrderRepo orderRepo;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private StatisticsRepositoryImpl statisticsRepository;
    @Autowired
    private LoginLogRepository loginLogRepository;

    /**
     * Running id counter for inserted rows, starting at the random channel number.
     */
    private long n;
    private String c;
    /**
     * The previous day, which most jobs here are run for and which daysBefore counts back from.
     */
    private final String day = TimeUtil.getPreDateStr();

    @BeforeEach
    void newChannel() {
        // A ten-digit random number from which both the channel code and the first row id are
        // built.
        n = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        c = "t" + n;
    }

    private void row(String table, String columns, Object... values) {
        // Adds one placeholder per value, so three values give (?, ?, ?); at least one value is
        // needed, because repeat with a negative count throws. Table and column names are joined
        // into the SQL as text, so only the fixed names of this class are passed.
        jdbc.update("INSERT INTO `" + table + "` (" + columns + ") VALUES (?" + ", ?".repeat(values.length - 1) + ")", values);
    }

    private String daysBefore(int days) {
        // Counts back from day rather than today; daysBefore(0) is day itself.
        return LocalDate.parse(day).minusDays(days).toString();
    }

    /**
     * Inserts a user_read row on this channel and returns its id, so plays, likes, posts and
     * shares can point at it; uid and score may be null.
     */
    private long read(String uid, int type, Integer score, String grade, String readDay) {
        long id = n++;
        row("user_read", "id, uid, type, score, grade, day, channel", id, uid, type, score, grade, readDay, c);
        return id;
    }

    /**
     * Creates an order with a 30-day auth for business code 1009, then asserts that marking it
     * paid with a made-up third-party id succeeded.
     */
    private void paidOrder(String uid, long pid) {
        Map<String, Object> auth = Map.of("uid", uid, "bizCode", "1009", "addDays", 30);
        Map<String, Object> order = Map.of("uid", uid, "bizCode", "1009", "pid", pid, "insertAuth", "true",
                "authList", List.of(auth));
        String orderId = ((Map<?, ?>) orderRepo.create(order, c).getData()).get("id").toString();
        assertThat(orderRepo.update(orderId, "third-" + orderId).getSuccess()).isTrue();
    }

    @Test
    void userStatisticsCountsOrdersAndMembershipsOncePerDay() {
        String today = TimeUtil.getDateStr();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        String uid = "u" + n;
        long monthPid = n++;
        long yearPid = n++;
        long otherMonthPid = n++;
        // All three products have status 0; pay_type 0 marks the two monthly ones and 1 the yearly
        // one, matching the monthly and yearly counts below.
        row("product", "id, channel, status, pay_type", monthPid, c, 0, 0);
        row("product", "id, channel, status, pay_type", yearPid, c, 0, 1);
        row("product", "id, channel, status, pay_type", otherMonthPid, c, 0, 0);
        restTemplate.postForObject(BILLING, Collections.singletonMap("paid", true), Map.class);
        try {
            paidOrder(uid, monthPid);
            paidOrder(uid, yearPid);
            paidOrder(uid, otherMonthPid);
        } finally {
            restTemplate.postForObject(BILLING, Collections.singletonMap("paid", false), Map.class);
        }
        // An event of this uid dated tomorrow, ready for the tomorrow run below.
        row("user_event", "id, uid, channel, happen_day", n++, uid, c, tomorrow);

        assertThat(statisticsService.userStatistics(today, c).getSuccess()).isTrue();
        // Two monthly and one yearly order make a total of 3, and 2 of 3 gives 66.67%; vipCount is
        // 0 because the memberships begin within today.
        assertThat(dailyReportRepository.findByDayAndChannel(today, c))
                .extracting("monthlyPayment", "yearlyPayment", "totalPayment", "monthlyConversion", "vipCount")
                .containsExactly(2, 1, 3, "66.67%", 0);

        // memberships are counted as held at the start of the day
        statisticsService.userStatistics(tomorrow, c);
        // By tomorrow the membership is held, so vipCount is 1, and one vip uv out of one vip
        // gives 100.00%.
        assertThat(dailyReportRepository.findByDayAndChannel(tomorrow, c))
                .extracting("vipUv", "vipCount", "aliveVipProportion").containsExactly(1, 1, "100.00%");

        // a second run for the same day changes nothing
        row("user", "uid, channel, mobile", "n" + n, c, "13900000000");
        // The new user row would raise registerAmount if the day were computed again; it stays
        // zero and userView still shows a single report.
        statisticsService.userStatistics(today, c);
        assertThat(statisticsService.userView(today, today, c).getData()).asList().singleElement()
                .satisfies(report -> assertThat(((DailyReport) report).getRegisterAmount()).isZero());

        // experience orders (of any channel) are counted for channel 3001 only
        String far = LocalDate.of(2200, 1, 1).plusDays(n % 200000).toString();
        row("experience_order", "id, gmt_created", n++, far + " 12:00:00");
        // Both channels are run for the same day: 3001 shows one experience payment and 100.00%,
        // the test channel none.
        statisticsService.userStatistics(far, "3001");
        statisticsService.userStatistics(far, c);
        assertThat(dailyReportRepository.findByDayAndChannel(far, "3001"))
                .extracting("experiencePayment", "experienceConversion").containsExactly(1, "100.00%");
        assertThat(dailyReportRepository.findByDayAndChannel(far, c).getExperiencePayment()).isZero();
    }

    @Test
    void exampleStatisticsRunsOncePerDayAndListsBySortField() {
        // Two grade-two examples with no uid or score.
        long first = read(null, 1, null, "PRIMARY_SECOND_GRADE", day);
        long second = read(null, 1, null, "PRIMARY_SECOND_GRADE", day);
        // second gets two plays on day and first one, and first gets one more three days before.
        for (long example : new long[] {second, second, first}) {
            row("play_log", "id, example_id, play_date, channel", n++, example, day, c);
        }
        row("play_log", "id, example_id, play_date, channel", n++, first, daysBefore(3), c);

        assertThat(statisticsService.exampleStatistics(day, c).getSuccess()).isTrue();
        // A second run for the same day does not succeed and answers code 601.
        assertThat(statisticsService.exampleStatistics(day, c).getCode()).isEqualTo(601);

        List<ExampleStatistics> byPlays = (List<ExampleStatistics>) statisticsService
                .exampleList(null, c, GradeEnum.PRIMARY_SECOND_GRADE, "todayPlayAmount").getData();
        // Sorted by today's plays, highest first: second (2) then first (1); first's total of 2
        // also counts its older play.
        assertThat(byPlays.subList(0, 2)).extracting(ExampleStatistics::getExampleId).containsExactly(second, first);
        assertThat(byPlays.get(1).getTotalPlayAmount()).isEqualTo(2);
        // With no day given, exampleView still lists both examples.
        assertThat((List<ExampleStatistics>) statisticsService.exampleView(null, c).getData())
                .extracting(ExampleStatistics::getExampleId).contains(first, second);
    }

    @Test
    void readStatisticsCountsScoreBucketsOfTheDaySevenDaysAndMonth() {
        // Four type-0 reads on day: 95, 85, 50 and one with no score.
        for (Integer score : new Integer[] {95, 85, 50, null}) {
            read("u" + n, 0, score, G1, day);
        }
        read("u" + n, 1, 99, G1, day);
        read("u" + n, 0, 75, G1, daysBefore(3));
        read("u" + n, 0, 65, G1, daysBefore(20));
        read("u" + n, 0, 99, G1, daysBefore(40));

        // One read is above 90 (95) and two above 80 (95, 85), so the buckets are cumulative;
        // above 70 and 60 stay at 2, and 50 plus the unscored read give otherAmount 2. 2 of 4
        // gives 50.00%. Seven days add the 75 (5 reads, 3 above 70), and the month adds the 65 (6
        // reads, 4 above 60, 66.67%); the 40-day read and the type-1 read are left out.
        UserReadStatistics stats = (UserReadStatistics) statisticsService.readStatistics(day, c).getData();
        assertThat(stats).extracting("totalReadAmount", "greaterThan90", "greaterThan80", "greaterThan70", "greaterThan60",
                "otherAmount", "greaterThan80Percent", "sevenTotalReadAmount", "sevenGreaterThan70", "monthTotalReadAmount",
                "monthGreaterThan60Percent").containsExactly(4, 1, 2, 2, 2, 2, "50.00%", 5, 3, 6, "66.67%");

        // A repeated run returns no data, while readView still returns the report saved by the
        // first run.
        assertThat(statisticsService.readStatistics(day, c).getData()).isNull();
        assertThat(((UserReadStatistics) statisticsService.readView(c).getData()).getId()).isEqualTo(stats.getId());
    }

    @Test
    void interactiveRankingsWeighCommentsAndSharesPerWindow() {
        String author = "a" + n;
        row("user", "uid, channel", author, c);
        long first = read(author, 0, 80, G1, day);
        long second = read(author, 0, 80, "PRIMARY_THIRD_GRADE", day);
        // first: 3 likes, 2 comments and 1 share that day = 23; second: 1 like that day, 2 shares
        // four days before and 2 more twenty days before
        for (long read : new long[] {first, first, first, second}) {
            row("like_log", "id, user_read_id, type, day, channel", n++, read, 0, day, c);
        }
        for (int i = 0; i < 2; i++) {
            // Comments are posts whose column_id holds the read id as text.
            row("posts", "id, column_id, status, day, channel", n++, first + "", 0, day, c);
        }
        for (String shareDay : new String[] {day, daysBefore(4), daysBefore(4), daysBefore(20), daysBefore(20)}) {
            // The share dated day goes to first, the four older ones to second.
            row("share_log", "id, read_id, day, channel", n++, shareDay.equals(day) ? first : second, shareDay, c);
        }

        statisticsService.interactiveStatistics(day, c);
        // Run twice; the scores below are those of a single count, so the second run adds nothing.
        statisticsService.interactiveStatistics(day, c);

        List<StatisticsInteractiveVO> today = statisticsService.interactiveList("day", c, null).getData();
        // The weights follow from the scores. second's 1 like gives 1, so a like weighs 1; over
        // seven days its 2 shares add 20, so a share weighs 10. first then scores 3 + 2×5 + 10 =
        // 23, so a comment weighs 5.
        assertThat(today).extracting(StatisticsInteractiveVO::getScore).containsExactly(23, 1);
        assertThat(today.get(0).getUserRead().getId()).isEqualTo(first);
        assertThat(today.get(0).getUser().getUid()).isEqualTo(author);
        assertThat(statisticsService.interactiveList("sevenDay", c, null).getData())
                .extracting(StatisticsInteractiveVO::getScore).containsExactly(23, 21);
        // Over the month second has 1 like and 4 shares, 1 + 40 = 41; the grade filter leaves
        // first out.
        assertThat(statisticsService.interactiveList("month", c, GradeEnum.PRIMARY_THIRD_GRADE).getData())
                .singleElement().satisfies(vo -> assertThat(vo.getScore()).isEqualTo(41));
    }

    @Test
    void listsOfThePastSevenDaysAndReportViews() {
        String loyal = "l" + n;
        String rare = "r" + n;
        for (String uid : new String[] {loyal, rare}) {
            row("user", "uid, channel, grade, status_enum", uid, c, G1, 0);
        }
        row("channel", "id, code", n++, c);
        // loyal logs in on day, the day before and six days before; rare logs in on day, the day
        // before and nine days before.
        for (String loginDay : new String[] {day, daysBefore(1), daysBefore(6)}) {
            row("login_log", "id, uid, login_day, channel", n++, loyal, loginDay, c);
        }
        for (String loginDay : new String[] {day, daysBefore(1), daysBefore(9)}) {
            row("login_log", "id, uid, login_day, channel", n++, rare, loginDay, c);
        }
        read(rare, 0, 70, G1, daysBefore(2));
        row("user_task_record", "id, uid, award, complete_date, channel", n++, loyal, 5, day, c);
        row("user_task_record", "id, uid, award, complete_date, channel", n++, loyal, 7, daysBefore(3), c);
        row("user_task_record", "id, uid, award, complete_date, channel", n++, rare, 9, day, c);

        // Only loyal, with three logins inside the seven days against rare's two, is listed;
        // neither user has grade two.
        assertThat(statisticsService.loginUserList(c, null).getData()).extracting(User::getUid).containsExactly(loyal);
        assertThat(statisticsService.loginUserList(c, GradeEnum.PRIMARY_SECOND_GRADE).getData()).isEmpty();
        // rare is the only user with a read in the week, two days before day.
        assertThat(statisticsService.saveReadList(c, GradeEnum.PRIMARY_FIRST_GRADE).getData()).extracting(User::getUid).containsExactly(rare);
        List<StatisticsIntegralVO> integral = statisticsService.integralList(c).getData();
        // Task awards in the window: loyal 5 + 7 = 12 and rare 9, listed highest first.
        assertThat(integral).extracting(StatisticsIntegralVO::getIntegralAmount).containsExactly(12, 9);
        assertThat(integral.get(0).getUser().getUid()).isEqualTo(loyal);

        // allStatistics builds the day for every channel; userView defaults to the previous day
        statisticsService.allStatistics(daysBefore(1));
        statisticsService.userStatistics(day, c);
        List<DailyReport> reports = (List<DailyReport>) statisticsService.userView(daysBefore(1), null, c).getData();
        assertThat(reports).extracting(DailyReport::getDay).containsExactly(daysBefore(1), day);
        assertThat(reports).extracting(DailyReport::getUv).containsExactly(2, 2);
        // An empty end is handled like a missing one and yields a single report.
        assertThat((List<?>) statisticsService.userView(null, "", c).getData()).hasSize(1);
    }

    @Test
    void countsOfTheStatisticsQueries() {
        String far = LocalDate.of(2200, 1, 1).plusDays(n % 200000).toString();
        String next = LocalDate.parse(far).plusDays(1).toString(), last = LocalDate.parse(far).plusDays(3).toString();
        // These totals span all channels, so only their growth is checked.
        int posts = statisticsRepository.allPostsCount().getData();
        int replies = statisticsRepository.allReplyCount().getData();
        row("posts", "id, status", n++, 0);
        row("reply", "id, status, gmt_created", "r" + n++, 0, far + " 10:00:00");
        row("play_log", "id, status, type, gmt_created", n++, 0, 0, far + " 10:00:00");
        row("like_log", "id, gmt_created", n++, far + " 10:00:00");
        assertThat(statisticsRepository.allPostsCount().getData()).isEqualTo(posts + 1);
        assertThat(statisticsRepository.allReplyCount().getData()).isEqualTo(replies + 1);
        // The far day is unique to this run, so each day-scoped count finds just the one row
        // inserted on it.
        assertThat(statisticsRepository.newReplyCount(far).getData()).isOne();
        assertThat(statisticsRepository.newPlayLogCount(far)).isOne();
        assertThat(statisticsRepository.newLikeCount(far)).isOne();

        // a member logs in on two days of the week, a lapsed member on one
        String member = "m" + n, lapsed = "x" + n;
        for (String[] login : new String[][] {{member, next}, {member, last}, {lapsed, next}}) {
            row("login_log", "id, uid, login_day, channel", n++, login[0], login[1], c);
        }
        row("auth", "id, uid, end_time", n++, member, last + " 12:00:00");
        row("auth", "id, uid, end_time", n++, lapsed, next + " 12:00:00");
        String end = LocalDate.parse(far).plusDays(4).toString();
        // Both member and lapsed logged in on next.
        assertThat(loginLogRepository.countByLoginDay(next)).isEqualTo(2L);
        // Between far and end, member logged in on 2 days and lapsed on 1, giving one user with 2
        // days and one with 1.
        assertThat(statisticsRepository.loginDayCount(far, end).getData())
                .extracting(m -> ((Number) m.get("day")).intValue(), m -> ((Number) m.get("count")).intValue())
                .containsExactly(tuple(2, 1), tuple(1, 1));
        // Of the two users with an auth, one is counted as a member uv from far to last.
        assertThat(((Number) statisticsRepository.auhtUVWeekCount(far, last).getData().get(0).get("uvCount")).intValue()).isOne();
    }
}
