/*
 * Declares saving one UserReadAssessment, returning a raw ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.UserReadAssessment;
import cn.gallatec.reader.common.result.ApiResult;

public interface UserReadAssessmentService {

    ApiResult save(UserReadAssessment userReadAssessment);

}
