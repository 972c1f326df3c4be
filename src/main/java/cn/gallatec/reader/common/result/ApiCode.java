/*
 * Fixed code-and-message pairs that ApiResult.error(ApiCode) copies into a failed result. Callers
 * and tests compare results against getCode(), so each constant's number should stay stable.
 */
package cn.gallatec.reader.common.result;

/**
 * Error codes answered to the callers of the services, each with its own code and message.
 */
public enum ApiCode {

    /**
     * Codes up to 503 reuse HTTP status numbers; 600 and above are program-specific.
     */
    PARAMETER_ERROR(400, "参数错误"),
    ACCESS_DENIED(403, "无权操作"),
    NOT_FOUND(404, "记录不存在"),
    NOT_RESOURSE(410, "资源不存在"),
    UNKNOWN_ERROR(500, "未知错误"),
    SERVER_ERROR(503, "服务异常"),
    OPERATION_FAIL(600, "操作失败"),
    DATA_ERROR(601, "数据错误"),
    REPEAT_COMMIT_ERROR(602, "请勿重复提交"),
    RECORD_EXIST(603, "记录已存在"),
    NO_UID(701, "用户不存在"),
    NO_MOBILE(702, "用户未绑定手机号"),
    MOBILE_ERROR(703, "手机号格式错误"),
    MOBILE_EXIST(704, "手机号已被绑定");

    private final int code;
    private final String message;

    ApiCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Tests compare a result's code against this value, for example PARAMETER_ERROR for missing
     * arguments.
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
