package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ExperienceTask;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 积分主任务表
 */
public interface ExperienceTaskRepository extends BasicRepository<ExperienceTask> {
    /**
     * 状态有序
     * @param status
     * @return
     */
    List<ExperienceTask> findByStatusOrderBySort(BaseStatusEnum status);
}
