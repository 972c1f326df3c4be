package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserTask;
import cn.gallatec.reader.base.enums.OSTypeEnum;
import cn.gallatec.reader.base.enums.UserTaskStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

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
     * 统计用户某天处于某状态、属于某平台（os）任务的记录数
     * @param completeDate
     * @param uid
     * @param status
     * @param os
     * @return long
     */
    @Query("SELECT count(ut) FROM UserTask ut, Task t WHERE ut.taskId = t.id AND ut.completeDate = ?1 AND ut.uid = ?2 "
            + "AND ut.status = ?3 AND t.os = ?4")
    long countByCompleteDateAndUidAndStatusAndOs(String completeDate, String uid, UserTaskStatusEnum status, OSTypeEnum os);
}
