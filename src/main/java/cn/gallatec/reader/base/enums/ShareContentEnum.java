package cn.gallatec.reader.base.enums;

/**
 * 分享内容，按序号存库：GROUP=0（"ByGroup"）, READ=1（"ByRead"）。
 */
public enum ShareContentEnum {
    /** 拼团 */
    GROUP,
    /** 朗读作品 */
    READ
}
