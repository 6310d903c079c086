/*
 * Integration test against an Oracle database that updates an empty schema to version 3 using the
 * scripts under ./testscripts. Tables are dropped before and after each test, so every run starts
 * clean.
 */
package hr.taltalix.updater;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DbaseExecutorTest extends DbaseTest {
	
	private static final String PARAMETARSKA_TABLICA = "PARAMETARSKA_TABLICA";
	private static final URL UPDATE_SCRIPTS_LOCATION;
	
	private Updater updater;
	
	static {
		try {
			// The path is resolved against the working directory, so the directory must exist
			// where the tests run.
			UPDATE_SCRIPTS_LOCATION = new File("./testscripts").toURI().toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Before
	public void createUpdater() throws SQLException {
		dropEverything();
		updater = UpdaterFactory.build(Updater.ORACLE);
	}
	
	@After
	public void dropEverything() throws SQLException {
		dropTable(PARAMETARSKA_TABLICA);
        dropTable("X_SOME_TABLE_VERSION_1");
        dropTable("X_SOME_TABLE_VERSION_2");
	}
	
	@Test
	public void updateFromBeggining() throws MalformedURLException, SQLException, UpdateException {
		DbaseExecutor e = new DbaseExecutor(UPDATE_SCRIPTS_LOCATION);
		e.setConnection(connection());
		// With no parameter table present, check creates and seeds it, the executor runs the
		// scripts up to 3, and the version row is then set to 3.
		updater.update(connection(), 3, e, PARAMETARSKA_TABLICA);
		Assert.assertTrue(tableExists(PARAMETARSKA_TABLICA));
		Assert.assertTrue(tableExists("X_SOME_TABLE_VERSION_1"));
		Assert.assertTrue(tableExists("X_SOME_TABLE_VERSION_2"));
		Assert.assertEquals(Integer.valueOf(3), Integer.valueOf(getVersion(PARAMETARSKA_TABLICA)));
	}
}
