/*
 * Stand-in for the outside JdbcConnectionProvider, which no registry serves: a small replacement
 * holding only the member this project calls. It opens the connection through DriverManager with
 * auto-commit off, since every caller commits and rolls back itself.
 */
package com.javaunderground.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JdbcConnectionProvider {

    public static Connection getConnection(String url, String user, String password) throws SQLException {
        Connection connection = DriverManager.getConnection(url, user, password);
        connection.setAutoCommit(false);
        return connection;
    }
}
