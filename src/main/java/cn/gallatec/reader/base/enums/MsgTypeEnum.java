package cn.gallatec.reader.base.enums;

/**
 * 消息类型，按序号存库：MESSAGE=0, SYSTEM=1, WEEKLY_REPORT=2, ANNUNCIATE=3。
 * Native SQL depends on the order: the CMS list takes {@code type != '0'} (everything except the
 * automatic interaction notices) and the announcement is {@code type = 3}.
 */
public enum MsgTypeEnum {
    /** 互动通知，由程序自动生成（不在后台消息列表中） */
    MESSAGE,
    /** 系统消息，由后台发送给用户 */
    SYSTEM,
    /** 学习周报 */
    WEEKLY_REPORT,
    /** 运营公告，对所有用户只存一条 */
    ANNUNCIATE
}
