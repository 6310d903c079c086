/*
 * Supplies a fixed application database version, which is set through setVersion and is zero until
 * set.
 */
package hr.taltalix.updater;

public class DefaultDatabaseVersionProvider implements DatabaseVersionProvider {

	private int version;
	
	@Override
	public int getDatabaseVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

}
