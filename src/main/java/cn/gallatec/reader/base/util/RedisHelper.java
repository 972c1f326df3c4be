/*
 * Redis mutual exclusion by key: lock succeeds only for the first caller to set the key, and
 * unlock deletes it.
 */
package cn.gallatec.reader.base.util;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis lock held until unlock, or at most LOCK_SECONDS.
 */
@Component
public class RedisHelper {

    private static final long LOCK_SECONDS = 60;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    public boolean lock(String key, String value) {
        // Set-if-absent and the expiry go in one atomic command; a null reply counts as not
        // acquired.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value, LOCK_SECONDS, TimeUnit.SECONDS));
    }

    public void unlock(String key) {
        redisTemplate.delete(key);
    }
}
