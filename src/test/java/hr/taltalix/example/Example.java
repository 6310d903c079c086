package hr.taltalix.example;

import hr.taltalix.orm.hibernate3.LocalSessionFactoryBean;
import hr.taltalix.updater.Updater;
import hr.taltalix.updater.UpdaterFactory;

import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the library as an application does, from example/context.xml, and prints the schema
 * version stored in the database. System properties: example.properties (the Hibernate
 * properties on the classpath) and example.version (the application's version).
 */
public class Example {

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example/context.xml");
        try {
            // The & prefix makes Spring return the LocalSessionFactoryBean itself rather than the
            // SessionFactory it builds, and only the bean holds the Hibernate properties.
            String driverClass = context.getBean("&sessionFactory", LocalSessionFactoryBean.class)
                    .getHibernateProperties().getProperty("hibernate.connection.driver_class");
            Session session = context.getBean(SessionFactory.class).openSession();
            try {
                int version = UpdaterFactory.build(driverClass).getDBaseVersion(session.connection(), "PARAMETAR");
                System.out.println("Database version: " + version);
                if (Updater.HYPERSONIC.equals(driverClass)) {
                    // HSQLDB may lose a file database's last rows if it is not shut down.
                    session.connection().createStatement().execute("SHUTDOWN");
                }
            } catch (SQLException e) {
                // SQLException is checked, so it is wrapped to leave main without a throws clause;
                // the finally blocks still close the session and the context.
                throw new IllegalStateException(e);
            } finally {
                session.close();
            }
        } finally {
            // Closed after the session, because the context owns the session factory that opened
            // it.
            context.close();
        }
    }
}
