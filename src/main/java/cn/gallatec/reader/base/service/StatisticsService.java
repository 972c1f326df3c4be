/*
 * Declares the statistics computations and views. The scheduler calls readStatistics,
 * exampleStatistics, userStatistics and interactiveStatistics in that order with the previous day
 * and a channel code.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.vo.StatisticsIntegralVO;
import cn.gallatec.reader.base.vo.StatisticsInteractiveVO;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;

public interface StatisticsService {

    /**
     * Called by StatisticsScheduler once per channel, with TimeUtil.getPreDateStr() as statDay.
     */
    ApiResult userStatistics(String statDay, String channelCode);

    ApiResult exampleStatistics(String statDay, String channelCode);

    ApiResult readStatistics(String statDay, String code);

    ApiResult userView(String day, String type, String uid);

    ApiResult exampleView(String day, String type);

    ApiResult readView(String startTime);

    /**
     * Takes two user id strings, uid and uid1, plus a GradeEnum.
     */
    ApiResult exampleList(String statDay, String uid, GradeEnum grade, String uid1);

    ApiResult<List<User>> loginUserList(String statDay, GradeEnum grade);

    ApiResult<List<User>> saveReadList(String day, GradeEnum grade);

    ApiResult<List<StatisticsIntegralVO>> integralList(String day);

    ApiResult interactiveStatistics(String day, String channelCode);

    ApiResult<List<StatisticsInteractiveVO>> interactiveList(String day, String channelCode, GradeEnum gradeEnum);

    /**
     * Returns nothing, so any failure can only surface as an exception.
     */
    void allStatistics(String day);
}
