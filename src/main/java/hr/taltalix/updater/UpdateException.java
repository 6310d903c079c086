/*
 * A checked exception carrying the VersionState found when an update could not go ahead, for
 * example a database newer than the application.
 */
package hr.taltalix.updater;

public class UpdateException extends Exception {

    private VersionState versionState;

    public UpdateException(VersionState versionState) {
        this.versionState = versionState;
    }

    public UpdateException(String message, VersionState versionState) {
        super(message);
        this.versionState = versionState;
    }

    public VersionState getVersionState() {
        return versionState;
    }
}
