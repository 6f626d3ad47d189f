/*
 * Static Redis helpers that place every key under PREFIX, so "user" is stored as "cacheapi/user".
 * Each call borrows its own Jedis from RedisAccess and closes it on return.
 */
package fr.dradarex.cache.data.redis;

import redis.clients.jedis.Jedis;

public class RedisManager {

    public static final String PREFIX = "cacheapi/";

    public static boolean exist(String key) {
        try (Jedis jedis = RedisAccess.get()) {
            boolean b = jedis.exists(PREFIX + key);
            return b;
        }
    }

    public static void set(String key, String value) {
        try (Jedis jedis = RedisAccess.get()) {
            jedis.set(PREFIX + key, value);
        }
    }

    public static void remove(String key) {
        try (Jedis jedis = RedisAccess.get()) {
            jedis.del(PREFIX + key);
        }
    }

    /**
     * Returns null when the prefixed key does not exist.
     */
    public static String get(String key) {
        try (Jedis jedis = RedisAccess.get()) {
            String s = jedis.get(PREFIX + key);
            return s;
        }
    }


}
