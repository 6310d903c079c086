/*
 * Base for Oracle integration tests. It opens one shared connection with autocommit off and offers
 * helpers that check, read and drop tables through it.
 */
package hr.taltalix.updater;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleDriver;

public abstract class DbaseTest {

	private static final Logger LOG = Logger.getLogger(DbaseTest.class.getName());
	
	private static final String CONNECTION_STRING = "jdbc:oracle:thin:@db-dev.example:1521:ORCL";
	private static final String USER = "test_user";
	private static final String PASSWD = "CHANGE_ME";
	
	private Connection connection;
	
	/**
	 * The connection is created on first use and reused for the life of the test instance.
	 */
	protected Connection connection() throws SQLException {
		if(connection != null) {
			return connection;
		}
		
		DriverManager.registerDriver(new OracleDriver());
		// The oracle.test.url, oracle.test.user and oracle.test.password system properties
		// override the built-in defaults.
		connection = JdbcConnectionProvider.getConnection(System.getProperty("oracle.test.url", CONNECTION_STRING),
				System.getProperty("oracle.test.user", USER), System.getProperty("oracle.test.password", PASSWD));
		connection.setAutoCommit(false);
		return connection;
	}
	
	protected boolean tableExists(String tableName) throws SQLException {
		// user_tables holds only the current user's tables, with unquoted names in upper case, so
		// the name must match that exact case.
		PreparedStatement statement = connection().prepareStatement("SELECT table_name FROM user_tables WHERE table_name=?");
		statement.setString(1, tableName);
		ResultSet rs = statement.executeQuery();
		boolean exists = rs.next() && tableName.equals(rs.getString(1));
		statement.close();
		return exists;
	}
	
	protected int getVersion(String tableName) throws  SQLException {
		Statement statement = connection().createStatement();
		// Reads the row whose key is 'version', and throws if the table has no such row.
		statement.execute("SELECT value FROM " + tableName + " WHERE key='version'");
		ResultSet rs = statement.getResultSet();
		rs.next();
		int version = Integer.parseInt(rs.getString(1));
		statement.close();
		return version;
	}
	
	/**
	 * Failures, such as the table not existing, are only logged, so cleanup can run on an empty
	 * schema.
	 */
	protected void dropTable(String tableName) throws SQLException {
		try {
			Statement statement = connection().createStatement();
			try {
				statement.execute("DROP TABLE " + tableName + " CASCADE CONSTRAINTS");
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			LOG.log(Level.WARNING, "Drop failed: " + tableName);
		}
	}
	
	 
}
