package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.DailyReport;
import cn.gallatec.reader.base.entity.ExampleStatistics;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserReadStatistics;
import cn.gallatec.reader.base.repo.OrderRepo;
import cn.gallatec.reader.base.repository.DailyReportRepository;
import cn.gallatec.reader.base.service.StatisticsService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.StatisticsIntegralVO;
import cn.gallatec.reader.base.vo.StatisticsInteractiveVO;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiResult;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * The rules of the daily statistics (job 22), each on a channel of its own.
 */
@SpringBootTest(classes = ReaderApplication.class)
class StatisticsServiceImplTest {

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

    private long n;
    private String c;
    private final String day = TimeUtil.getPreDateStr();

    @BeforeEach
    void newChannel() {
        n = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        c = "t" + n;
    }

    private String daysBefore(int days) {
        return LocalDate.parse(day).minusDays(days).toString();
    }

    private long read(String uid, int type, Integer score, String grade, String readDay) {
        long id = n++;
        jdbc.update("INSERT INTO user_read (id, uid, type, score, grade, title, day, channel) VALUES (?, ?, ?, ?, ?, 'r', ?, ?)",
                id, uid, type, score, grade, readDay, c);
        return id;
    }

    private void paidOrder(String uid, long pid) {
        Map<String, Object> auth = new HashMap<>();
        auth.put("uid", uid);
        auth.put("bizCode", "1009");
        auth.put("addDays", 30);
        Map<String, Object> order = new HashMap<>();
        order.put("uid", uid);
        order.put("bizCode", "1009");
        order.put("pid", pid);
        order.put("insertAuth", "true");
        order.put("authList", Collections.singletonList(auth));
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
        jdbc.update("INSERT INTO product (id, channel, status, pay_type) VALUES (?, ?, 0, 0), (?, ?, 0, 1)", monthPid, c, yearPid, c);
        restTemplate.postForObject(BILLING, Collections.singletonMap("paid", true), Map.class);
        try {
            paidOrder(uid, monthPid);
            paidOrder(uid, yearPid);
        } finally {
            restTemplate.postForObject(BILLING, Collections.singletonMap("paid", false), Map.class);
        }
        jdbc.update("INSERT INTO user_event (id, uid, `count`, channel, happen_day) VALUES (?, ?, 1, ?, ?)", n++, uid, c, tomorrow);

        assertThat(statisticsService.userStatistics(today, c).getSuccess()).isTrue();
        DailyReport orders = dailyReportRepository.findByDayAndChannel(today, c);
        assertThat(orders.getMonthlyPayment()).isEqualTo(1);
        assertThat(orders.getYearlyPayment()).isEqualTo(1);
        assertThat(orders.getTotalPayment()).isEqualTo(2);
        assertThat(orders.getMonthlyConversion()).isEqualTo("50.00%");
        assertThat(orders.getVipCount()).isZero();

        // memberships are counted as held at the start of the day
        statisticsService.userStatistics(tomorrow, c);
        DailyReport members = dailyReportRepository.findByDayAndChannel(tomorrow, c);
        assertThat(members.getVipUv()).isEqualTo(1);
        assertThat(members.getVipCount()).isEqualTo(1);
        assertThat(members.getAliveVipProportion()).isEqualTo("100.00%");
        assertThat(members.getTotalPayment()).isZero();

        // a second run for the same day changes nothing
        jdbc.update("INSERT INTO `user` (uid, channel, mobile) VALUES (?, ?, '13900000000')", "n" + n, c);
        statisticsService.userStatistics(today, c);
        assertThat(statisticsService.userView(today, today, c).getData()).asList().singleElement()
                .satisfies(report -> assertThat(((DailyReport) report).getRegisterAmount()).isZero());
    }

    @Test
    void exampleStatisticsRunsOncePerDayAndListsBySortField() {
        long first = read(null, 1, null, "PRIMARY_SECOND_GRADE", day);
        long second = read(null, 1, null, "PRIMARY_SECOND_GRADE", day);
        for (long example : new long[] {second, second, first}) {
            jdbc.update("INSERT INTO play_log (id, example_id, play_date, channel) VALUES (?, ?, ?, ?)", n++, example, day, c);
        }
        jdbc.update("INSERT INTO play_log (id, example_id, play_date, channel) VALUES (?, ?, ?, ?)", n++, first, daysBefore(3), c);

        assertThat(statisticsService.exampleStatistics(day, c).getSuccess()).isTrue();
        assertThat(statisticsService.exampleStatistics(day, c).getCode()).isEqualTo(601);

        List<ExampleStatistics> byPlays = (List<ExampleStatistics>) statisticsService
                .exampleList(null, c, GradeEnum.PRIMARY_SECOND_GRADE, "todayPlayAmount").getData();
        assertThat(byPlays.subList(0, 2)).extracting(ExampleStatistics::getExampleId).containsExactly(second, first);
        assertThat(byPlays.get(1).getTotalPlayAmount()).isEqualTo(2);
        assertThat((List<?>) statisticsService.exampleView(null, c).getData()).hasSameSizeAs(
                (List<?>) statisticsService.exampleView(day, c).getData()).hasSizeGreaterThanOrEqualTo(2);
    }

    @Test
    void readStatisticsCountsScoreBucketsOfTheDaySevenDaysAndMonth() {
        for (Integer score : new Integer[] {95, 85, 50, null}) {
            read("u" + n, 0, score, "PRIMARY_FIRST_GRADE", day);
        }
        read("u" + n, 1, 99, "PRIMARY_FIRST_GRADE", day);
        read("u" + n, 0, 75, "PRIMARY_FIRST_GRADE", daysBefore(3));
        read("u" + n, 0, 65, "PRIMARY_FIRST_GRADE", daysBefore(20));
        read("u" + n, 0, 99, "PRIMARY_FIRST_GRADE", daysBefore(40));

        UserReadStatistics stats = (UserReadStatistics) statisticsService.readStatistics(day, c).getData();
        assertThat(stats.getTotalReadAmount()).isEqualTo(4);
        assertThat(List.of(stats.getGreaterThan90(), stats.getGreaterThan80(), stats.getGreaterThan70(),
                stats.getGreaterThan60(), stats.getOtherAmount())).containsExactly(1, 2, 2, 2, 2);
        assertThat(stats.getGreaterThan80Percent()).isEqualTo("50.00%");
        assertThat(stats.getSevenTotalReadAmount()).isEqualTo(5);
        assertThat(stats.getSevenGreaterThan70()).isEqualTo(3);
        assertThat(stats.getMonthTotalReadAmount()).isEqualTo(6);
        assertThat(stats.getMonthGreaterThan60Percent()).isEqualTo("66.67%");

        assertThat(statisticsService.readStatistics(day, c).getData()).isNull();
        assertThat(((UserReadStatistics) statisticsService.readView(c).getData()).getId()).isEqualTo(stats.getId());
    }

    @Test
    void interactiveRankingsWeighCommentsAndSharesPerWindow() {
        String author = "a" + n;
        jdbc.update("INSERT INTO `user` (uid, channel) VALUES (?, ?)", author, c);
        long first = read(author, 0, 80, "PRIMARY_FIRST_GRADE", day);
        long second = read(author, 0, 80, "PRIMARY_THIRD_GRADE", day);
        // first: 3 likes, 2 comments and 1 share that day = 23; second: 1 like that day, 2 shares
        // four days before and 2 more twenty days before
        for (long read : new long[] {first, first, first, second}) {
            jdbc.update("INSERT INTO like_log (id, user_read_id, type, day, channel) VALUES (?, ?, 0, ?, ?)", n++, read, day, c);
        }
        for (int i = 0; i < 2; i++) {
            jdbc.update("INSERT INTO posts (id, column_id, status, day, channel) VALUES (?, ?, 0, ?, ?)", n++, first + "", day, c);
        }
        for (String shareDay : new String[] {day, daysBefore(4), daysBefore(4), daysBefore(20), daysBefore(20)}) {
            jdbc.update("INSERT INTO share_log (id, read_id, day, channel) VALUES (?, ?, ?, ?)", n++,
                    shareDay.equals(day) ? first : second, shareDay, c);
        }

        statisticsService.interactiveStatistics(day, c);
        statisticsService.interactiveStatistics(day, c);

        List<StatisticsInteractiveVO> today = statisticsService.interactiveList("day", c, null).getData();
        assertThat(today).extracting(StatisticsInteractiveVO::getScore).containsExactly(23, 1);
        assertThat(today.get(0).getUserRead().getId()).isEqualTo(first);
        assertThat(today.get(0).getUser().getUid()).isEqualTo(author);
        assertThat(today.get(0).getCommentAmount()).isEqualTo(2);
        assertThat(statisticsService.interactiveList("sevenDay", c, null).getData())
                .extracting(StatisticsInteractiveVO::getScore).containsExactly(23, 21);
        assertThat(statisticsService.interactiveList("month", c, GradeEnum.PRIMARY_THIRD_GRADE).getData())
                .singleElement().satisfies(vo -> assertThat(vo.getScore()).isEqualTo(41));
    }

    @Test
    void listsOfThePastSevenDaysAndReportViews() {
        String loyal = "l" + n;
        String rare = "r" + n;
        jdbc.update("INSERT INTO `user` (uid, channel, grade, status_enum) VALUES (?, ?, 'PRIMARY_FIRST_GRADE', 0), (?, ?, 'PRIMARY_FIRST_GRADE', 0)",
                loyal, c, rare, c);
        jdbc.update("INSERT INTO channel (id, code) VALUES (?, ?)", n++, c);
        for (String loginDay : new String[] {day, daysBefore(1), daysBefore(6)}) {
            jdbc.update("INSERT INTO login_log (id, uid, login_day, channel) VALUES (?, ?, ?, ?)", n++, loyal, loginDay, c);
        }
        for (String loginDay : new String[] {day, daysBefore(1), daysBefore(9)}) {
            jdbc.update("INSERT INTO login_log (id, uid, login_day, channel) VALUES (?, ?, ?, ?)", n++, rare, loginDay, c);
        }
        read(rare, 0, 70, "PRIMARY_FIRST_GRADE", daysBefore(2));
        jdbc.update("INSERT INTO user_task_record (id, uid, award, complete_date, channel) VALUES (?, ?, 5, ?, ?), (?, ?, 7, ?, ?), (?, ?, 9, ?, ?)",
                n++, loyal, day, c, n++, loyal, daysBefore(3), c, n++, rare, day, c);

        assertThat(statisticsService.loginUserList(c, null).getData()).extracting(User::getUid).containsExactly(loyal);
        assertThat(statisticsService.loginUserList(c, GradeEnum.PRIMARY_SECOND_GRADE).getData()).isEmpty();
        assertThat(statisticsService.saveReadList(c, GradeEnum.PRIMARY_FIRST_GRADE).getData()).extracting(User::getUid).containsExactly(rare);
        List<StatisticsIntegralVO> integral = statisticsService.integralList(c).getData();
        assertThat(integral).extracting(StatisticsIntegralVO::getIntegralAmount).containsExactly(12, 9);
        assertThat(integral.get(0).getUser().getUid()).isEqualTo(loyal);

        // allStatistics builds the day for every channel; userView defaults to the previous day
        statisticsService.allStatistics(daysBefore(1));
        statisticsService.userStatistics(day, c);
        List<DailyReport> reports = (List<DailyReport>) statisticsService.userView(daysBefore(1), null, c).getData();
        assertThat(reports).extracting(DailyReport::getDay).containsExactly(daysBefore(1), day);
        assertThat(reports).extracting(DailyReport::getUv).containsExactly(2, 2);
        assertThat((List<?>) statisticsService.userView(null, "", c).getData()).hasSize(1);
        assertThat(statisticsService.interactiveList("day", c, null).getData()).isEmpty();
        assertThat(((ApiResult<?>) statisticsService.readView(c)).getData()).isNull();
    }
}
