/*
 * Stores a share log entry after stamping it with TimeUtil's current date string, which replaces
 * any day the caller set, then returns the entity the repository gave back.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.ShareLog;
import cn.gallatec.reader.base.repository.ShareLogRepository;
import cn.gallatec.reader.base.service.ShareLogService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.common.result.ApiResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareLogServiceImpl implements ShareLogService {
    @Autowired
    private ShareLogRepository shareLogRepository;

    @Override
    public ApiResult save(ShareLog shareLog) {
        shareLog.setDay(TimeUtil.getDateStr());
        shareLog = shareLogRepository.save(shareLog);
        return ApiResult.ok(shareLog);
    }
}
