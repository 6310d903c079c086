/*
 * Contract for producing an UpdateExecutor bound to a JDBC connection, configured with the update
 * script location and plugin package URLs.
 */
package hr.taltalix.updater;

import java.net.URL;
import java.sql.Connection;

/**
 * Builds {@code UpdateExecutor} object.
 *
 */
public interface UpdateExecutorFactory {
    UpdateExecutor create(Connection connection);

    URL getUpdateScriptsLocation();

    void setUpdateScriptsURL(URL updateScriptsUrl);

    void setPluginPackages(URL... pluginPackages);
}
