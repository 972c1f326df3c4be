package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ExperienceTaskRecord;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 积分任务参与表
 */
public interface ExperienceTaskRecordRepository extends BasicRepository<ExperienceTaskRecord> {
    /**
     * 根据uid和天，查询参与记录
     * @param uid
     * @param day
     */
    List<ExperienceTaskRecord> findByUidAndDay(String uid, String day);

    /**
     * 根据uid、天和任务编码，查询参与记录
     * @param uid
     * @param day
     * @param taskId
     */
    List<ExperienceTaskRecord> findByUidAndDayAndTaskId(String uid, String day,Long taskId);
}
