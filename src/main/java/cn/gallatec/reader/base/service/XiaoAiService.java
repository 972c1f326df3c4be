/*
 * Declares content checks for a user read id, audio checks for an assessment id, and handling of a
 * sync notification request.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.vo.XiaoAiSyncReq;
import cn.gallatec.reader.common.result.ApiResult;

public interface XiaoAiService {

    ApiResult checkContent(Long userReadId, String content);

    ApiResult checkAudio(Long userReadAssessmentId, String audioUrl);

    ApiResult checkNotify(XiaoAiSyncReq req);
}
