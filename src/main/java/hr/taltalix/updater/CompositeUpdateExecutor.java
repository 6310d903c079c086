package hr.taltalix.updater;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds all executors that should be run. First it executes dbase update executor and then all update plugin executors.
 */
public class CompositeUpdateExecutor implements UpdateExecutor {
	private static final Log LOG = LogFactory.getLog(CompositeUpdateExecutor.class);
	
	private UpdateExecutor[] pluginExecutors;
	private DbaseExecutor dbaseExecutor;
	
	private int databaseVersion;
	private int applicationVersion;
	private String errors = "";
	
	@Override
	public void setBaseVersion(int databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	@Override
	public void setApplicationVersion(int applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	@Override
	public void update() throws UpdateException, SQLException {
		updateExecutor(dbaseExecutor);
		// pluginExecutors must be set; a null array throws NullPointerException here.
		for(UpdateExecutor pluginExecutor : pluginExecutors) {
			updateExecutor(pluginExecutor);
		}
	}
	
	@Override
	public String getErrors() {
		return errors;
	}
	
	/**
	 * Passes on the shared versions so every executor works on the same range.
	 */
	private void updateExecutor(UpdateExecutor executor) throws UpdateException, SQLException {
		executor.setBaseVersion(databaseVersion);
		executor.setApplicationVersion(applicationVersion);
		executor.update();
		LOG.error(errors);
		errors += executor.getErrors();
	}

	/**
	 * Sets dbase update executor to be run.
	 * 
	 * @param dbaseExecutor must not be null
	 */
	public void setDbaseExecutor(DbaseExecutor dbaseExecutor) {
		this.dbaseExecutor = dbaseExecutor;
	}

	/**
	 * Sets plugin executors that should be run after dbase update executor
	 * 
	 * @param pluginExecutors may be empty array but must not be null
	 */
	public void setPluginExecutors(UpdateExecutor[] pluginExecutors) {
		this.pluginExecutors = pluginExecutors;
	}
}
