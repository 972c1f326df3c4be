/*
 * Serializable holder pairing a UserRead example with a list of UserReadVO entries.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.UserRead;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Lombok generates accessors, equals, hashCode and toString.
 */
@Data
public class ExcellentReadVO implements Serializable{
    private UserRead example;
    private List<UserReadVO> userReadList;
}
