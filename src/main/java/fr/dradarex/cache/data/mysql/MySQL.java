/*
 * Runs SQL strings against a DBCP2 connection pool, borrowing a pooled connection for each call
 * and closing the connection, statement and result set before returning. The constructor publishes
 * itself as the static instance, so getInstance returns null until one is built, and a later
 * construction replaces it.
 */
package fr.dradarex.cache.data.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.dbcp2.BasicDataSource;

public class MySQL {

    private BasicDataSource connectionPool;

    private static MySQL instance;

    public MySQL(BasicDataSource connectionPool) {
        this.connectionPool = connectionPool;
        MySQL.instance = this;
    }

    public static MySQL getInstance() {
        return instance;
    }

    public Connection getConnection() throws SQLException {
        return connectionPool.getConnection();
    }

    public void createTables() {
        // Backticks are needed because key and value are reserved words in MySQL.
        update("CREATE TABLE IF NOT EXISTS cacheapi ( `key` VARCHAR(4095) NOT NULL , `value` LONGTEXT NOT NULL )");
    }

    /**
     * Any failure is printed and not rethrown, so callers cannot tell whether the statement ran.
     */
    public void update(String qry) {

        try(Connection connection = getConnection()) {
            try (PreparedStatement ps = connection.prepareStatement(qry)) {
                ps.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The function runs while the result set is still open; whatever it returns must not keep
     * using rs, which is closed right after. SQL errors are rethrown as IllegalStateException
     * carrying only the message.
     */
    public Object query(String qry, Function<ResultSet, Object> consumer){

        try (Connection conn = getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(qry)) {
                try (ResultSet rs = ps.executeQuery()) {
                    return consumer.apply(rs);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Same borrow-and-close order as the Function overload, for callers that only read rows for
     * side effects.
     */
    public void query(String qry, Consumer<ResultSet> consumer){

        try (Connection conn = getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(qry)) {
                try (ResultSet rs = ps.executeQuery()) {
                    consumer.accept(rs);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

}
