package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Task;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.OSTypeEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 任务
 */
public interface TaskRepository extends BasicRepository<Task> {

    /**
     * 获取某端指定状态的任务，按 sort 升序
     * @param status
     * @param os
     * @return List<Task>
     */
    List<Task> findByStatusAndOsOrderBySortAsc(BaseStatusEnum status, OSTypeEnum os);

    /**
     * 获取某目标类型指定状态的任务
     * @param targetType
     * @param status
     * @return List<Task>
     */
    List<Task> findByTargetTypeAndStatus(TaskTargetTypeEnum targetType, BaseStatusEnum status);

    /**
     * 统计某端指定状态的任务数
     * @param status
     * @param os
     * @return long
     */
    long countByStatusAndOs(BaseStatusEnum status, OSTypeEnum os);
}
