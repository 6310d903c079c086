package hr.taltalix.updater;

/**
 * Buildanje i inicijalizacije Updater objekta.
 *
 */
public class UpdaterFactory {

    /**
     * Napravi base objekt koji podrzava HSQLDB
     */
    public static Updater build() {
        // Defaults to the HSQLDB dialect.
        return build(Updater.HYPERSONIC);
    }

    /**
     * Napravi baze objekte
     *
     * @param dbase HYPERSONIC, ORACLE ili POSTGRESQL
     */
    public static Updater build(String dbase) {
        if (Updater.HYPERSONIC.equals(dbase)) {
            return new HypersonicUpdater();
        } else if (Updater.ORACLE.equals(dbase)) {
            return new OracleUpdater();
        } else if (Updater.POSTGRESQL.equals(dbase)) {
            return new PostgreSqlUpdater();
        } else {
            throw new IllegalArgumentException("Unsupported database");
        }
    }
}
