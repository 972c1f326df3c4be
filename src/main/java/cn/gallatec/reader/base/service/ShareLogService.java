/*
 * Declares saving a ShareLog, returning a raw ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.ShareLog;
import cn.gallatec.reader.common.result.ApiResult;

public interface ShareLogService {

    ApiResult save(ShareLog shareLog);
}
