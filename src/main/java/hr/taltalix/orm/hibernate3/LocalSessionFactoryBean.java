package hr.taltalix.orm.hibernate3;

import hr.taltalix.updater.DatabaseInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

/**
 * Spring session factory that reads Hibernate settings from a URL, overrides and expands them,
 * runs the database initializer on them, then hands them to Hibernate.
 */
public class LocalSessionFactoryBean extends org.springframework.orm.hibernate3.LocalSessionFactoryBean {
	
	private static final String USER_HOME_KEY = "user.home";
	private static final String CURRENT_PATH = ".";
	
	private DatabaseInitializer databaseInitializer;
	private URL configLocationURL;
	private Map<String,String> configMap;
	
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// The initializer must be set before Hibernate starts, because the database is created or
		// updated during property loading.
		Assert.notNull(databaseInitializer);
		// Must run before super.afterPropertiesSet() so the Hibernate properties are already set
		// when the session factory is built.
		loadConfigLocation();
		
		super.afterPropertiesSet();
	}
	
	public void setConfigLocation(String configLocation) throws Exception {
		// If the resource is not on the classpath the URL is null, and loading fails later at
		// openStream.
		setConfigLocationURL(LocalSessionFactoryBean.class.getClassLoader().getResource(configLocation));
	}
	
	public void setConfigLocationURL(URL configLocationURL) throws Exception {
		this.configLocationURL = configLocationURL;
	}

	private void loadConfigLocation() throws Exception {
		Properties properties = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = configLocationURL.openStream();
			properties.load(inputStream);
			
			// Order matters: the initializer and Hibernate must both see the overridden and
			// expanded values.
			fixProperties(properties);
			databaseInitializer.initDatabase(properties);
			setHibernateProperties(properties);
		} catch (IOException ioEx) {
			throw new RuntimeException(ioEx);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	private void fixProperties(Properties properties) {
		if(null != configMap) {
			
			// Every map entry replaces any value from the file, so the map wins over the config
			// file.
			for(String key : configMap.keySet()) {
				if(properties.containsKey(key)) {
					properties.remove(key);
				}
				
				properties.put(key, fixValue(key));
			}
		}
		// Both URL properties must exist in the file; a missing one gives a null path and a
		// NullPointerException in the replace step.
		properties.put("hibernate.connection.url", replaceUserHome(properties.getProperty("hibernate.connection.url")));
        properties.put("hibernate.connection.service.url", replaceServiceUserHome(properties.getProperty("hibernate.connection.service.url")));
    }
	
	private String fixValue(String key) {
		String value = configMap.get(key);
		// Every occurrence of %u becomes the system user name, e.g. "%u" for user "ana" gives
		// "ana".
		return value.replace("%u", System.getProperty("user.name"));
	}
	
	private String replaceUserHome(String path) {
		// Each "~" becomes the user home with backslashes turned into slashes, e.g. C:\Users\ana
		// gives C:/Users/ana; "." is used when user.home is unset.
		return path.replace("~", System.getProperty(USER_HOME_KEY, CURRENT_PATH).replace("\\", "/"));
	}
	private String replaceServiceUserHome(String path) {
		return path.replace("~", System.getProperty(USER_HOME_KEY, CURRENT_PATH).replace("\\", "/"));
	}
	
	/**
	 * Sets database initializer implementation. Database initializer performs
	 * database initialization and update. It must not be null.
	 * 
	 * @param databaseInitializer
	 */
	public void setDatabaseInitializer(DatabaseInitializer databaseInitializer) {
		this.databaseInitializer = databaseInitializer;
	}
	
	/**
	 * Sets configuration properties that must be fixed.
	 * For example, you may have 
	 * <pre>
	 *     hibernate.connection.url=jdbc:oracle:thin:@localhost:1521:sdb101
	 * </pre> 
	 * property in your database configuration properties and connect to the same database service using Windows or current Unix 
	 * user name. You set config map as follows:
	 * <pre>
	 * {
	 *     hibernate.connection.url : jdbc:oracle:thin:@localhost:1521:sdb101
	 *     hibernate.connection.username : %u
	 * }
	 * </pre>
	 * where %u will be changed with current system user name. 
	 * @param configMap
	 */
	public void setConfigMap(Map<String,String> configMap) {
		this.configMap = configMap;
	}

}
