/*
 * Integration tests that run against a local MariaDB and Redis, using Example both to seed data
 * and to render rows. connect runs the example once with no arguments so the table exists, then
 * fetches the instance through MySQL.getInstance for every later call. Before each test the table
 * is emptied and refilled with b=2 and a=1. The tests check update and query on MySQL, and the
 * prefixed keys and pool handling of RedisManager.
 */
package fr.dradarex.cache.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fr.dradarex.cache.Example;
import fr.dradarex.cache.data.mysql.MySQL;
import fr.dradarex.cache.data.redis.RedisAccess;
import fr.dradarex.cache.data.redis.RedisManager;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class DataTest {

    /**
     * What Example.read gives for the seeded rows: sorted by key, each line with the matching
     * Redis value.
     */
    private static final String ROWS = "a = 1 (Redis: 1)\nb = 2 (Redis: 2)\n";

    private static MySQL mysql;

    @BeforeClass
    public static void connect() throws SQLException {
        // No arguments means no inserts, so this call only connects and creates the table.
        Example.main(new String[0]);
        mysql = MySQL.getInstance();
    }

    // Each test starts with a=1 and b=2, stored by the example in MariaDB and Redis.
    @Before
    public void fill() throws SQLException {
        // Clearing first keeps rows left from before the class started, such as an aborted run,
        // out of the first test.
        clear();
        Example.main(new String[] {"b", "2", "a", "1"});
    }

    @After
    public void clear() {
        mysql.update("DELETE FROM cacheapi");
    }

    @Test
    public void createTablesMakesTableThatTakesRows() throws SQLException {
        // After the drop, the next Example.main depends on createTables to rebuild the table
        // before its insert.
        mysql.update("DROP TABLE cacheapi");
        Example.main(new String[] {"a", "1"});
        assertEquals("a = 1 (Redis: 1)\n", mysql.query(Example.ALL, Example::read));
    }

    @Test
    public void updateRunsWriteAndQueryReturnsValueFromAllRows() {
        assertEquals(ROWS, mysql.query(Example.ALL, Example::read));
        mysql.update("DELETE FROM cacheapi");
        assertEquals("", mysql.query(Example.ALL, Example::read));
    }

    @Test
    public void queryHandsEveryRowToConsumer() {
        StringBuilder seen = new StringBuilder();
        // The block lambda returns nothing, so the rows reach the test only through what it
        // appends to seen.
        mysql.query(Example.ALL, rs -> { seen.append(Example.read(rs)); });
        assertEquals(ROWS, seen.toString());
    }

    @Test
    public void badUpdateIsNotThrownAndBadQueryThrows() {
        // The test expects a malformed update to pass without an exception, while the same text
        // through query must raise IllegalStateException.
        mysql.update("NOT SQL");
        try {
            mysql.query("NOT SQL", Example::read);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void redisKeepsKeysUnderPrefix() {
        try (Jedis jedis = RedisAccess.get()) {
            // The raw key carries the cacheapi/ prefix that RedisManager adds to a.
            assertEquals("1", jedis.get("cacheapi/a"));
        }
        assertEquals("1", RedisManager.get("a"));
        assertTrue(RedisManager.exist("a"));
        RedisManager.remove("a");
        assertNull(RedisManager.get("a"));
        assertFalse(RedisManager.exist("a"));
        assertEquals("2", RedisManager.get("b"));
        // A failed command still gives its Jedis back to the pool.
        JedisPool pool = new JedisPool("localhost", 6379);
        // This replaces the static pool, so getNumActive below sees what RedisManager takes from
        // this pool.
        new RedisAccess(pool);
        try {
            // A null value is expected to make the command fail.
            RedisManager.set("a", null);
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals(0, pool.getNumActive());
    }

}
