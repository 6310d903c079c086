package hr.taltalix.updater;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Objekt koja provjerava da li je potrebno odraditi update baze i potom
 * o tome obavijestava UpdateExecutor.
 *
 */
public interface Updater {

    /**
     * Values are JDBC driver class names; UpdaterFactory.build picks the dialect by matching them.
     */
    public static final String HYPERSONIC = "org.hsqldb.jdbcDriver";
    public static final String ORACLE = "oracle.jdbc.OracleDriver";
    public static final String POSTGRESQL = "org.postgresql.Driver";

    /**
     * Returns version state by comparing database version to application
     * version.
     */
    VersionState check(Connection connection, int applicationVersion, String tableName)
                throws SQLException;

    /**
     * Checks whether an update is needed and delegates the update work to {@code
     * UpdateExecutor}.
     *
     * @throws UpdateException
     */
    void update(Connection con, int applicationVersion,
                UpdateExecutor updateExecutor, String tableName) throws UpdateException,
                                                            SQLException;

    /**
     * Pokusava izvrsiti update i vraca tekst ako postoji greska
     */
    String updateAndShowError(Connection con, int applicationVersion,
                UpdateExecutor updateExecutor, String tableName) throws UpdateException,
                                                            SQLException;

    /**
     * Sets dbase initialization URL.
     */
    void setInitUrl(URL initUrl);

    /**
     * Returns database version from schema.
     */
    int getDBaseVersion(Connection connection, String tableName)
                throws SQLException;

    /**
     * Same as the two-argument form but reads the table from the given schema.
     */
    int getDBaseVersion(Connection connection, String tableName, String schemaName) throws SQLException;

    VersionState check(Connection con, int applicationVersion, String tableName, String schemaName) throws SQLException;
}
