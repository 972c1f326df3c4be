/*
 * Saves and updates user events through the repository and wraps the results in ApiResult.
 * saveEvent differs from saveUserEvent by stamping the event with TimeUtil's current date string
 * first and by returning the caller's object rather than the repository's return value.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.UserEvent;
import cn.gallatec.reader.base.repository.UserEventRepositoy;
import cn.gallatec.reader.base.service.UserEventService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.common.result.ApiResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserEventServiceImpl implements UserEventService {

    @Autowired
    UserEventRepositoy userEventRepositoy;

    @Override
    public ApiResult saveUserEvent(UserEvent userEvent) {
        return ApiResult.ok(userEventRepositoy.save(userEvent));
    }

    @Override
    public ApiResult updateUserEvent(UserEvent userEvent) {
        return ApiResult.ok(userEventRepositoy.update(userEvent));
    }

    @Override
    public ApiResult saveEvent(UserEvent userEvent) {
        // Replaces any day the caller set, so saved events are grouped by TimeUtil's current date
        // string.
        userEvent.setDay(TimeUtil.getDateStr());
        userEventRepositoy.save(userEvent);
        return ApiResult.ok(userEvent);
    }
}
