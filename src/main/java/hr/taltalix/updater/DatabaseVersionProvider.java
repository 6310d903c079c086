package hr.taltalix.updater;

/**
 * This interface exists to abstract away where database version comes from.
 *
 */
public interface DatabaseVersionProvider {

	/**
	 * Gets last database version used by application.
	 */
	public int getDatabaseVersion();
	
}
