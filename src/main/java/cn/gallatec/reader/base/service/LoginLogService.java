/*
 * Declares saving a login record, counting by a login day string, and signing in a uid, all
 * returning raw ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.LoginLog;
import cn.gallatec.reader.common.result.ApiResult;

public interface LoginLogService {
    ApiResult saveLoginLog(LoginLog loginLog);

    ApiResult countByLoginDay(String loginDay);

    ApiResult signIn(String uid);
}
