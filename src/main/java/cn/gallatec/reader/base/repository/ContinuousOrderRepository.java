/*
 * Spring Data repository for ContinuousOrder entities; adds nothing to BasicRepository.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ContinuousOrder;
import cn.gallatec.reader.common.data.BasicRepository;

public interface ContinuousOrderRepository extends BasicRepository<ContinuousOrder> {
}
