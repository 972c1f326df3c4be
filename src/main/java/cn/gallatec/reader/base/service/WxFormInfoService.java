/*
 * Declares saving a form id for a user's uid, returning an API result wrapper.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.WxFormInfo;
import cn.gallatec.reader.common.result.ApiResult;

public interface WxFormInfoService {
    /**
     * 保存formid以及用户uid
     * @param wxFormInfo
     * @return
     */
    ApiResult save(WxFormInfo wxFormInfo);

}
