package cn.gallatec.reader.common.utils;

import org.springframework.beans.BeanUtils;

/**
 * Copies the readable properties of one bean onto the writable properties of the same name of
 * another.
 */
public class BeanUtil {

    public static void copy(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }
}
