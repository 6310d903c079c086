package hr.taltalix.updater;

import hr.taltalix.updater.java.DbUpdaterPluginScanner;

import java.net.URL;
import java.sql.Connection;

import org.springframework.util.Assert;

/**
 * This class is responsible for creating the executor that runs all needed update actions on database.
 * 
 */
public class DefaultUpdateExecutorFactory implements UpdateExecutorFactory {

	private URL updateScriptsLocation;
	/**
	 * Starts empty, so with no packages set the scanner gets an empty array.
	 */
	private URL[] pluginPackages = new URL[0];

	/**
	 * Creates executor that runs all needed update actions on database.
	 */
	@Override
	public UpdateExecutor create(Connection connection) {
		// The scripts location must be set before create is called.
		Assert.notNull(updateScriptsLocation);
		DbaseExecutor dbaseExecutor = new DbaseExecutor(getUpdateScriptsLocation());
		dbaseExecutor.setConnection(connection);
		UpdateExecutor[] pluginExecutors = findPluginExecutors();
		// With no plugins the plain script executor is returned with no wrapper.
		if(pluginExecutors.length == 0) {
			return dbaseExecutor;
		}
		
		CompositeUpdateExecutor compositeUpdateExecutor = new CompositeUpdateExecutor();
		compositeUpdateExecutor.setDbaseExecutor(dbaseExecutor);
		compositeUpdateExecutor.setPluginExecutors(pluginExecutors);
		return compositeUpdateExecutor;
	}
	
	private UpdateExecutor[] findPluginExecutors() {
		try {
			DbUpdaterPluginScanner dbUpdaterPluginScanner = new DbUpdaterPluginScanner();
			dbUpdaterPluginScanner.setPluginPackages(pluginPackages);
			return dbUpdaterPluginScanner.scan();
		} catch(Exception ex) {
			// Scanner failures are wrapped as unchecked exceptions.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Returns URL location for SQL script files.
	 */
	@Override
	public URL getUpdateScriptsLocation() {
		return updateScriptsLocation;
	}
	
	/**
	 * Sets package URLs that will be scanned for update action plugins.
	 * 
	 * @param pluginPackages must not be null
	 */
	@Override
	public void setPluginPackages(URL... pluginPackages) {
		Assert.notNull(pluginPackages);
		this.pluginPackages = pluginPackages;
	}
	
	/**
	 * Sets scripts location.
	 * 
	 * @param updateScriptsLocation must not be null
	 */
	@Override
	public void setUpdateScriptsURL(URL updateScriptsLocation) {
		Assert.notNull(updateScriptsLocation);
		this.updateScriptsLocation = updateScriptsLocation;
	}
}
