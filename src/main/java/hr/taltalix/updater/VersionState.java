package hr.taltalix.updater;

/**
 * Result of comparing the schema version with the application version.
 */
public enum VersionState {
    DBASE_OLDER,
    DBASE_NEWER,
    VERSIONS_EQUAL;
    
    /**
     * Utvrdjuje stanje verzija sukladno trenutnoj verziji aplikacije i
     * trenutnoj verziji schime
     * 
     * @param dbaseVersion
     * @param applicationVersion
     */
    public static VersionState createFromVersions(int dbaseVersion, 
        int applicationVersion) {
        if (dbaseVersion > applicationVersion) {
            return DBASE_NEWER;
        } else if (dbaseVersion < applicationVersion) {
            return DBASE_OLDER;
        } else {
            return VERSIONS_EQUAL;
        }
    }
}
