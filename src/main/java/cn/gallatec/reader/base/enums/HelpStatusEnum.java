package cn.gallatec.reader.base.enums;

/**
 * 助力状态，按序号存库：UNDERWAY=0, FINISHED=1。
 */
public enum HelpStatusEnum {
    /** 进行中，计入下一次奖励 */
    UNDERWAY,
    /** 已兑换奖励 */
    FINISHED
}
