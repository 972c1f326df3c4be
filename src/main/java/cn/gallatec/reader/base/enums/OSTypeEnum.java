package cn.gallatec.reader.base.enums;

/**
 * 终端类型，按序号存库：IOS=0, ANDROID=1, XIAO_AI=2（与 group_purchase_order.os 的 0/1 含义一致）。
 */
public enum OSTypeEnum {
    IOS,
    ANDROID,
    /** 小爱音箱 */
    XIAO_AI
}
