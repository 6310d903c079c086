/*
 * Each test loads a fresh Spring context from session-factory-context.xml and expects its session
 * factory bean to have already brought an in-memory HSQLDB database to schema version 3. The test
 * then checks that database through its own DriverManager connection on the same URL. One test
 * reads the stored version and queries tables that version scripts create. The other runs a script
 * through the HibernateSqlScriptExecutor inside a Spring transaction and checks the result from
 * outside. After each test the context is closed and the database shut down, so the next test
 * starts empty.
 */
package hr.taltalix.orm.hibernate3;

import hr.taltalix.updater.HibernateSqlScriptExecutor;
import hr.taltalix.updater.UpdaterFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Builds the session factory bean from a Spring context on an in-memory HSQLDB database.
 */
public class LocalSessionFactoryBeanTest {

    /**
     * Must equal hibernate.connection.url in the context, as the first test asserts; the user home
     * and name only make the in-memory database name distinct per user.
     */
    private static final String URL = "jdbc:hsqldb:mem:" + System.getProperty("user.home") + "/"
                + System.getProperty("user.name") + "-sessionfactory";

    private ClassPathXmlApplicationContext context;

    @Before
    public void loadContext() {
        context = new ClassPathXmlApplicationContext("session-factory-context.xml");
    }

    @After
    public void closeContext() throws SQLException {
        context.close();
        // Closing the context does not end an in-memory HSQLDB database in this JVM; SHUTDOWN
        // drops it so the next test does not see these tables.
        connection().createStatement().execute("SHUTDOWN");
    }

    @Test
    public void buildsSessionFactoryOnUpdatedDatabase() throws SQLException {
        Assert.assertNotNull(context.getBean("sessionFactory", SessionFactory.class));
        Properties properties = context.getBean("&sessionFactory", LocalSessionFactoryBean.class).getHibernateProperties();
        Assert.assertEquals(URL, properties.getProperty("hibernate.connection.url"));

        Connection connection = connection();
        // The version is read from table PARAMETAR, so 3 shows the updates up to version 3 were
        // applied while the context started.
        Assert.assertEquals(3, UpdaterFactory.build().getDBaseVersion(connection, "PARAMETAR"));
        // These queries throw SQLException when a table is missing, which fails the test; no rows
        // need to exist.
        connection.createStatement().executeQuery("SELECT DESCRIPTION FROM X_SOME_TABLE_VERSION_2");
        connection.createStatement().executeQuery("SELECT * FROM X_SOME_TABLE_VERSION_1");
    }

    @Test
    public void runsScriptOnSessionConnection() throws SQLException {
        final HibernateSqlScriptExecutor executor = context.getBean(HibernateSqlScriptExecutor.class);
        // The executor runs inside a HibernateTransactionManager transaction so it has a session
        // connection to work on; the transaction commits when the callback returns normally.
        new TransactionTemplate(context.getBean(HibernateTransactionManager.class)).execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                try {
                    executor.executeUpdateScript("hibernate-script.sql");
                } catch (SQLException e) {
                    // The callback cannot throw a checked exception; rethrowing unchecked rolls
                    // the transaction back and fails the test.
                    throw new IllegalStateException(e);
                }
            }
        });
        // A separate connection shows that the script's table is in the database after the
        // transaction ended.
        connection().createStatement().executeQuery("SELECT * FROM X_HIBERNATE_SCRIPT");
    }

    private Connection connection() throws SQLException {
        return DriverManager.getConnection(URL, "sa", "");
    }
}
