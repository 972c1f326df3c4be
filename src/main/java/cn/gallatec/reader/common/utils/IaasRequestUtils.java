package cn.gallatec.reader.common.utils;

import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Builds the headers of IaaS requests and reads their answers.
 */
public class IaasRequestUtils {

    /**
     * JSON headers plus every entry of the map.
     */
    public static HttpHeaders map2HttpHeaders(Map<String, String> headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        headers.forEach((name, value) -> {
            if (value != null) {
                httpHeaders.add(name, value);
            }
        });
        return httpHeaders;
    }

    /**
     * The ApiResult the IaaS answered; UNKNOWN_ERROR when the answer is not 2xx or has no body.
     */
    public static ApiResult checkIaasResult(ResponseEntity<ApiResult> responseEntity) {
        if (responseEntity == null || !responseEntity.getStatusCode().is2xxSuccessful() || responseEntity.getBody() == null) {
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return responseEntity.getBody();
    }
}
