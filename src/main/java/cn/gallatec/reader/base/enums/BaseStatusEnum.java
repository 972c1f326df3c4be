package cn.gallatec.reader.base.enums;

/**
 * 通用记录状态，按序号(ordinal)存库：NORMAL=0, DEL=1, DISABLE=2, CHECK=3, RECONFIRM=4。
 * Native SQL treats status '0' as a live row, so the order must not change.
 */
public enum BaseStatusEnum {
    /** 正常 */
    NORMAL,
    /** 已删除 */
    DEL,
    /** 禁用；消息中表示已读 */
    DISABLE,
    /** 待审核 */
    CHECK,
    /** 待复核 */
    RECONFIRM
}
