package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserTask;
import cn.gallatec.reader.base.enums.UserTaskStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 用户每日任务进度（每天每任务一行）
 */
public interface UserTaskRepository extends BasicRepository<UserTask> {

    /**
     * 用户某天的任务进度
     * @param completeDate
     * @param uid
     * @return List<UserTask>
     */
    List<UserTask> findByCompleteDateAndUid(String completeDate, String uid);

    /**
     * 用户某天某任务的进度；无则 null。
     * @param completeDate
     * @param uid
     * @param taskId
     * @return UserTask
     */
    UserTask findByCompleteDateAndUidAndTaskId(String completeDate, String uid, Long taskId);

    /**
     * 统计用户某天处于某状态的任务数
     * @param completeDate
     * @param uid
     * @param status
     * @return long
     */
    long countByCompleteDateAndUidAndStatus(String completeDate, String uid, UserTaskStatusEnum status);
}
