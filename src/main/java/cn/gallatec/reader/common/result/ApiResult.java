package cn.gallatec.reader.common.result;

import java.io.Serializable;

import lombok.Data;

/**
 * Result of every service call and shape of every IaaS answer: code 200 with success true on
 * success, otherwise the error code and message.
 */
@Data
public class ApiResult<T> implements Serializable {

    public static final int SUCCESS_CODE = 200;

    private Integer code;

    private Boolean success;

    private String msg;

    private T data;

    /**
     * Points awarded by the call, when it completed a task.
     */
    private Integer award;

    public ApiResult() {
    }

    public static ApiResult ok() {
        return ok(null);
    }

    public static ApiResult ok(Object data) {
        ApiResult result = new ApiResult();
        result.setCode(SUCCESS_CODE);
        result.setSuccess(true);
        result.setMsg("success");
        result.setData(data);
        return result;
    }

    public static ApiResult ok(Object data, Integer award) {
        ApiResult result = ok(data);
        result.setAward(award);
        return result;
    }

    public static ApiResult error(ApiCode apiCode) {
        return error(apiCode.getCode(), apiCode.getMessage());
    }

    public static ApiResult error(int code, String msg) {
        ApiResult result = new ApiResult();
        result.setCode(code);
        result.setSuccess(false);
        result.setMsg(msg);
        return result;
    }

    /**
     * False when the answer carried no success flag.
     */
    public Boolean getSuccess() {
        return Boolean.TRUE.equals(success);
    }
}
