package cn.gallatec.reader.base.service;

import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiResult;

/**
 * Recommended audio for a grade; a null grade is rejected.
 */
public interface ActivityReadService {

    /**
     * 推荐音频
     *
     * @param grade grade
     * @return ApiResult
     */
    ApiResult recommendRead(GradeEnum grade);
}
