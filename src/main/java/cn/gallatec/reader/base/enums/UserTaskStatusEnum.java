package cn.gallatec.reader.base.enums;

/**
 * 用户任务状态，按序号存库：UNFINISHED=0（新建记录的默认值）, FINISHED=1。
 */
public enum UserTaskStatusEnum {
    /** 未完成 */
    UNFINISHED,
    /** 已完成 */
    FINISHED
}
