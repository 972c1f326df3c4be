/*
 * Declares saving play logs and reading them back by uid, with or without a readId, plus a study
 * time total returned as an Integer.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.PlayLog;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface PlayLogService {
    /**
     * Has the same parameters and result type as getPlayLogByUid below; the two are distinct
     * methods.
     */
    ApiResult<List<PlayLog>> getAllLogByUid(String uid, String readId);

    ApiResult saveLog(PlayLog playLog);

    ApiResult<List<PlayLog>> getPlayLogByUid(String uid, String readId);

    ApiResult<List<PlayLog>> getAllPlayLogByUid(String uid);

    ApiResult<Integer> getStudyTime(String uid);
}
