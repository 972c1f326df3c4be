/*
 * Sends order requests to a remote service through the injected RestTemplate, with URLs from
 * configuration: creating an order, confirming its payment with a third-party order id, and
 * fetching paid-order counts per product for a period. Each POST carries a fresh random requestId
 * header, and every response goes through IaasRequestUtils.checkIaasResult before use.
 */
package cn.gallatec.reader.base.repo;

import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.IaasRequestUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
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
 * 订单数据仓库 (IaaS orders)
 */
@Service
public class OrderRepo {

    private static final Logger log = LoggerFactory.getLogger(OrderRepo.class);

    @Value("${iaas.order.create.url}")
    private String createUrl;
    @Value("${iaas.order.update.url}")
    private String updateUrl;
    @Value("${iaas.order.count.url}")
    private String countUrl;
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 创建订单，data 中的 id 为订单号
     * @param param 订单参数
     * @param channel 渠道，作为 dist 头
     * @return ApiResult
     */
    public ApiResult create(Map<String, Object> param, String channel) {
        // The channel travels as the dist header, not in the body; the given param map is sent as
        // the body as it is.
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<>(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                put("dist", channel);
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(createUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        // Logs the full request next to the result, so the order id in the result data can be
        // matched to its parameters.
        log.info("create order param : {} ; result : {}", JSON.toJSONString(param), JSON.toJSONString(apiResult));
        return apiResult;
    }

    /**
     * 支付确认：成功表示订单已支付
     * @param orderId
     * @param thirdPartOrderId
     * @return ApiResult
     */
    public ApiResult update(String orderId, String thirdPartOrderId) {
        // Body holds only the two ids; no dist header is sent on payment confirmation.
        Map<String, Object> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("thirdPartOrderId", thirdPartOrderId);
        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<>(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(updateUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("update order id : {} ; result : {}", orderId, JSON.toJSONString(apiResult));
        return apiResult;
    }

    /**
     * 时间段内各商品的已支付订单数，每项含 pid 和 count
     * @param bizCode
     * @param dateStart
     * @param dateEnd
     * @return List
     */
    public List<Map<String, Object>> orderCount(String bizCode, String dateStart, String dateEnd) {
        // countUrl is used as a URI template whose placeholders take bizCode, dateStart and
        // dateEnd in that order.
        ResponseEntity<ApiResult> requestResult = restTemplate.getForEntity(countUrl, ApiResult.class, bizCode, dateStart, dateEnd);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        // On failure or non-list data, the result is logged and an empty list returned instead of
        // null, so the result can be iterated directly.
        if (apiResult.getSuccess() && apiResult.getData() instanceof List) {
            return (List<Map<String, Object>>) apiResult.getData();
        }
        log.info("order count result : {}", JSON.toJSONString(apiResult));
        return new ArrayList<>();
    }
}
