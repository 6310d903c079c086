package hr.taltalix.updater;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Connects with the Hibernate properties and brings the parameter table and schema up to the
 * provider's version.
 */
public abstract class DatabaseInitializer {

	private static final Log LOGGER = LogFactory.getLog(DatabaseInitializer.class);

	private DatabaseVersionProvider databaseVersionProvider;
	
	private String parameterTableName = "PARAMETAR";
	
	private URL initUrl = null;
		
	private UpdateExecutorFactory updateExecutorFactory = new DefaultUpdateExecutorFactory();
	
	/**
	 * Initializes database: creates the parameter table if not present and executes all update scripts
	 * that are needed.
	 * 
	 * @param properties
	 * @throws Exception
	 */
	public void initDatabase(Properties properties) throws Exception {
		Assert.notNull(databaseVersionProvider);
		Assert.notNull(parameterTableName);
		Assert.notNull(updateExecutorFactory);
		
		String driverClass = properties.getProperty("hibernate.connection.driver_class");
		// The driver class must be on the classpath and have a no-argument constructor.
		DriverManager.registerDriver((Driver) Class.forName(driverClass).newInstance());
		
		String url = properties.getProperty("hibernate.connection.url");
		// When useServiceName is "true" the service URL is used; a missing or other value keeps
		// the plain URL.
		if(Boolean.parseBoolean(properties.getProperty("hibernate.connection.useServiceName"))) {
		   url = properties.getProperty("hibernate.connection.service.url");
		}
		Connection connection = null;
		try {
		    connection = JdbcConnectionProvider.getConnection(url, properties.getProperty("hibernate.connection.username"), properties.getProperty("hibernate.connection.password"));
		} catch(SQLException ex){
		    LOGGER.fatal(ex.getMessage(), ex);
		    
		    // Subclasses may supply another connection; null ends startup with an exception.
		    connection = onConnectionError(url,properties);
		    if(null == connection){
		        throw new Exception("Can't create connection",  ex);
		    }		    
		}
		try {
			// The error text returned here is discarded.
			updateDatabase(connection,driverClass);
		} finally {
			connection.close();
		}
	}
	
	/**
	 * This method is called if connection to database cant be established (for any reason).  
	 * 
	 * @param url Database connection url. If app uses serviceName database connection url is service url.
	 * @param properties
	 * @return connection to use instead, or null if none can be created
	 */
	protected abstract Connection onConnectionError(String url, Properties properties) throws SQLException;

	/**
	 * Updates database to the version given by the version provider and returns update errors.
	 */
	private String updateDatabase(Connection connection, String driverClass) throws UpdateException, SQLException {
		UpdateExecutor updateExecutor = updateExecutorFactory.create(connection);
		// The dialect-specific updater is chosen by the JDBC driver class name.
		Updater updater = UpdaterFactory.build(driverClass);
		updater.setInitUrl(initUrl);
		String errors = updater.updateAndShowError(connection, getDatabaseVersion(), updateExecutor, parameterTableName);
		// Commits what the updater itself did not commit, such as the parameter table rows.
		connection.commit();
		return errors;
	}

	private int getDatabaseVersion() {
		return databaseVersionProvider.getDatabaseVersion();
	}
	
	/**
	 * Sets scripts location.
	 * 
	 * @param updateScriptsLocation database update scripts location. Database update scripts must be named by version number of the
	 * script and must have extension ".sql" (e.g. "1.sql", "2.sql", ...)
	 */
	public void setUpdateScriptsLocation(String updateScriptsLocation) {
		updateExecutorFactory.setUpdateScriptsURL(DatabaseInitializer.class.getClassLoader().getResource(updateScriptsLocation));
	}
	
	public void setParameterTableName(String parameterTableName) {
		this.parameterTableName = parameterTableName;
	}
	
	/**
	 * Sets object that provides the database version of the application.
	 * Database initializer uses version number obtained from this object to determine whether
	 * database needs updating.
	 * 
	 * @param databaseVersionProvider must not be null
	 */
	public void setDatabaseVersionProvider(DatabaseVersionProvider databaseVersionProvider) {
		this.databaseVersionProvider = databaseVersionProvider;
	}
	
	public void setInitUrl(URL initUrl) {
		this.initUrl = initUrl;
	}
	
	public void setInitLocation(String initLocation) {
		// A missing classpath resource leaves initUrl null, so no init script runs.
		this.initUrl = DatabaseInitializer.class.getClassLoader().getResource(initLocation);
	}
}
