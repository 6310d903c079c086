/*
 * Each test opens a fresh in-memory H2 connection with auto-commit off and a factory reading
 * scripts from the failing-scripts resource folder. Which executor the factory creates depends on
 * whether plugin packages are set. With them it builds a CompositeUpdateExecutor, whose run must
 * create X_PLUGIN_SCRIPT and keep the script's failing INSERT among its errors. Without them it
 * builds a plain DbaseExecutor.
 */
package hr.taltalix.updater;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.scannotation.ClasspathUrlFinder;

/**
 * The test class base holds DummyPlugin2 as its only plugin.
 */
public class DefaultUpdateExecutorFactoryTest {

    private Connection connection;
    private DefaultUpdateExecutorFactory factory;

    @Before
    public void setUp() throws SQLException {
        connection = DriverManager.getConnection("jdbc:h2:mem:plugins");
        connection.setAutoCommit(false);
        factory = new DefaultUpdateExecutorFactory();
        // getResource returns null if failing-scripts is not on the test classpath.
        factory.setUpdateScriptsURL(DefaultUpdateExecutorFactoryTest.class.getClassLoader().getResource("failing-scripts"));
    }

    @After
    public void close() throws SQLException {
        connection.close();
    }

    @Test
    public void runsScriptsThenPluginsAndKeepsScriptErrors() throws Exception {
        // findClassBase returns the classpath root that holds this test class, so plugin scanning
        // covers the compiled test classes.
        factory.setPluginPackages(ClasspathUrlFinder.findClassBase(getClass()));
        UpdateExecutor executor = factory.create(connection);
        Assert.assertTrue(executor instanceof CompositeUpdateExecutor);

        executor.setBaseVersion(0);
        executor.setApplicationVersion(1);
        executor.update();

        connection.createStatement().executeQuery("SELECT * FROM X_PLUGIN_SCRIPT");
        // The failed INSERT is recorded in getErrors rather than thrown, and the table query above
        // shows later work still ran; the error text doubles as the failure message.
        Assert.assertTrue(executor.getErrors(), executor.getErrors().contains("INSERT INTO X_NO_SUCH_TABLE"));
    }

    @Test
    public void createsPlainScriptExecutorWithoutPlugins() {
        Assert.assertTrue(factory.create(connection) instanceof DbaseExecutor);
    }
}
