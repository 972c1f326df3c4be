/*
 * Declares the save operation for activity event records, returning an API result.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.ActivityEvent;
import cn.gallatec.reader.common.result.ApiResult;

public interface ActivityEventService {


    ApiResult save(ActivityEvent activityEvent);

}
