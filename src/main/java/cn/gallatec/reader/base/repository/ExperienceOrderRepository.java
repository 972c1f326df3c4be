package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ExperienceOrder;
import cn.gallatec.reader.common.data.BasicRepository;

/**
 * 积分账户流水表
 */
public interface ExperienceOrderRepository extends BasicRepository<ExperienceOrder> {

}
