/*
 * Saves activity events after stamping each one with the current day string from TimeUtil, and
 * delegates persistence to ActivityEventRepository.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.ActivityEvent;
import cn.gallatec.reader.base.repository.ActivityEventRepository;
import cn.gallatec.reader.base.service.ActivityEventService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.common.result.ApiResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityEventServiceImpl implements ActivityEventService {
    @Autowired
    private ActivityEventRepository activityEventRepository;

    @Override
    public ApiResult save(ActivityEvent activityEvent) {
        // The day is overwritten on every save, so any day the caller set is replaced.
        activityEvent.setDay(TimeUtil.getDateStr());
          activityEventRepository.save(activityEvent);
        // Returns the instance that was passed in, not the repository's return value.
        return ApiResult.ok(activityEvent);
    }

}
