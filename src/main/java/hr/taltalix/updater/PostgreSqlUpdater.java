/*
 * Supplies the PostgreSQL SQL for the parameter table whose 'version' row holds the schema
 * version, as MessageFormat patterns with the table name at {0}. The create text has two
 * statements: the table, then a unique index {0}_UK on KEY. The audit dates are TIMESTAMP rather
 * than DATE.
 */
package hr.taltalix.updater;

/**
 * PostgreSql database updater
 *
 */
public class PostgreSqlUpdater extends AbstractUpdater {

    private static final String SQL_FIND_DBASE_VERSION
                = "SELECT value FROM {0} WHERE key=''version''";

    private static final String SQL_CREATE_TABLE
                = "CREATE TABLE {0}\n"
                + "(\n"
                + "  ID  INT NOT NULL DEFAULT nextval(''HIBERNATE_SEQUENCE'') PRIMARY KEY,\n"
                + "  KEY               VARCHAR(255)   NOT NULL,\n"
                + "  VALUE             VARCHAR(255)           ,\n"
                + "  VERZIJA           NUMERIC                 ,\n"
                + "  UNOS_KORISNIK     VARCHAR(30)            ,\n"
                + "  UNOS_DATUM        TIMESTAMP                    ,\n"
                + "  IZMJENA_KORISNIK  VARCHAR(30)            ,\n"
                + "  IZMJENA_DATUM     TIMESTAMP\n"
                + ");\n"
                + "CREATE UNIQUE INDEX {0}_UK ON {0}\n"
                + "(KEY);";

    /**
     * ID is still passed explicitly at {1}, so the sequence default is not used for this row.
     */
    private static final String SQL_INSERT_FIRST_VERSION
                = "INSERT INTO {0} (ID, KEY, VALUE, VERZIJA) "
                + "VALUES ({1}, ''version'', ''0'', 0)";

    private static final String SQL_UPDATE_VERSION
                = "UPDATE {0} SET value=? WHERE key=''version''";

    /**
     * This is the same MAX(ID) + 1 query as for Oracle; running it does not advance
     * HIBERNATE_SEQUENCE.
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
