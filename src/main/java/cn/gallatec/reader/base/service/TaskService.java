package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
import cn.gallatec.reader.base.vo.TaskVO;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;

/**
 * User tasks. operationIntegral takes primitive ints for award and opType, so null cannot be
 * passed.
 */
public interface TaskService {

    ApiResult<List<TaskVO>> myTask(String uid);

    ApiResult<Integer> commitTask(String uid, TaskTargetTypeEnum typeEnum, String opContent, String channel);

    ApiResult<Long> userUnfinishedCount(String uid);

    ApiResult operationIntegral(String uid,Long opId,int award,int opType);
}
