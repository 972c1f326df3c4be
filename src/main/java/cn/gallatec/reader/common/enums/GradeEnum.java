package cn.gallatec.reader.common.enums;

/**
 * School grade of a user, a reading or an example; stored by name.
 */
public enum GradeEnum {
    PRIMARY_FIRST_GRADE,
    PRIMARY_SECOND_GRADE,
    PRIMARY_THIRD_GRADE,
    PRIMARY_FOURTH_GRADE,
    PRIMARY_FIFTH_GRADE,
    PRIMARY_SIXTH_GRADE
}
