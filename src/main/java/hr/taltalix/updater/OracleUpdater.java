/*
 * Supplies the Oracle SQL for the parameter table whose 'version' row stores the schema version,
 * as MessageFormat patterns with the table name at {0}. Unlike the HSQLDB variant, ID gets no
 * automatic value, so the first-version insert takes its ID at {1}, and getSqlNextId offers a
 * query that computes one. The audit columns carry Croatian names (VERZIJA, UNOS_*, IZMJENA_*).
 */
package hr.taltalix.updater;

/**
 * Oracle database updater
 *
 */
public class OracleUpdater extends AbstractUpdater {

    private static final String SQL_FIND_DBASE_VERSION
                = "SELECT value FROM {0} WHERE key=''version''";

    /**
     * Also creates the unique index {0}_UK on KEY, which keeps one row per key.
     */
    private static final String SQL_CREATE_TABLE
                = "CREATE TABLE {0}\n"
                + "(\n"
                + "  ID                NUMERIC         NOT NULL,\n"
                + "  KEY               VARCHAR2(255)   NOT NULL,\n"
                + "  VALUE             VARCHAR2(255)           ,\n"
                + "  VERZIJA           NUMERIC                 ,\n"
                + "  UNOS_KORISNIK     VARCHAR2(30)            ,\n"
                + "  UNOS_DATUM        DATE                    ,\n"
                + "  IZMJENA_KORISNIK  VARCHAR2(30)            ,\n"
                + "  IZMJENA_DATUM     DATE                    ,\n"
                + "  CONSTRAINT {0}_PK PRIMARY KEY (ID)\n"
                + ");\n"
                + "CREATE UNIQUE INDEX {0}_UK ON {0}\n"
                + "(KEY);";

    private static final String SQL_INSERT_FIRST_VERSION
                = "INSERT INTO {0} (ID, KEY, VALUE, VERZIJA) "
                + "VALUES ({1}, ''version'', ''0'', 0)";

    private static final String SQL_UPDATE_VERSION
                = "UPDATE {0} SET value=? WHERE key=''version''";

    /**
     * For a table holding only ID 3 this yields 4; on an empty table MAX(ID) is NULL, so the sum
     * is NULL too.
     */
    private static final String SQL_NEXT_ID = "SELECT MAX(ID) + 1 FROM {0}";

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

    @Override
    protected String getSqlNextId() {
        return SQL_NEXT_ID;
    }
}
