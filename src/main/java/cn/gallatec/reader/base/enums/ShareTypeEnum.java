package cn.gallatec.reader.base.enums;

/**
 * 分享方式，按序号存库：POST=0（海报）, LINK=1（链接）。
 */
public enum ShareTypeEnum {
    /** 海报 */
    POST,
    /** 链接 */
    LINK
}
