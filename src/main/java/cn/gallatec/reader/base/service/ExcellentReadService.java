/*
 * Declares one operation returning a list of ExcellentReadVO wrapped in an ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.vo.ExcellentReadVO;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;

/**
 * 优秀案例
 */
public interface ExcellentReadService {
    ApiResult<List<ExcellentReadVO>> list();
}
