package cn.gallatec.reader.base.enums;

/**
 * 朗读类型，按序号存库（user_read.type, like_log.type, play_log.type, posts.type）：
 * READ=0, EXAMPLE=1, OTHER=2, EXCELLENT=3。
 * Native SQL depends on the order: {@code type = 0} counts plays/likes of users' reads,
 * play_log {@code type = '1'} counts lesson (example) plays, and the CMS list filters on
 * {0, 2} (ordinary) or {3} (excellent).
 */
public enum ReadTypeEnum {
    /** 用户朗读作品 */
    READ,
    /** 范文 */
    EXAMPLE,
    /** 其他作品，后台列表中与普通作品一起显示；本程序不写入 */
    OTHER,
    /** 优秀作品（后台在 READ 与 EXCELLENT 之间切换） */
    EXCELLENT
}
