/*
 * Declares a single lookup that returns a raw ApiResult for a uid.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.common.result.ApiResult;

public interface AuthService {
    ApiResult getAuth(String uid);
}
