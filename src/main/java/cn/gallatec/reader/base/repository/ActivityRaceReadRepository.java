package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityRaceRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 活动赛事表
 */
public interface ActivityRaceReadRepository extends BasicRepository<ActivityRaceRead> {

    /**
     * 获取单个活动下的所有赛事
     * @param activityId
     * @param status
     * @return
     */
    List<ActivityRaceRead> findByActivityIdAndStatusOrderBySortAsc(Long activityId, BaseStatusEnum status);

}
