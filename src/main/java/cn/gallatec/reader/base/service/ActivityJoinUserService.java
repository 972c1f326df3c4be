/*
 * Declares the popularity ranking and a single user's popularity lookup, keyed by uid.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.common.result.ApiResult;

public interface ActivityJoinUserService {
    /**
     * 获取人气值排行
     */
    ApiResult getHotAmountTop(String currentUid);

    /**
     * 获取用户人气值
     */
    ApiResult getUserHotAmount(String uid);
}
