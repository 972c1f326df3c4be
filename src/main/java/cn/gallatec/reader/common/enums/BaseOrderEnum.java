package cn.gallatec.reader.common.enums;

/**
 * Sort direction of one property.
 */
public enum BaseOrderEnum {
    ASC,
    DESC
}
