package cn.gallatec.reader.base.enums;

/**
 * 任务目标类型，按序号存库；name() is also part of Redis keys.
 */
public enum TaskTargetTypeEnum {
    /** 点评作品（发帖） */
    COMMENT,
    /** 成团 */
    GROUP,
    /** 点赞 */
    LIKE,
    /** 朗读 */
    READ,
    /** 作品被分享观看 */
    READ_SHARE,
    /** 回复 */
    REPLY
}
