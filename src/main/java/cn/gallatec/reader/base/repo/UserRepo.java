/*
 * Wraps the remote user-centre HTTP API through RestTemplate, with every endpoint URL taken from
 * Spring properties. WeChat identities (entryType "2"), user keys ("3") and mobile numbers ("1")
 * are posted to the shared login or register URL, with the channel sent as the "dist" header.
 * Binding a mobile number or a WeChat identity takes two calls: first a login that yields token
 * and uid, then a bind request built from them. Logout and integral balance or bookkeeping calls
 * use uid directly. Every response passes through IaasRequestUtils.checkIaasResult before its data
 * is read, and the private helpers report failure as null.
 */
package cn.gallatec.reader.base.repo;

import cn.gallatec.reader.base.util.Constants;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.IaasRequestUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 用户信息数据仓库
 */
@Service
public class UserRepo {

    private static final Logger log = LoggerFactory.getLogger(UserRepo.class);
    /**
     * Shared by login() and loginByMobile(), so both request shapes must be accepted by the same
     * endpoint.
     */
    @Value("${iaas.ucenter.login.url}")
    private String loginUrl;
    /**
     * Shared by register() and registerByMobile().
     */
    @Value("${iaas.ucenter.register.url}")
    private String registerUrl;
    /**
     * Must contain the literal text "{UID}": bindMobile substitutes it by plain string replacement
     * rather than RestTemplate URI variables.
     */
    @Value("${iaas.ucenter.bind.mobile.url}")
    private String bindMobileUrl;
    /**
     * Expanded by RestTemplate with uid as its first URI template variable.
     */
    @Value("${iaas.ucenter.bind.wechart.url}")
    private String wechartBindUrl;
    /**
     * Also expanded with uid as the first URI variable; the logout body itself is empty.
     */
    @Value("${iaas.user.logout.url}")
    private String logoutUrl;
    /**
     * Fetched with GET, with uid as the only URI variable.
     */
    @Value("${iaas.find.user.integral.url}")
    private String findIntegralUrl;
    /**
     * Posted to without any custom headers, unlike the login and bind calls.
     */
    @Value("${iaas.operation.user.integral.url}")
    private String operationIntegralUrl;
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 根据openid 和unionId 登录用户中心
     * @param openId
     * @param unionId
     * @return
     */
    public Map<String, String> wxLogin(String channel, String openId, String unionId) {
        // Puts openId in "entry" and unionId in "wechatUnionId"; returns the first user map from
        // the login response, or null.
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, openId, unionId, "2");
        return login(httpEntity);
    }

    /**
     * Uses the user key as entry with no union id; null when login fails or returns no user.
     */
    public Map<String, String> userKeyLogin(String channel, String userKey) {
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, userKey, null, "3");
        return login(httpEntity);
    }

    /**
     * 根据openid 和unionId 注册用户中心
     * @param openId
     * @param unionId
     * @return
     */
    public Map<String, String> wxRegister(String channel, String openId, String unionId) {
        // Sends the same body as wxLogin but to registerUrl; register() expects a single map
        // rather than a list in the response.
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, openId,unionId, "2");
        return register(httpEntity);
    }

    /**
     * Register counterpart of userKeyLogin, with the same body shape.
     */
    public Map<String, String> userKeyRegister(String channel, String userKey) {
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, userKey, null, "3");
        return register(httpEntity);
    }

    /**
     * Logs in first because the bind call needs the session token in its body and the uid in its
     * URL.
     */
    public Map<String, String> bindMobile(String channel, String openId, String unionId, String mobileNo) {
        HttpEntity<String> httpEntity= fillLoginOrRegisterHttpEntity(channel, openId, unionId, "2");
        Map<String,String> userInfo = login(httpEntity);
        // CollectionUtils.isEmpty treats both null and an empty map as a failed login, so the bind
        // is never attempted without a user.
        if(CollectionUtils.isEmpty(userInfo)) {
            return null;
        }
        String token = userInfo.get("token");
        String uid = userInfo.get("uid");
        // Returns the bind response data, which may itself be null if the bind step fails.
        HttpEntity<String> bindHttpEntity = fillBindMobileHttpEntity(token, mobileNo);
        return bindMobile(bindHttpEntity, uid);

    }

    /**
     * The mobile number travels under the generic key "text"; only a requestId header is set, with
     * no dist.
     */
    private HttpEntity<String> fillBindMobileHttpEntity(String token,String mobileNo) {
        //获取入参
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", token);
        param.put("text", mobileNo);
        //构造httpHeaders
        HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                // A new random UUID per call, so repeated binds never share a requestId.
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        return httpEntity;
    }

    private Map<String, String> bindMobile(HttpEntity<String> httpEntity, String uid) {
        // uid must be non-null here, because String.replace rejects a null replacement.
        String url = bindMobileUrl.replace("{UID}", uid);
        //调用Iaas请求
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(url, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("bindMobileUrl request param : {} ;result : {}", httpEntity.getBody(), JSON.toJSONString(apiResult));
        // Bind responses carry a single map as data, not a list as login does.
        Map<String, String> data = (Map<String, String>) apiResult.getData();
        // Data is returned only when the success flag is set; a successful call with no data still
        // yields null.
        if(apiResult.getSuccess() && Objects.nonNull(data)) {
            return data;
        }
        return null;
    }

    /**
     * Login data is a list of user maps, and only the first is used.
     */
    private Map<String, String> login(HttpEntity<String> httpEntity) {
        //调用Iaas请求
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(loginUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("loginUrl request param : {} ;result : {}", httpEntity.getBody(), JSON.toJSONString(apiResult));
        List<Map<String, String>> data = (ArrayList<Map<String, String>>) apiResult.getData();
        // Example: success with [{uid:a, token:t}, {uid:b}] returns the map for a; success with []
        // or a failure flag returns null.
        if(apiResult.getSuccess() && Objects.nonNull(data) && !data.isEmpty()) {
            return data.get(0);
        }
        return null;
    }

    /**
     * The channel argument becomes the dist header; unionId is stored even when null, so the body
     * always has a wechatUnionId key.
     */
    private HttpEntity<String> fillLoginOrRegisterHttpEntity(String dist, String entry, String unionId, String entryType) {
        //获取入参
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("entry", entry);
        param.put("entryType", entryType);
        param.put("wechatUnionId", unionId);
        //构造httpHeaders
        HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                put("dist", dist);
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        return httpEntity;
    }

    private Map<String, String> register(HttpEntity<String> httpEntity) {
        //调用Iaas注册
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(registerUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        // The message says openId but logs the whole request body.
        log.info("register request openId : {} ;result : {}", httpEntity.getBody(), JSON.toJSONString(apiResult));
        if (!Objects.isNull(apiResult) && apiResult.getSuccess()) {
            Map<String, String> userInfo = (Map<String, String>) apiResult.getData();
            // An empty data map is folded into null, so callers need only a null check.
            if(CollectionUtils.isEmpty(userInfo)) {
                return null;
            }
            return userInfo;
        }
        return null;
    }

    /**
     * Mobile registration with entryType "1" and the channel as dist; the checked ApiResult is
     * returned as is for the caller to inspect.
     */
    public ApiResult registerByMobile( String mobile,  String channelCode) {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("requestId", UUID.randomUUID().toString());
        headMap.put("dist", channelCode);
        //构造httpHeaders
        HttpHeaders httpHeaders = IaasRequestUtils.map2HttpHeaders(headMap);
        //封装请求中的参数为Map参数
        Map<String, String> param = new HashMap<>();
        param.put("entry", mobile);
        param.put("entryType", "1");
        HttpEntity<String> httpEntity = new HttpEntity(param, httpHeaders);
        log.info("param:{}", JSON.toJSONString(param));
        log.info("httpHeaders:{}", JSON.toJSONString(httpHeaders));
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(registerUrl, httpEntity, ApiResult.class);
        return  IaasRequestUtils.checkIaasResult(requestResult);
    }

    /**
     * No dist header is sent here, and ckpasswd is the string "false", not a boolean.
     */
    public ApiResult loginByMobile( String mobile) {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("requestId", UUID.randomUUID().toString());
        //构造httpHeaders
        HttpHeaders httpHeaders = IaasRequestUtils.map2HttpHeaders(headMap);
        //封装请求中的参数为Map参数
        Map<String, String> param = new HashMap<>();
        param.put("entry", mobile);
        param.put("entryType", "1");
        param.put("ckpasswd", "false");
        //手机号类型登录
        HttpEntity<String> httpEntity = new HttpEntity(param, httpHeaders);
        log.info("param:{}", JSON.toJSONString(param));
        log.info("httpHeaders:{}", JSON.toJSONString(httpHeaders));
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(loginUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        List<Map<String, String>> userInfo = (ArrayList<Map<String, String>>) apiResult.getData();
        // Three outcomes: a non-empty first user map gives ok(userMap); success whose first map is
        // empty gives NO_MOBILE; failure or an empty or missing list gives OPERATION_FAIL.
        if (apiResult.getSuccess() && Objects.nonNull(userInfo) && !userInfo.isEmpty()) {
            Map<String, String> userMap = userInfo.get(0);
            if (CollectionUtils.isEmpty(userMap)) {
                return ApiResult.error(ApiCode.NO_MOBILE);
            }
            return ApiResult.ok(userMap);
        }
        return  ApiResult.error(ApiCode.OPERATION_FAIL);
    }

    /**
     * Logs in with extOpenId as a user key (entryType "3") under the fixed dist "2016", then binds
     * openId and unionId to the uid found.
     */
    public Map<String, String> wechartBind(String extOpenId, String openId, String unionId) {
        HttpEntity<String> httpEntity= fillLoginOrRegisterHttpEntity("2016", extOpenId, null, "3");
        Map<String,String> userInfo = login(httpEntity);
        if(CollectionUtils.isEmpty(userInfo)) {
            return null;
        }
        String token = userInfo.get("token");
        String uid = userInfo.get("uid");
        HttpEntity<String> bindHttpEntity = fillBindWechartHttpEntity(token, openId, unionId);
        return bindWechart(bindHttpEntity, uid);
    }

    /**
     * uid is filled into wechartBindUrl by RestTemplate URI expansion, not by string replacement
     * as in bindMobile.
     */
    private Map<String, String> bindWechart(HttpEntity<String> httpEntity, String uid) {
        //调用Iaas请求
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(wechartBindUrl, httpEntity, ApiResult.class, uid);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("wechartBindUrl request param : {} ;result : {}", httpEntity.getBody(), JSON.toJSONString(apiResult));
        Map<String, String> data = (Map<String, String>) apiResult.getData();
        if(apiResult.getSuccess() && Objects.nonNull(data)) {
            return data;
        }
        return null;
    }

    /**
     * openId goes under "text" and unionId under "wechatUnionId", together with the login token.
     */
    private HttpEntity<String> fillBindWechartHttpEntity(String token, String openId, String unionId) {
        //获取入参
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", token);
        param.put("text", openId);
        param.put("wechatUnionId", unionId);
        //构造httpHeaders
        HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        return httpEntity;
    }

    /**
     * 登出
     * @param uid
     * @return ApiResult
     */
    public ApiResult logoutByUid(String uid) {
        // Any exception while building or sending the request is logged and turned into
        // OPERATION_FAIL instead of propagating.
        try {
            // The body is deliberately empty; the user is identified only through the uid in the
            // URL.
            Map param = new HashMap();
            //构造httpHeaders
            HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
                {
                    put("requestId", UUID.randomUUID().toString());
                }
            }));
            //调用Iaas请求
            ResponseEntity<ApiResult> requestResult = restTemplate.exchange(logoutUrl, HttpMethod.POST, httpEntity, ApiResult.class, uid);
            ApiResult parseResult = IaasRequestUtils.checkIaasResult(requestResult);
            log.info("请求基础平台 ： uid : {} , result : {}", JSON.toJSONString(uid), JSON.toJSONString(parseResult));
            return parseResult;
        } catch (Exception e) {
            // Only the exception message is logged, without a stack trace.
            log.error("logout user is error : {}", e.getMessage());
        }
        return ApiResult.error(ApiCode.OPERATION_FAIL);
    }

    /**
     * 积分余额，查询失败时为 0
     * @param uid
     * @return Integer
     */
    public Integer findIaasIntegral(String uid) {
        // No custom headers are sent on this GET.
        ResponseEntity<ApiResult> requestResult = restTemplate.getForEntity(findIntegralUrl, ApiResult.class, uid);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("find integral uid : {} ; result : {}", uid, JSON.toJSONString(apiResult));
        Map<String, Object> data = (Map<String, Object>) apiResult.getData();
        // Reading balance through Number accepts any numeric type the JSON parser produced;
        // example: balance 150 returns 150, while a failure, empty data or missing balance returns
        // 0, which callers cannot tell apart from a real zero.
        if (apiResult.getSuccess() && !CollectionUtils.isEmpty(data) && data.get("balance") != null) {
            return ((Number) data.get("balance")).intValue();
        }
        return 0;
    }

    /**
     * 积分收支
     * @param uid
     * @param type 0：收入；1：支出
     * @param opType 积分操作类型
     * @param opContent 操作内容，如订单号
     * @param amount 积分数
     * @return ApiResult
     */
    public ApiResult operationIntegral(String uid, int type, int opType, String opContent, Integer amount) {
        // type and opType are boxed into the map, and bizCode always comes from
        // Constants.BIZ_CODE.
        Map<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("type", type);
        param.put("opType", opType);
        param.put("opContent", opContent);
        param.put("amount", amount);
        param.put("bizCode", Constants.BIZ_CODE);
        // A body-only HttpEntity, so no requestId or dist header is sent.
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(operationIntegralUrl, new HttpEntity(param), ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("operation integral param : {} ; result : {}", JSON.toJSONString(param), JSON.toJSONString(apiResult));
        // The checked result is returned unchanged, leaving the success decision to the caller.
        return apiResult;
    }
}
