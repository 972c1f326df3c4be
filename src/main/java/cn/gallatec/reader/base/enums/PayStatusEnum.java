package cn.gallatec.reader.base.enums;

/**
 * 支付状态，按序号存库：WAIT=0（未支付，SQL 中 pay_status = 0）, SUCCESS=1。
 */
public enum PayStatusEnum {
    /** 待支付 */
    WAIT,
    /** 支付成功 */
    SUCCESS
}
