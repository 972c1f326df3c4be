package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityAdvertRead;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 活动广告表
 */
public interface ActivityAdvertReadRepository extends BasicRepository<ActivityAdvertRead> {
    /**
     * 根据activityIdList查询广告
     *
     * @param activityIdList
     * @return
     */
    List<ActivityAdvertRead> findByActivityIdIn(List<Long> activityIdList);

    /**
     * 根据activityId查询广告
     *
     * @param activityId
     * @return
     */
    List<ActivityAdvertRead> findByActivityId(Long activityId);

    /**
     * 根据readId取活动表信息
     * @param userReadIdList
     * @return
     */
    List<ActivityAdvertRead> findByUserReadIdIn(List<Long> userReadIdList);

    /**
     * 根据readId查询单个活动
     * @param userReadId
     * @return
     */
    ActivityAdvertRead findByUserReadId(Long userReadId);
}
