/*
 * Checks the scanner against the class base holding this test, which setUp supplies fresh before
 * each test: a null setter argument, an empty package list and a real scan.
 */
package hr.taltalix.updater.java;

import hr.taltalix.updater.UpdateExecutor;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.scannotation.ClasspathUrlFinder;

public class DbUpdaterPluginScannerTest {

    private DbUpdaterPluginScanner dbUpdaterPluginScanner;

    @Before
    public void setUp() throws Exception {
        dbUpdaterPluginScanner = new DbUpdaterPluginScanner();

        dbUpdaterPluginScanner.setPluginPackages(ClasspathUrlFinder.findClassBase(getClass()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void test_setPluginPackages_null() throws Exception {
        // A bare null is passed as the varargs array itself, which Assert.notNull rejects with
        // IllegalArgumentException.
        dbUpdaterPluginScanner.setPluginPackages(null);
    }

    @Test
    public void test_scan_noPluginPackages() throws Exception {
        // No arguments give an empty array, so scan returns before any scanning.
        dbUpdaterPluginScanner.setPluginPackages();
        Assert.assertEquals(new UpdateExecutor[0], dbUpdaterPluginScanner.scan());
    }

    @Test
    public void test_scan() throws Exception {
        UpdateExecutor[] pluginList = dbUpdaterPluginScanner.scan();

        Assert.assertEquals(1, pluginList.length);
        Assert.assertTrue(pluginList[0] instanceof DummyPlugin2);

    }
}
