package cn.gallatec.reader.base.service;

import cn.gallatec.reader.common.result.ApiResult;

/**
 * Points a user earned from tasks today.
 */
public interface UserReadRecordService {

    ApiResult<Long> getSumByToday(String uid);
}
