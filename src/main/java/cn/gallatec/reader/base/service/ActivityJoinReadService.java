package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.ActivityJoinRead;
import cn.gallatec.reader.common.result.ApiResult;

/**
 * Saves and updates activity audio entries; a null argument gets a parameter error.
 */
public interface ActivityJoinReadService {

    /**
     * 活动音频保存
     *
     * @param activityJoinRead activityJoinRead
     * @return ApiResult
     */
    ApiResult save(ActivityJoinRead activityJoinRead);

    /**
     * 活动音频更新
     *
     * @param activityJoinRead activityJoinRead
     * @return ApiResult
     */
    ApiResult update(ActivityJoinRead activityJoinRead);



}
