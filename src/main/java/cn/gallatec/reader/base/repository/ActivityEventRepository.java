package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityEvent;
import cn.gallatec.reader.common.data.BasicRepository;

/**
 * 活动事件表
 */
public interface ActivityEventRepository extends BasicRepository<ActivityEvent> {
}
