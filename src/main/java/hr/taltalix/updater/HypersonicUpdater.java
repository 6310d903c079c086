/*
 * Supplies the HSQLDB SQL for a key/value parameter table whose 'version' row holds the schema
 * version: create the table, insert the first version row, read that row and update it. The texts
 * are MessageFormat patterns in which {0} takes the table name, as the test does with the same
 * update text, and '' yields one quote. The update binds the new value through a JDBC ? parameter.
 */
package hr.taltalix.updater;

/**
 * Hypersonic database updater
 *
 */
public class HypersonicUpdater extends AbstractUpdater {

    private static final String SQL_FIND_DBASE_VERSION
                = "SELECT value FROM {0} WHERE key=''version''";

    /**
     * Holds two statements: the table with primary key {0}_PK, then a unique index {0}_UK on KEY
     * so the 'version' key can exist only once.
     */
    private static final String SQL_CREATE_TABLE
                = "CREATE TABLE {0}\n"
                + "(\n"
                + "  ID                INT            NOT NULL  identity,\n"
                + "  KEY               VARCHAR(255)   NOT NULL,\n"
                + "  VALUE             VARCHAR(255)           ,\n"
                + "  VERSION           NUMERIC                ,\n"
                + "  ADD_USER          VARCHAR(30)            ,\n"
                + "  ADD_DATE          DATE                   ,\n"
                + "  MODIFY_USER       VARCHAR(30)            ,\n"
                + "  MODIFY_DATE       DATE                   ,\n"
                + "  CONSTRAINT {0}_PK PRIMARY KEY (ID)\n"
                + ");\n"
                + "CREATE UNIQUE INDEX {0}_UK ON {0}\n"
                + "(KEY);";

    /**
     * The version row starts at '0'; no ID is given because ID is an identity column here.
     */
    private static final String SQL_INSERT_FIRST_VERSION
                = "INSERT INTO {0}(KEY, VALUE, VERSION) "
                + "VALUES(''version'', ''0'', 0)";

    private static final String SQL_UPDATE_VERSION
                = "UPDATE {0} SET value=? WHERE key=''version''";

    @Override
    protected String getSqlCreateTable() {
        return SQL_CREATE_TABLE;
    }

    @Override
    protected String getSqlFindDbaseVersion() {
        return SQL_FIND_DBASE_VERSION;
    }

    @Override
    protected String getSqlInsertFirstVersion() {
        return SQL_INSERT_FIRST_VERSION;
    }

    @Override
    protected String getSqlUpdateVersion() {
        return SQL_UPDATE_VERSION;
    }

    /**
     * Returns null, meaning there is no next-ID query; the first-version insert has no {1} and
     * leaves ID out.
     */
    @Override
    protected String getSqlNextId() {
        return null;
    }
}
