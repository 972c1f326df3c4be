/*
 * Calls a remote membership service over HTTP through the injected RestTemplate, with endpoint
 * URLs taken from configuration: granting membership days, reading one user's membership, and
 * counting members among given uids or in a channel at a moment. Write and count requests go
 * through post, which adds a fresh requestId header and passes the response to
 * IaasRequestUtils.checkIaasResult; count then reduces the result to an int, falling back to 0.
 * Dates are sent as yyyy-MM-dd HH:mm:ss strings built by format.
 */
package cn.gallatec.reader.base.repo;

import cn.gallatec.reader.base.util.Constants;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.IaasRequestUtils;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 会员权益数据仓库 (IaaS memberships of this project's bizCode)
 */
@Service
public class AuthRepo {

    private static final Logger log = LoggerFactory.getLogger(AuthRepo.class);

    /**
     * Days of membership that one grant gives: a month, as the help message promises.
     */
    private static final int GIVE_DAYS = 30;

    @Value("${iaas.auth.save.url}")
    private String saveAuthUrl;
    @Value("${iaas.auth.find.url}")
    private String findAuthUrl;
    @Value("${iaas.auth.user.count.url}")
    private String userCountUrl;
    @Value("${iaas.auth.vip.count.url}")
    private String vipCountUrl;
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 赠送会员
     * @param uid
     * @return ApiResult
     */
    public ApiResult saveAuth(String uid) {
        // Request body for the grant: bizCode, pid and order type from Constants, a fixed title,
        // and GIVE_DAYS as addDays.
        Map<String, Object> param = new HashMap<>();
        param.put("bizCode", Constants.BIZ_CODE);
        param.put("uid", uid);
        param.put("pid", Constants.PROJECT_PID);
        param.put("type", Constants.ORDER_TYPE);
        param.put("title", "助力送会员");
        param.put("addDays", GIVE_DAYS);
        ApiResult apiResult = post(saveAuthUrl, param);
        log.info("save auth uid : {} ; result : {}", uid, JSON.toJSONString(apiResult));
        return apiResult;
    }

    /**
     * 用户的会员权益（uid、bizCode、startTime、endTime），查询失败或没有时为 null
     * @param uid
     * @return Map
     */
    public Map<String, Object> findAuth(String uid) {
        // findAuthUrl is used as a URI template; uid and BIZ_CODE fill its placeholders in that
        // order.
        ResponseEntity<ApiResult> requestResult = restTemplate.getForEntity(findAuthUrl, ApiResult.class, uid, Constants.BIZ_CODE);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("find auth uid : {} ; result : {}", uid, JSON.toJSONString(apiResult));
        // Anything other than a successful Map payload, such as a list or empty data, yields null.
        if (apiResult.getSuccess() && apiResult.getData() instanceof Map) {
            return (Map<String, Object>) apiResult.getData();
        }
        return null;
    }

    /**
     * 指定用户中在某时刻持有会员的人数
     * @param uids
     * @param date
     * @return Integer
     */
    public Integer userBuyCountByBizCode(List<String> uids, Date date) {
        Map<String, Object> param = new HashMap<>();
        param.put("bizCode", Constants.BIZ_CODE);
        param.put("uids", uids);
        param.put("date", format(date));
        // The date goes out as a formatted string, not a timestamp.
        return count(post(userCountUrl, param));
    }

    /**
     * 某渠道在某时刻持有会员的人数
     * @param date
     * @param channel
     * @return Integer
     */
    public Integer vipCountByBizCode(Date date, String channel) {
        Map<String, Object> param = new HashMap<>();
        param.put("bizCode", Constants.BIZ_CODE);
        param.put("date", format(date));
        param.put("channel", channel);
        return count(post(vipCountUrl, param));
    }

    private ApiResult post(String url, Map<String, Object> param) {
        // Each call gets its own random requestId header, so every request carries a distinct id.
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<>(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(url, httpEntity, ApiResult.class);
        return IaasRequestUtils.checkIaasResult(requestResult);
    }

    /**
     * 0 when the IaaS answers no count.
     */
    private Integer count(ApiResult apiResult) {
        // Any Number payload is narrowed with intValue, so a Long 42 becomes 42; a failed call or
        // non-numeric data is logged and counted as 0.
        if (apiResult.getSuccess() && apiResult.getData() instanceof Number) {
            return ((Number) apiResult.getData()).intValue();
        }
        log.info("auth count result : {}", JSON.toJSONString(apiResult));
        return 0;
    }

    private String format(Date date) {
        // A new SimpleDateFormat per call, because that class is not thread-safe and this
        // singleton bean may be called concurrently; it formats in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
