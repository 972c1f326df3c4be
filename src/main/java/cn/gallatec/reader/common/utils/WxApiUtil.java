package cn.gallatec.reader.common.utils;

import cn.gallatec.reader.base.util.Constants;

import com.alibaba.fastjson.JSONObject;

/**
 * Reading WeChat API answers.
 */
public class WxApiUtil {

    /**
     * True for an answer without an error code or with error code 0.
     */
    public static boolean isWeixinRequestSuccess(JSONObject response) {
        if (response == null) {
            return false;
        }
        Integer errcode = response.getInteger(Constants.WEIXIN_ERROR_CODE_FIELD);
        return errcode == null || errcode == 0;
    }
}
