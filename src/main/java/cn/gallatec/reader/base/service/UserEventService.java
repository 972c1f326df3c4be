/*
 * Declares saving and updating UserEvent records, with saveEvent as a second save entry point; all
 * return raw ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.UserEvent;
import cn.gallatec.reader.common.result.ApiResult;

public interface UserEventService {

    ApiResult saveUserEvent(UserEvent userEvent);

    ApiResult updateUserEvent(UserEvent userEvent);

    ApiResult saveEvent(UserEvent userEvent);
}
