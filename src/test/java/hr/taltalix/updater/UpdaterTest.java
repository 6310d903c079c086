/*
 * Exercises the Oracle updater against the connection supplied by DbaseTest. Check on a missing
 * parameter table must create it with version 0, and later checks compare the stored version with
 * the given application version. Update must call the executor only when the database is older,
 * fail when it is newer, and leave the application version stored. Each test starts and ends with
 * the table dropped, and usually calls check first to create it, then overwrites the version row
 * through updateVersion.
 */
package hr.taltalix.updater;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UpdaterTest extends DbaseTest {

    private static final String PARAM_TABLE_NAME = "X_POS_PARAMETRI";

    private static final String SQL_UPDATE_VERSION
                = "UPDATE {0} SET value=? WHERE key=''version''";
    /**
     * CASCADE CONSTRAINTS is Oracle syntax, which matches the ORACLE updater built below.
     */
    private static final String SQL_DROP_TABLE
                = "DROP TABLE {0} CASCADE CONSTRAINTS";

    private static final Log LOG = LogFactory.getLog(UpdaterTest.class);

    private Updater updater;

    @Before
    public void buildUpdater() throws SQLException {
        try {
            // Reuses the @After cleanup so each test starts with no parameter table.
            dropAll();
        } catch (SQLException e) {
            // tablica mozda ne postoji
        }

        updater = UpdaterFactory.build(Updater.ORACLE);
    }

    @After
    public void dropAll() throws SQLException {
        LOG.info("Dropping table: " + PARAM_TABLE_NAME);
        Statement s = connection().createStatement();
        try {
            s.execute(MessageFormat.format(SQL_DROP_TABLE, PARAM_TABLE_NAME));
        } finally {
            s.close();
        }
        connection().commit();
    }

    @Test
    public void checkReturnsDbaseNeedsUpdateIfNoTable() throws SQLException,
                                                               UpdateException {
        // With no table yet, check creates it holding version 0; 0 < 1 gives DBASE_OLDER.
        VersionState vs = updater.check(connection(), 1, PARAM_TABLE_NAME);
        Assert.assertEquals(VersionState.DBASE_OLDER, vs);
        Assert.assertTrue(tableExists(PARAM_TABLE_NAME));
        Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(getVersion(PARAM_TABLE_NAME)));
    }

    @Test
    public void checkReturnsDbaseNeedsUpdate() throws SQLException,
                                                      UpdateException {
        // This first check only creates the table and its result is ignored; updateVersion then
        // stores 2, and 2 < 5 gives DBASE_OLDER.
        updater.check(connection(), 5, PARAM_TABLE_NAME);
        updateVersion(2);

        VersionState vs = updater.check(connection(), 5, PARAM_TABLE_NAME);
        Assert.assertEquals(VersionState.DBASE_OLDER, vs);
    }

    @Test
    public void checkReturnsAppNeedsUpdate() throws SQLException {
        // Stored 10 against application 9: 10 > 9 gives DBASE_NEWER.
        updater.check(connection(), 9, PARAM_TABLE_NAME);
        updateVersion(10);

        VersionState vs = updater.check(connection(), 9, PARAM_TABLE_NAME);
        Assert.assertEquals(VersionState.DBASE_NEWER, vs);
    }

    @Test
    public void checkReturnsEqual() throws SQLException {
        // Stored 12 against application 12 gives VERSIONS_EQUAL.
        updater.check(connection(), 12, PARAM_TABLE_NAME);
        updateVersion(12);

        VersionState vs = updater.check(connection(), 12, PARAM_TABLE_NAME);
        Assert.assertEquals(VersionState.VERSIONS_EQUAL, vs);
    }

    @Test(expected = UpdateException.class)
    public void crashesWhenAppNeedsUpdate() throws SQLException,
                                                   UpdateException {
        // Stored 5 against application 1 means the database is newer, so update must throw
        // UpdateException.
        updater.check(connection(), 1, PARAM_TABLE_NAME);
        updateVersion(5);
        updater.update(connection(), 1, new MockUpdateExecutor(),
                               PARAM_TABLE_NAME);
    }

    @Test
    public void doesNothingIfVersionsEqual() throws SQLException,
                                                    UpdateException {
        updater.check(connection(), 1, PARAM_TABLE_NAME);
        updateVersion(5);

        MockUpdateExecutor e = new MockUpdateExecutor();
        // Here 5 equals 5, so the executor must not run and the stored version must stay 5.
        updater.update(connection(), 5, e, PARAM_TABLE_NAME);

        Assert.assertFalse(e.updateCalled);
        Assert.assertEquals(Integer.valueOf(5), Integer.valueOf(getVersion(PARAM_TABLE_NAME)));
    }

    @Test
    public void callsUpdateIfDbaseNeedsUpdate() throws SQLException,
                                                       UpdateException {
        updater.check(connection(), 1, PARAM_TABLE_NAME);
        updateVersion(5);

        MockUpdateExecutor e = new MockUpdateExecutor();
        // Here 5 < 6, so the executor runs and the stored version reads 6 afterwards.
        updater.update(connection(), 6, e, PARAM_TABLE_NAME);

        Assert.assertTrue(e.updateCalled);
        Assert.assertEquals(Integer.valueOf(6), Integer.valueOf(getVersion(PARAM_TABLE_NAME)));
    }

    private void updateVersion(int version) throws SQLException {
        LOG.info("Inserting version: " + version);
        // Rewrites only the value column of the 'version' row; VERZIJA keeps what check inserted.
        PreparedStatement s = connection().prepareStatement(MessageFormat.format(
                    SQL_UPDATE_VERSION, PARAM_TABLE_NAME));
        s.setInt(1, version);
        s.execute();
        s.close();
    }

    /**
     * Only records whether update was called; the version setters ignore their arguments and
     * getErrors reports nothing.
     */
    private class MockUpdateExecutor implements UpdateExecutor {

        private boolean updateCalled = false;

        public MockUpdateExecutor() {
        }

        @Override
        public void setBaseVersion(int baseVersion) {
        }

        @Override
        public void update() throws UpdateException, SQLException {
            updateCalled = true;
        }

        @Override
        public String getErrors() {
            return "";
        }

        @Override
        public void setApplicationVersion(int applicationVersion) {
        }
    }
}
