package hr.taltalix.updater;

import java.sql.SQLException;

/**
 * Object responsible for processing update scripts. Bridges {@code
 * Updater} object, which knows when update needs
 * to be performed and the actual update script processing.
 *
 */
public interface UpdateExecutor {
    /**
     * Sets the base version.
     *
     * @param baseVersion original version of application
     */
    void setBaseVersion(int baseVersion);

    /**
     * Sets the application version.
     *
     * @param applicationVersion actual application version
     */
    void setApplicationVersion(int applicationVersion);

    /**
     * Processes the update.
     *
     * @throws UpdateException
     */
    void update() throws UpdateException, SQLException;

    /**
     * Returns possible errors.
     */
    String getErrors();
}
