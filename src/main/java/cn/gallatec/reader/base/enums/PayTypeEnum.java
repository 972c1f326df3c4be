package cn.gallatec.reader.base.enums;

/**
 * 商品付费类型 (Product.payType), stored by ordinal in column pay_type:
 * MONTH = 0, YEAR = 1. Callers compare {@code name()} with "MONTH" / "YEAR", so keep the names.
 */
public enum PayTypeEnum {
    /**
     * 包月
     */
    MONTH,
    /**
     * 包年
     */
    YEAR
}
