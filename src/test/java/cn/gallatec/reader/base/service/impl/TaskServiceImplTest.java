/*
 * Integration tests of the task service: each commit of an event type advances today's user task
 * for the matching active task and awards its points until the join amount is reached. Tasks are
 * shared rows, so disableTasks runs before and after every test and disables all NORMAL tasks,
 * leaving active only those the test creates. A Redis marker per uid and type makes a repeat
 * commit within a short window return null; commitAfterMarkerExpired deletes it to stand for the
 * wait.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Task;
import cn.gallatec.reader.base.entity.UserTask;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.OSTypeEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.base.enums.UserTaskStatusEnum;
import cn.gallatec.reader.base.repo.UserRepo;
import cn.gallatec.reader.base.repository.TaskRepository;
import cn.gallatec.reader.base.repository.UserTaskRepository;
import cn.gallatec.reader.base.service.TaskService;
import cn.gallatec.reader.base.service.UserReadRecordService;
import cn.gallatec.reader.base.util.Constants;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.TaskVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Tasks and points.
 */
@SpringBootTest(classes = ReaderApplication.class)
class TaskServiceImplTest {

    @Autowired
    private TaskService taskService;
    @Autowired
    private UserReadRecordService userReadRecordService;
    @Autowired
    private TaskRepository taskRepository;
    @Autowired
    private UserTaskRepository userTaskRepository;
    @Autowired
    private UserRepo userRepo;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    // tasks are global: only the tasks a test makes are active while it runs
    @BeforeEach
    @AfterEach
    void disableTasks() {
        // Only NORMAL tasks are switched to DISABLE, and running after each test as well keeps
        // this test's tasks from staying active for other classes.
        List<Task> active = taskRepository.findAll().stream()
                .filter(task -> BaseStatusEnum.NORMAL.equals(task.getStatus())).collect(Collectors.toList());
        active.forEach(task -> task.setStatus(BaseStatusEnum.DISABLE));
        taskRepository.saveAll(active);
    }

    /**
     * Saves an active XIAO_AI task; joinAmount is how many commits finish it, and each of those
     * commits awards award.
     */
    private Task task(TaskTargetTypeEnum targetType, int joinAmount, int award) {
        Task task = new Task();
        task.setName("task " + targetType);
        task.setAward(award);
        task.setJoinAmount(joinAmount);
        task.setJoinType(1);
        task.setType(1);
        task.setTargetType(targetType);
        task.setStatus(BaseStatusEnum.NORMAL);
        task.setOs(OSTypeEnum.XIAO_AI);
        task.setSort(1);
        return taskRepository.save(task);
    }

    private Integer commitAfterMarkerExpired(String uid, TaskTargetTypeEnum type) {
        // Removes the marker that blocks repeats, so the commit is handled as if the window had
        // passed.
        redisTemplate.delete("cn:gallatec:reader:task_" + uid + "_" + type.name());
        return taskService.commitTask(uid, type, "content", "channel-1").getData();
    }

    @Test
    void commitTaskFinishesTodaysTaskAndPostsPoints() {
        String uid = UUID.randomUUID().toString();
        Task read = task(TaskTargetTypeEnum.READ, 2, 5);
        Task like = task(TaskTargetTypeEnum.LIKE, 1, 3);

        // The first of two reads, worth 5.
        assertThat(taskService.commitTask(uid, TaskTargetTypeEnum.READ, "read-1", "channel-1").getData()).isEqualTo(5);
        // a repeat within three seconds is ignored
        assertThat(taskService.commitTask(uid, TaskTargetTypeEnum.READ, "read-2", "channel-1").getData()).isNull();
        assertThat(commitAfterMarkerExpired(uid, TaskTargetTypeEnum.READ)).isEqualTo(5);
        // The task is already at its join amount of 2, so a third commit awards 0.
        assertThat(commitAfterMarkerExpired(uid, TaskTargetTypeEnum.READ)).isZero();

        assertThat(userTaskRepository.findByCompleteDateAndUidAndTaskId(TimeUtil.getDateStr(), uid, read.getId()))
                .extracting(UserTask::getCompleteAmount, UserTask::getStatus).containsExactly(2, UserTaskStatusEnum.FINISHED);
        // Two awarded commits of 5 each give 10, in the points balance and in today's read record
        // sum.
        assertThat(userRepo.findIaasIntegral(uid)).isEqualTo(10);
        assertThat(userReadRecordService.getSumByToday(uid).getData()).isEqualTo(10L);

        // READ is finished and LIKE untouched, leaving one unfinished task.
        assertThat(taskService.myTask(uid).getData()).extracting(vo -> vo.getTask().getId(), TaskVO::getFinished)
                .containsExactlyInAnyOrder(tuple(read.getId(), true), tuple(like.getId(), false));
        assertThat(taskService.userUnfinishedCount(uid).getData()).isEqualTo(1L);
    }

    @Test
    void commitsOfOneUserAtTheSameMomentCountOnce() throws Exception {
        String uid = UUID.randomUUID().toString();
        task(TaskTargetTypeEnum.LIKE, 9, 3);
        // The barrier releases all eight threads at once so their commits overlap.
        CyclicBarrier start = new CyclicBarrier(8);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Integer>> commits = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            commits.add(pool.submit(() -> {
                start.await();
                return taskService.commitTask(uid, TaskTargetTypeEnum.LIKE, "like", "channel-1").getData();
            }));
        }
        List<Integer> awards = new ArrayList<>();
        for (Future<Integer> commit : commits) {
            awards.add(commit.get());
        }
        pool.shutdown();
        // Exactly one commit gets through and awards 3; the join amount of 9 is not the limit
        // here, the others return null like a repeat, and the points show a single award.
        assertThat(awards).filteredOn(Objects::nonNull).containsExactly(3);
        assertThat(userRepo.findIaasIntegral(uid)).isEqualTo(3);
    }

    @Test
    void groupTasksAndMissingTasksGrantNoPointsAndOperationIntegralPostsIncome() {
        String uid = UUID.randomUUID().toString();
        // With no active GROUP task the commit answers 0 and nothing is recorded.
        assertThat(taskService.commitTask(uid, TaskTargetTypeEnum.GROUP, "group", "channel-1").getData()).isZero();
        assertThat(userReadRecordService.getSumByToday(uid).getData()).isZero();

        task(TaskTargetTypeEnum.GROUP, 1, 4);
        // The earlier GROUP commit left a marker, so it is cleared first.
        assertThat(commitAfterMarkerExpired(uid, TaskTargetTypeEnum.GROUP)).isEqualTo(4);
        // A GROUP task's 4 points reach today's read record but not the points balance.
        assertThat(userRepo.findIaasIntegral(uid)).isZero();
        assertThat(userReadRecordService.getSumByToday(uid).getData()).isEqualTo(4L);

        // operationIntegral adds its 7 points straight to the balance.
        assertThat(taskService.operationIntegral(uid, 1L, 7, Constants.INTEGRAL_OP_TYPE_SYSTEM_TASK).getSuccess()).isTrue();
        assertThat(userRepo.findIaasIntegral(uid)).isEqualTo(7);
    }
}
