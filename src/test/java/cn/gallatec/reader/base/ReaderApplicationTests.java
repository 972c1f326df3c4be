/*
 * Starts the whole Spring Boot context and checks two things. First, the connected database schema
 * contains the program's main tables. Second, the statistics and weekly-report jobs are both
 * registered as cron tasks.
 */
package cn.gallatec.reader.base;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.scheduler.StatisticsScheduler;
import cn.gallatec.reader.base.scheduler.WeeklyReportSchedule;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

/**
 * The program starts, creates its schema and registers both schedulers.
 */
@SpringBootTest
class ReaderApplicationTests {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Collects every ScheduledTaskHolder in the context, so tasks registered by any scheduling
     * processor are checked.
     */
    @Autowired
    private List<ScheduledTaskHolder> taskHolders;

    @Test
    void startsWithSchemaAndSchedulers() {
        // Lists tables of the connection's current schema through information_schema with
        // DATABASE(), so it expects a MySQL-compatible database.
        List<String> tables = jdbcTemplate.queryForList(
                "SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE()", String.class);
        assertThat(tables).contains("user", "user_read", "posts", "reply", "message", "order_info", "daily_report");

        // Keeps only cron tasks and takes the text of each runnable. For an annotated scheduled
        // method this text contains the declaring class name and the method name, which the
        // assertions below match on.
        List<String> cronTasks = taskHolders.stream()
                .flatMap(holder -> holder.getScheduledTasks().stream())
                .map(task -> task.getTask())
                .filter(task -> task instanceof CronTask)
                .map(task -> task.getRunnable().toString())
                .collect(Collectors.toList());
        assertThat(cronTasks).anyMatch(name -> name.contains(StatisticsScheduler.class.getName() + ".report"));
        assertThat(cronTasks).anyMatch(name -> name.contains(WeeklyReportSchedule.class.getName() + ".weeklyReport"));
    }
}
