package cn.gallatec.reader.base.util;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis lock whose value is its expiry time in epoch milliseconds: a held lock whose time has
 * passed may be taken over.
 */
@Component
public class CommonRedisHelper {

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    public boolean lock(String key, String value) {
        if (Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value))) {
            return true;
        }
        String current = redisTemplate.opsForValue().get(key);
        if (StringUtils.isNotBlank(current) && Long.parseLong(current) < System.currentTimeMillis()) {
            String old = redisTemplate.opsForValue().getAndSet(key, value);
            return current.equals(old);
        }
        return false;
    }
}
