/*
 * Repository for ExcellentRead entities, extending the shared base with one status-filtered query.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ExcellentRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 优秀案例repository
 */
public interface ExcellentReadRepository extends BasicRepository<ExcellentRead>{
    /**
     * Returns only rows with this status, ordered by sort ascending.
     */
    List<ExcellentRead> findByStatusOrderBySortAsc(BaseStatusEnum status);
}
