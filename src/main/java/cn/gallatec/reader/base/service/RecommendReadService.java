/*
 * Declares create, update, delete, lookup and paged listing for RecommendRead records, all wrapped
 * in ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.RecommendRead;
import cn.gallatec.reader.base.vo.RecommendReadVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiResult;

public interface RecommendReadService {

    ApiResult<RecommendRead> save(RecommendRead recommendRead);

    ApiResult<RecommendRead> update(RecommendRead recommendRead);

    /**
     * Even delete is typed to return a RecommendRead, not a Boolean.
     */
    ApiResult<RecommendRead> delete(Long id);

    ApiResult<RecommendRead> findById(Long id);

    /**
     * Filters by a RecommendRead example but pages over RecommendReadVO.
     */
    ApiResult<OnePage<RecommendReadVO>> list(RecommendRead recommendRead, Integer pageNum, Integer pageSize);
}
