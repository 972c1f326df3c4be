/*
 * Lists the kinds of activity-related actions; each constant carries a display label that both
 * getName and toString return.
 */
package cn.gallatec.reader.base.enums;

/**
 * 活动相关操作
 */
public enum ActivityActionEnum {
    DIALOG("弹框"),
    BANNER("banner"),
    ACTIVITY_PAGE("活动页面"),
    LESSON("范文课程"),
    HOT_STRATEGY("人气攻略"),
    REGULATION("规则");

    String name;

    ActivityActionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
