/*
 * Persists activity join-read records through ActivityJoinReadRepository. Both save and update
 * reject a null argument with PARAMETER_ERROR; otherwise they pass it to the repository and wrap
 * what the repository returns in a success result.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.ActivityJoinRead;
import cn.gallatec.reader.base.repository.ActivityJoinReadRepository;
import cn.gallatec.reader.base.service.ActivityJoinReadService;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityJoinReadServiceImpl implements ActivityJoinReadService {

    @Autowired
    private ActivityJoinReadRepository activityJoinReadRepository;

    @Override
    public ApiResult save(ActivityJoinRead activityJoinRead) {
        if (Objects.isNull(activityJoinRead)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // The repository's return value replaces the argument, so the response reflects what was
        // persisted rather than the caller's object.
        activityJoinRead = activityJoinReadRepository.save(activityJoinRead);
        return ApiResult.ok(activityJoinRead);
    }

    @Override
    public ApiResult update(ActivityJoinRead activityJoinRead) {
        if (Objects.isNull(activityJoinRead)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // As in save, the result is the record the repository returns.
        activityJoinRead = activityJoinReadRepository.update(activityJoinRead);
        return ApiResult.ok(activityJoinRead);
    }


}
