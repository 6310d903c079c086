/*
 * Each test builds a DefaultInitializer aimed at version 2 with scripts from testscripts. It is
 * given properties whose main URL points where no server should answer and whose service URL
 * points at an in-memory database. With useServiceName false the initializer must fail with "Can't
 * create connection". With true it must connect through the service URL and leave that database at
 * version 2.
 */
package hr.taltalix.updater;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Connection choice and connection failure of the initializer, on in-memory HSQLDB.
 */
public class DatabaseInitializerTest {

    /**
     * Port 1 on localhost normally has no listener, so the connection attempt fails quickly.
     */
    private static final String UNREACHABLE_URL = "jdbc:hsqldb:hsql://localhost:1/none";
    private static final String SERVICE_URL = "jdbc:hsqldb:mem:service";

    @Test
    public void unreachableDatabaseEndsInConnectionError() {
        try {
            initializer().initDatabase(properties(false));
            // Assert.fail throws an AssertionError, which is not an Exception, so the catch below
            // does not swallow it.
            Assert.fail("no exception");
        } catch (Exception e) {
            Assert.assertEquals("Can't create connection", e.getMessage());
        }
    }

    @Test
    public void connectsWithServiceUrlWhenUseServiceName() throws Exception {
        initializer().initDatabase(properties(true));
        Connection connection = DriverManager.getConnection(SERVICE_URL, "sa", "");
        Assert.assertEquals(2, UpdaterFactory.build().getDBaseVersion(connection, "PARAMETAR"));
        // Ends the in-memory database so its tables do not carry over to other tests in the same
        // JVM.
        connection.createStatement().execute("SHUTDOWN");
    }

    private DatabaseInitializer initializer() {
        DefaultDatabaseVersionProvider versionProvider = new DefaultDatabaseVersionProvider();
        versionProvider.setVersion(2);
        DatabaseInitializer initializer = new DefaultInitializer();
        initializer.setDatabaseVersionProvider(versionProvider);
        initializer.setUpdateScriptsLocation("testscripts");
        return initializer;
    }

    private Properties properties(boolean useServiceName) {
        Properties properties = new Properties();
        properties.setProperty("hibernate.connection.driver_class", Updater.HYPERSONIC);
        properties.setProperty("hibernate.connection.url", UNREACHABLE_URL);
        properties.setProperty("hibernate.connection.service.url", SERVICE_URL);
        properties.setProperty("hibernate.connection.useServiceName", String.valueOf(useServiceName));
        properties.setProperty("hibernate.connection.username", "sa");
        properties.setProperty("hibernate.connection.password", "");
        return properties;
    }
}
