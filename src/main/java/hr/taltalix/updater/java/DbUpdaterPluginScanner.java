package hr.taltalix.updater.java;

import hr.taltalix.updater.UpdateExecutor;
import hr.taltalix.updater.java.annotation.Plugin;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.scannotation.AnnotationDB;
import org.springframework.util.Assert;

/**
 * Loads plugins that implements {@link hr.taltalix.updater.UpdateExecutor} interface and are annotated by {@link hr.taltalix.updater.java.annotation.Plugin} annotation.
 *
 */
public class DbUpdaterPluginScanner {
    /**
     * Used logger.
     */
    private static final Log LOG = LogFactory.getLog(DbUpdaterPluginScanner.class);
    /**
     * Packages where plugins are looked in.
     */
    private URL[] pluginPackages = new URL[0];


    /**
     * Scans in package lookup for plugins.
     *
     * @return {@link hr.taltalix.updater.UpdateExecutor}s found on package lookup.
     * @throws java.io.IOException        if scanning the plugin packages fails.
     * @throws ClassNotFoundException     if class is not found.
     * @throws IllegalAccessException     if plugin loading fails.
     * @throws InstantiationException     if plugin loading fails.
     */
    public UpdateExecutor[] scan() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // With no packages set, scanning is skipped and an empty array is returned instead of
        // passing an empty list to the scanner.
        if (pluginPackages.length == 0) {
            return new UpdateExecutor[0];
        }
        AnnotationDB db = new AnnotationDB();
        db.scanArchives(getPluginPackages());

        Map<String, Set<String>> annotationIndex = db.getAnnotationIndex();
        // The index is keyed by the annotation's fully qualified class name; a missing key means
        // no scanned class carries @Plugin.
        Set<String> pluginClassNames = annotationIndex.get(Plugin.class.getName());

        if (null == pluginClassNames) {
            LOG.info("No plugins loaded!");
            return new UpdateExecutor[0];
        }

        LinkedList<UpdateExecutor> list = new LinkedList<UpdateExecutor>();

        for (String s : pluginClassNames) {
            // Classes are loaded through this class's own class loader, so plugin classes must
            // also be visible to it, not only present in the scanned URLs.
            Class<?> aClass = getClass().getClassLoader().loadClass(s);
            // Classes annotated with @Plugin that do not implement UpdateExecutor are skipped
            // without a warning.
            if (UpdateExecutor.class.isAssignableFrom(aClass)) {
                // Each plugin needs an accessible no-argument constructor; otherwise newInstance
                // throws and the whole scan fails.
                list.add((UpdateExecutor) aClass.newInstance());
            }
        }
        // Result order follows the iteration order of the index set, so callers should not rely on
        // it.
        return list.toArray(new UpdateExecutor[list.size()]);
    }

    /**
     * Returns package where plugins are looked for.
     *
     * @return package where plugins are looked for.
     */
    private URL[] getPluginPackages() {
        return pluginPackages;
    }

    /**
     * Sets package where plugins are looked for.
     *
     * @param pluginPackages package where plugins are looked for.
     */
    public void setPluginPackages(final URL... pluginPackages) {
        // Rejects a null array with IllegalArgumentException; calling with no arguments passes an
        // empty array, which is allowed.
        Assert.notNull(pluginPackages);
        this.pluginPackages = pluginPackages;
    }

}
