/*
 * Integration test of the weekly report job. It inserts last week's form rows and activity rows
 * for two users, then runs the job twice at once and once more. It reads back what a local message
 * stub received and what was stored in the message table. The Redis key the job sets must limit
 * sending to once per user and week, even across concurrent instances.
 */
package cn.gallatec.reader.base.scheduler;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.util.WeekUtil;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * The weekly run sends each user signed in last week a report of the past seven days.
 */
@SpringBootTest(classes = ReaderApplication.class)
class WeeklyReportScheduleTest {

    @Autowired
    private WeeklyReportSchedule weeklyReportSchedule;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Asks the local stub for every message it has recorded and keeps those addressed to the given
     * open id.
     */
    private List<Map<String, Object>> sentTo(String openId) {
        List<Map<String, Object>> sent = restTemplate.getForObject("http://127.0.0.1:18082/admin/sent", List.class);
        return sent.stream().filter(m -> openId.equals(m.get("touser"))).collect(Collectors.toList());
    }

    /**
     * One placeholder per value, for example three values give "?, ?, ?"; the table name is quoted
     * and at least one value is needed.
     */
    private void row(String table, String columns, Object... values) {
        jdbc.update("INSERT INTO `" + table + "` (" + columns + ") VALUES (?" + ", ?".repeat(values.length - 1) + ")", values);
    }

    @Test
    void weeklyReportSendsAndSavesOneReportPerSignInOnce() throws Exception {
        // A random ten-digit start value gives the inserted rows ids that do not clash with
        // existing data.
        long n = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        String active = UUID.randomUUID().toString();
        String idle = UUID.randomUUID().toString();
        // The form rows carry last week's number in feature, which the job uses to choose
        // recipients; the idle user has a form row but no activity.
        String week = WeekUtil.preWeek() + "";
        row("wx_form_info", "id, uid, form_id, open_id, feature, type", n++, active, "form-" + active, "open-" + active, week, 0);
        row("wx_form_info", "id, uid, form_id, open_id, feature, type", n++, idle, "form-" + idle, "open-" + idle, week, 0);
        // within the seven days before today: 2 readings, 1 post, 3 plays, 1 like and 1 formed group
        String yesterday = LocalDate.now().minusDays(1) + " 12:00:00";
        row("user_read", "id, uid, gmt_created", n++, active, yesterday);
        row("user_read", "id, uid, gmt_created", n++, active, yesterday);
        // This reading has no creation time set here, and the expected text counts two works, so
        // it falls outside the seven-day window.
        row("user_read", "id, uid", n++, active);
        row("posts", "id, feature, gmt_created", n++, active, yesterday);
        for (int i = 0; i < 3; i++) {
            row("play_log", "id, read_uid, type, gmt_created", n++, active, 0, yesterday);
        }
        row("like_log", "id, read_uid, gmt_created", n++, active, yesterday);
        row("group_purchase_order", "id, organizer, status, gmt_created", n++, active, 2, yesterday);
        // Gives the active user 15 points through the points service, which the report shows as
        // its flower total.
        restTemplate.postForObject("http://127.0.0.1:18081/points/operation", Map.of("uid", active, "type", 0, "opType", 0,
                "opContent", "weekly report test", "amount", 15, "bizCode", "1009"), Map.class);
        // Clears the cached WeChat access token and the weekly run key, so the job fetches a fresh
        // token and is not blocked by an earlier run.
        stringRedisTemplate.delete(Arrays.asList("wx.reader.access.token", "cn:gallatec:reader:weekly_report_key"));

        // two instances fire at the same moment; one of them sends
        CyclicBarrier start = new CyclicBarrier(2);
        Runnable instance = () -> {
            try {
                start.await();
                weeklyReportSchedule.weeklyReport();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        // One run goes to the common pool and one runs on the test thread. join() rethrows a
        // failure from the other run.
        CompletableFuture<Void> other = CompletableFuture.runAsync(instance);
        instance.run();
        other.join();

        Map<String, Object> sent = sentTo("open-" + active).get(0);
        assertThat(sent.get("form_id")).isEqualTo("form-" + active);
        // The report text sits in data.keyword2.value of the sent template message.
        String content = (String) ((Map<?, ?>) ((Map<?, ?>) sent.get("data")).get("keyword2")).get("value");
        assertThat(content).contains("你发布了2个作品、有1个作品被点评、作品被观看3次、获得1次点赞、成功1个团；你的小红花总数为15朵；");
        assertThat((String) ((Map<?, ?>) ((Map<?, ?>) sentTo("open-" + idle).get(0).get("data")).get("keyword2")).get("value"))
                .contains("你发布了0个作品").contains("小红花总数为0朵");
        // The same text is stored once as a type 2 message for the user.
        assertThat(jdbc.queryForList("SELECT content FROM message WHERE uid = ? AND type = 2", String.class, active))
                .containsExactly(content);

        // the key keeps a second run of the same week from sending again
        weeklyReportSchedule.weeklyReport();
        // Still one message after three runs: the concurrent pair and the later run together sent
        // once.
        assertThat(sentTo("open-" + active)).hasSize(1);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM message WHERE uid = ?", Integer.class, idle)).isEqualTo(1);
    }
}
