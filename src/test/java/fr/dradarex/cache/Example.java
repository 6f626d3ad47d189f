/*
 * Fills a MariaDB table and Redis with the same key-value pairs from the arguments, then reads the
 * table back and prints each row beside the Redis value for its key. main builds the data source
 * and the Redis pool before creating the table and writing, and read is the row handler it passes
 * to MySQL.query.
 */
package fr.dradarex.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

import fr.dradarex.cache.data.mysql.MySQL;
import fr.dradarex.cache.data.redis.RedisAccess;
import fr.dradarex.cache.data.redis.RedisManager;
import redis.clients.jedis.JedisPool;

// Plays the caller: stores each "key value" pair in both stores, then prints them back.
public class Example {

    /**
     * Ordering by the backquoted key column sorts the printed rows, so arguments b 2 a 1 print a
     * before b.
     */
    public static final String ALL = "SELECT * FROM cacheapi ORDER BY `key`";

    public static void main(String[] args) throws SQLException {
        BasicDataSource source = new BasicDataSource();
        source.setUrl("jdbc:mariadb://localhost/test");
        source.setUsername("root");
        MySQL mysql = new MySQL(source);
        // The new instance is dropped; its only effect is storing the pool in RedisAccess's static
        // field.
        new RedisAccess(new JedisPool("localhost", 6379));
        mysql.createTables();
        try (Connection connection = mysql.getConnection();
             PreparedStatement ps = connection.prepareStatement("INSERT INTO cacheapi VALUES (?, ?)")) {
            // Stepping by two pairs each key with the next argument, and an odd trailing argument
            // is skipped, so a 1 b writes only a=1.
            for (int i = 0; i + 1 < args.length; i += 2) {
                ps.setString(1, args[i]);
                ps.setString(2, args[i + 1]);
                ps.executeUpdate();
                RedisManager.set(args[i], args[i + 1]);
            }
        }
        // With no arguments nothing is written and this prints the rows already in the table.
        System.out.print(mysql.query(ALL, Example::read));
    }

    public static String read(ResultSet rs) {
        String rows = "";
        try {
            while (rs.next()) {
                String key = rs.getString("key");
                rows += key + " = " + rs.getString("value") + " (Redis: " + RedisManager.get(key) + ")\n";
            }
        } catch (SQLException e) {
            // Wrapping the checked exception lets read serve as a handler that cannot throw
            // SQLException.
            throw new IllegalStateException(e);
        }
        return rows;
    }

}
