package cn.gallatec.reader.base.enums;

/**
 * 置顶状态，按序号存库：NOT_TOP=0（默认）, TOP=1。
 */
public enum TopStatusEnum {
    /** 未置顶 */
    NOT_TOP,
    /** 置顶 */
    TOP
}
