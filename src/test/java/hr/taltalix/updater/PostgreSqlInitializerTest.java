/*
 * Runs DefaultInitializer against a live PostgreSQL server whose URL, user and password come from
 * the postgres.test.* system properties or localhost defaults. The initializer gets the PostgreSQL
 * driver name, postgres-init.sql and the testscripts updates up to version 3. The test then reads
 * version 3 from PARAMETAR and queries a table made by a version script. Afterwards the tables and
 * sequence named in dropEverything are removed, so the test can run again on the same database.
 */
package hr.taltalix.updater;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Initializes a real PostgreSQL database, set by system properties with localhost defaults, and
 * drops what it made.
 */
public class PostgreSqlInitializerTest {

    private static final String URL = System.getProperty("postgres.test.url", "jdbc:postgresql://localhost:5432/taltalix");
    private static final String USER = System.getProperty("postgres.test.user", "taltalix");
    private static final String PASSWORD = System.getProperty("postgres.test.password", "taltalix");

    @After
    public void dropEverything() throws SQLException {
        Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
        // IF EXISTS keeps cleanup from failing when the test stopped before these tables were
        // made; PostgreSQL accepts several tables in one DROP TABLE.
        connection.createStatement().execute("DROP TABLE IF EXISTS PARAMETAR, X_SOME_TABLE_VERSION_1, X_SOME_TABLE_VERSION_2");
        // A sequence is a separate object from the tables, so it needs its own DROP to be gone
        // before the next run.
        connection.createStatement().execute("DROP SEQUENCE IF EXISTS HIBERNATE_SEQUENCE");
        connection.close();
    }

    @Test
    public void createsParameterTableAndRunsScripts() throws Exception {
        DefaultDatabaseVersionProvider versionProvider = new DefaultDatabaseVersionProvider();
        versionProvider.setVersion(3);
        DatabaseInitializer initializer = new DefaultInitializer();
        initializer.setDatabaseVersionProvider(versionProvider);
        initializer.setInitLocation("postgres-init.sql");
        initializer.setUpdateScriptsLocation("testscripts");

        Properties properties = new Properties();
        properties.setProperty("hibernate.connection.driver_class", Updater.POSTGRESQL);
        properties.setProperty("hibernate.connection.url", URL);
        properties.setProperty("hibernate.connection.username", USER);
        properties.setProperty("hibernate.connection.password", PASSWORD);
        // initDatabase opens its own connection from these properties; the checks below use a new
        // connection.
        initializer.initDatabase(properties);

        Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
        // The updater is picked by PostgreSQL driver name here, unlike the no-argument build used
        // on HSQLDB and H2.
        Assert.assertEquals(3, UpdaterFactory.build(Updater.POSTGRESQL).getDBaseVersion(connection, "PARAMETAR"));
        connection.createStatement().executeQuery("SELECT DESCRIPTION FROM X_SOME_TABLE_VERSION_2");
        connection.close();
    }
}
