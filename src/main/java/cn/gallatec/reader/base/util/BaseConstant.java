package cn.gallatec.reader.base.util;

public class BaseConstant {

    /**
     * Prefix of the Redis lock key that keeps one device from registering twice at once.
     */
    public static final String ADD_USER_LOCK_KEY = "cn:gallatec:reader:add_user_lock";
}
