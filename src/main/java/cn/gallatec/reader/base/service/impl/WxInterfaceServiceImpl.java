/*
 * Wraps the WeChat HTTP endpoints the app uses, with URLs from configuration whose placeholders
 * are filled in on each call. Each call first obtains the access token through getAccessToken,
 * which serves it from Redis. On a miss it fetches a new token with the appid and secret and
 * caches it for the lifetime the response reports. sendMsg lets token and HTTP failures propagate,
 * while the two content checks catch every exception and fall back to an empty trace id or false.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.service.WxInterfaceService;
import cn.gallatec.reader.base.util.Constants;
import cn.gallatec.reader.base.vo.MessageVO;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.HttpUtils;
import cn.gallatec.reader.common.utils.WxApiUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class WxInterfaceServiceImpl implements WxInterfaceService {
    private final static Logger log = LoggerFactory.getLogger(WxInterfaceServiceImpl.class);
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    /**
     * Redis key that holds the cached access token; its TTL is the expires_in of the response that
     * produced it.
     */
    private static final String WX_ACCESS_TOKEN_SESSION_KEY = "wx.reader.access.token";
    @Value("${wx.gallatec.appid}")
    private String appid;
    @Value("${wx.gallatec.secret}")
    private String secret;
    /**
     * Token endpoint template, in which getAccessTokenRequest replaces {APPID} and {APPSECRET}.
     */
    @Value("${wx.gallatec.accessToken}")
    private String accessTokenUrl;
    /**
     * The send, media-check and text-check templates each contain {ACCESS_TOKEN}, which is
     * replaced with the current token on every call.
     */
    @Value("${wx.gallatec.sendMsg}")
    private String sendMsgUrl;

    @Value("${wx.gallatec.media_check}")
    private String mediaCheckUrl;

    @Value("${wx.gallatec.msg_check}")
    private String msgCheckUrl;

    @Override
    public ApiResult sendMsg(MessageVO messageVO) {
        log.info(JSON.toJSONString(messageVO.getData()));
        String accessToken = getAccessToken();
        String requestUrl = sendMsgUrl.replace("{ACCESS_TOKEN}", accessToken);
        String responseText = HttpUtils.doRequest(requestUrl, "POST", JSON.toJSONString(messageVO));
        System.out.println(responseText);
        // The raw response text is wrapped as a success result whatever errcode it holds.
        return ApiResult.ok(JSON.toJSONString(responseText));
    }


    @Override
    public String getAccessToken() {
        // A blank cached value counts as a miss and triggers a fresh request.
        String accessToken = redisTemplate.opsForValue().get(WX_ACCESS_TOKEN_SESSION_KEY);
        log.info("access token cached : {}", StringUtils.isNotBlank(accessToken));
        if (StringUtils.isNotBlank(accessToken)) {
            return accessToken;
        }
        JSONObject jsonObject = getAccessTokenRequest(appid, secret);
        if (WxApiUtil.isWeixinRequestSuccess(jsonObject)) {
            String newAccessToken = jsonObject.getString("access_token");
            Integer expiresIn = jsonObject.getInteger("expires_in");
            log.info("cache accessToken, expires in : {} ", expiresIn);
            // Expiry follows the response: an expires_in of 7200 keeps the token for 7200 seconds,
            // after which the next call fetches a new one.
            redisTemplate.opsForValue().set(WX_ACCESS_TOKEN_SESSION_KEY, newAccessToken, expiresIn, TimeUnit.SECONDS);
            return newAccessToken;
        }
        // A failed request throws IllegalStateException carrying the response, and nothing is
        // cached in that case.
        throw new IllegalStateException("WeChat access token request failed: " + jsonObject);
    }


    private JSONObject getAccessTokenRequest(String appid, String appsecret) {
        String requestUrl = accessTokenUrl.replace("{APPID}", appid)
                .replace("{APPSECRET}", appsecret);
        String resp = HttpUtils.doRequest(requestUrl, "GET");
        JSONObject jsonObject = JSONObject.parseObject(resp);
        // the response carries the token itself, so only the error code is logged
        log.info("get accessToken errcode : {}", jsonObject == null ? null : jsonObject.get(Constants.WEIXIN_ERROR_CODE_FIELD));
        return jsonObject;
    }

    @Override
    public String audioRiskyCheck(String audioUrl) {
        try {
            String accessToken = getAccessToken();
            String requestUrl = mediaCheckUrl.replace("{ACCESS_TOKEN}", accessToken);
            JSONObject param = new JSONObject();
            param.put("media_url", audioUrl);
            param.put("media_type", "1");
            String responseText = HttpUtils.doRequest(requestUrl, "POST", JSONObject.toJSONString(param));
            JSONObject response = JSONObject.parseObject(responseText);
            log.info("audioRiskyCheck:{}", JSONObject.toJSONString(response));
            // errcode is compared as text, so a numeric 0 and the string "0" both count as
            // success; a missing field raises an exception that the catch turns into an empty
            // result.
            String code = response.get(Constants.WEIXIN_ERROR_CODE_FIELD).toString();
            if (!"0".equals(code)) {
                return "";
            }
            // On success the result is the response's trace_id; callers get an empty string for
            // every failure.
            String trace_id = response.get("trace_id").toString();
            return  trace_id;
        } catch (Exception e) {
            // Token failures from getAccessToken land here too, so they also yield an empty
            // string.
            log.info("音频风险检查异常：{}", e.getMessage());
            return "";
        }
    }

    @Override
    public boolean msgRiskyCheck(String msg) {
        try {
            String accessToken = getAccessToken();
            String requestUrl = msgCheckUrl.replace("{ACCESS_TOKEN}", accessToken);
            JSONObject param = new JSONObject();
            param.put("content", msg);
            String responseText = HttpUtils.doRequest(requestUrl, "POST", JSONObject.toJSONString(param));
            JSONObject response = JSONObject.parseObject(responseText);
            log.info("msgRiskyCheck:{}", JSONObject.toJSONString(response));
            String code = response.get(Constants.WEIXIN_ERROR_CODE_FIELD).toString();
            // Only errcode "0" passes; any other code, a missing field or an exception gives
            // false.
            if (!"0".equals(code)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.info("文字违规内容检查异常：{}", e.getMessage());
            return false;
        }
    }
}
