/*
 * Tracks users' daily tasks and pays their points through a remote integral service. commitTask
 * throttles per user and task type in Redis, picks the active task for the target type, and
 * returns early if today's UserTask is already FINISHED. Otherwise it writes a UserTaskRecord,
 * then creates or advances today's UserTask and, for non-GROUP tasks, posts the award over HTTP.
 * Daily state is keyed by TimeUtil's date string, so each new day starts with no UserTask rows.
 * myTask and userUnfinishedCount read the same task and UserTask tables for XIAO_AI tasks.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Task;
import cn.gallatec.reader.base.entity.UserTask;
import cn.gallatec.reader.base.entity.UserTaskRecord;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.OSTypeEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.base.enums.UserTaskStatusEnum;
import cn.gallatec.reader.base.repository.TaskRepository;
import cn.gallatec.reader.base.repository.UserTaskRecordRepository;
import cn.gallatec.reader.base.repository.UserTaskRepository;
import cn.gallatec.reader.base.service.TaskService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.TaskVO;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.base.util.Constants;
import cn.gallatec.reader.common.utils.IaasRequestUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class TaskServiceImpl implements TaskService {

    private static final Logger log = LoggerFactory.getLogger(TaskServiceImpl.class);

    /**
     * Configured endpoint of the remote integral service that operationIntegral posts to.
     */
    @Value("${iaas.operation.user.integral.url}")
    private String addIntegralUrl;

    @Autowired
    private TaskRepository taskRepository;

    @Autowired
    private UserTaskRepository userTaskRepository;

    @Autowired
    private UserTaskRecordRepository userTaskRecordRepository;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public ApiResult<List<TaskVO>> myTask(String uid) {
        // Active XIAO_AI tasks in their sort order, matched below against the user's UserTask rows
        // for today.
        List<Task> taskList = taskRepository.findByStatusAndOsOrderBySortAsc(BaseStatusEnum.NORMAL, OSTypeEnum.XIAO_AI);
        List<UserTask> userTaskList = userTaskRepository.findByCompleteDateAndUid(TimeUtil.getDateStr(), uid);
        // Keyed by taskId; Collectors.toMap throws IllegalStateException if two of today's rows
        // share a taskId.
        Map<Long, UserTask> userTaskMap = userTaskList.stream().collect(Collectors.toMap(UserTask::getTaskId, userTask -> userTask));
        List<TaskVO> taskVOList = new ArrayList<>();
        taskList.forEach(task -> {
            TaskVO taskVO = new TaskVO();
            taskVO.setTask(task);
            if (Objects.nonNull(userTaskMap)) {
                UserTask userTask = userTaskMap.get(task.getId());
                // Finished is true only for a FINISHED UserTask; a task with no row today, or an
                // unfinished row, shows false, and the row itself, possibly null, is attached.
                taskVO.setFinished(Objects.nonNull(userTask) && UserTaskStatusEnum.FINISHED.equals(userTask.getStatus()));
                taskVO.setUserTask(userTask);
            }
            taskVOList.add(taskVO);
        });
        return ApiResult.ok(taskVOList);
    }

    /**
     * A three-second Redis marker per uid and task type turns repeat calls into no-ops. A second
     * call in that window returns ok without data. The marker is checked and set in one step, so
     * two calls at the same moment cannot both pass. It is never cleared here and only expires.
     */
    @Override
    @Transactional
    public ApiResult<Integer> commitTask(String uid, TaskTargetTypeEnum type, String opContent, String channel) {
        Boolean isJoining = redisTemplate.opsForValue().setIfAbsent("cn:gallatec:reader:task_" + uid + "_" + type.name(), "true", 3, TimeUnit.SECONDS);
        if (!Boolean.TRUE.equals(isJoining)) {
            return ApiResult.ok();
        }
        List<Task> taskList = taskRepository.findByTargetTypeAndStatus(type, BaseStatusEnum.NORMAL);
        if (CollectionUtils.isEmpty(taskList)) {
            return ApiResult.ok(0);
        }

        // When several active tasks share this target type, only the first in repository order is
        // used.
        Task task = taskList.get(0);

        UserTask userTask = userTaskRepository.findByCompleteDateAndUidAndTaskId(TimeUtil.getDateStr(), uid, task.getId());
        // A task already finished today returns 0 and writes no record.
        if (Objects.nonNull(userTask) && UserTaskStatusEnum.FINISHED.equals(userTask.getStatus())) {
            return ApiResult.ok(0);
        }
        // A record is written for each commit that gets this far; the UserTask is created or
        // advanced only if that save returned an entity.
        UserTaskRecord userTaskRecord = saveTaskRecord(task, uid, opContent,channel);
        if (Objects.nonNull(userTaskRecord)) {
            fillUserTask(uid, task, userTask, channel);
        }
        // The task's award is returned on each commit that gets this far, whether or not this
        // commit finished the task.
        return ApiResult.ok(task.getAward());
    }

    @Override
    public ApiResult<Long> userUnfinishedCount(String uid) {
        long count = taskRepository.countByStatusAndOs(BaseStatusEnum.NORMAL,OSTypeEnum.XIAO_AI);
        long finishedCount = userTaskRepository.countByCompleteDateAndUidAndStatusAndOs(TimeUtil.getDateStr(), uid, UserTaskStatusEnum.FINISHED, OSTypeEnum.XIAO_AI);
        // Active XIAO_AI tasks minus XIAO_AI tasks finished today. For example, 5 tasks with 2
        // finished gives 3.
        long unfinishedCount = count - finishedCount;
        return ApiResult.ok(unfinishedCount);
    }

    private void fillUserTask(String uid, Task task, UserTask userTask, String channel) {
        // The first commit of the day creates the row with completeAmount 1; each later commit
        // adds one to the stored amount.
        if (Objects.isNull(userTask)) {
            userTask = new UserTask();
            userTask.setUid(uid);
            userTask.setJoinType(task.getJoinType());
            userTask.setCompleteAmount(1);
            userTask.setTaskId(task.getId());
            userTask.setTaskType(task.getType());
            userTask.setChannel(channel);
            userTask.setCompleteDate(TimeUtil.getDateStr());
        } else {
            userTask.setCompleteAmount(userTask.getCompleteAmount() + 1);
        }

        // FINISHED is set only on exact equality with joinAmount. For joinAmount 3 the third
        // commit of the day sets it, and commitTask then returns 0 for later commits.
        if (task.getJoinAmount().intValue() == userTask.getCompleteAmount().intValue()) {
            userTask.setStatus(UserTaskStatusEnum.FINISHED);
        }
        userTask = userTaskRepository.save(userTask);
        // Points are posted on every saved commit of a non-GROUP task, not only when it finishes:
        // with joinAmount 3 and award 10, three commits post 10 each. GROUP tasks post nothing
        // here.
        if (Objects.nonNull(userTask) && !TaskTargetTypeEnum.GROUP.equals(task.getTargetType())) {
            operationIntegral(userTask.getUid(), userTask.getId(), task.getAward(),Constants.INTEGRAL_OP_TYPE_SYSTEM_TASK);
        }
    }

    @Override
    public ApiResult operationIntegral(String uid, Long opId, int award,int opType ) {
        // Request body for the integral service: an income of award points for uid, with opId as
        // opContent and a fixed bizCode.
        Map params = new HashMap();
        params.put("uid", uid);
        params.put("type", Constants.INTEGRAL_TYPE_INCOME);
        params.put("opType", opType);
        params.put("opContent", opId);
        params.put("amount", award);
        params.put("bizCode", Constants.BIZ_CODE);

        // Posted synchronously; IaasRequestUtils turns the response into the returned ApiResult,
        // which is also logged as JSON.
        ResponseEntity<ApiResult> responseEntity = restTemplate.postForEntity(addIntegralUrl, new HttpEntity(params), ApiResult.class);
        ApiResult iaasResult = IaasRequestUtils.checkIaasResult(responseEntity);
        log.info("task add integral result : {}", JSON.toJSONString(iaasResult));
        return iaasResult;
    }

    private UserTaskRecord saveTaskRecord(Task task, String uid, String opContent, String channel) {
        // Each commit that reaches this point leaves one FINISHED record. It copies the task's
        // award, type, join type and target type, adds the caller's content and channel, and is
        // stamped with today's date.
        UserTaskRecord userTaskRecord = new UserTaskRecord();
        userTaskRecord.setUid(uid);
        userTaskRecord.setTaskId(task.getId());
        userTaskRecord.setAward(task.getAward());
        userTaskRecord.setCompleteDate(TimeUtil.getDateStr());
        userTaskRecord.setJoinType(task.getJoinType());
        userTaskRecord.setTaskType(task.getType());
        userTaskRecord.setTaskTargetType(task.getTargetType());
        userTaskRecord.setTargetContent(opContent);
        userTaskRecord.setChannel(channel);
        userTaskRecord.setStatus(UserTaskStatusEnum.FINISHED);
        userTaskRecord = userTaskRecordRepository.save(userTaskRecord);
        return userTaskRecord;
    }
}
