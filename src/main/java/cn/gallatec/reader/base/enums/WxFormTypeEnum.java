package cn.gallatec.reader.base.enums;

/**
 * 小程序 formId 的来源类型，按序号存库。
 */
public enum WxFormTypeEnum {
    /** 签到 */
    SIGN_IN
}
