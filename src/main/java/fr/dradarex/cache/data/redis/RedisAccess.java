package fr.dradarex.cache.data.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisAccess {

    private static JedisPool pool;

    public RedisAccess(JedisPool pool) {
        // Like MySQL, the pool is built by the caller; the last one handed in is used.
        RedisAccess.pool = pool;
    }

    public static Jedis get() {
        return pool.getResource();
    }

}
