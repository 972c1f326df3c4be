/*
 * Declares report queries returning raw ApiResult. Most take start and end date strings, some take
 * only a start date, and retainCount takes a single date.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.common.result.ApiResult;

public interface ReportService {
    ApiResult newUsersReport(String startDate, String endDate);

    ApiResult uvReport(String startDate, String endDate);

    ApiResult weekUV(String startDate, String endDate);

    ApiResult pvReport(String startDate, String endDate);

    ApiResult newRead(String startDate, String endDate);

    ApiResult newPlay(String startDate, String endDate);

    ApiResult newReadShare(String startDate, String endDate);

    ApiResult likeRead(String startDate, String endDate);

    ApiResult shareGroup(String startDate, String endDate);

    ApiResult baseGroup(String startDate, String endDate);

    ApiResult newGroupShare(String startDate, String endDate);

    ApiResult newIncome(String startDate, String endDate);

    ApiResult newReward(String startDate, String endDate);

    ApiResult newPost(String startDate, String endDate);

    /**
     * From here on, the reports receive only a start date and no end date.
     */
    ApiResult mostPlay(String startDate);

    ApiResult likePlay(String startDate);

    ApiResult userRead(String startDate);

    ApiResult example(String startDate);

    /**
     * This is the only report that declares throws Exception, so its callers must catch or
     * propagate a checked exception.
     */
    ApiResult retainCount(String date) throws Exception;

}
