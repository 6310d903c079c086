/*
 * Minimal UpdateExecutor whose methods do nothing, carrying Plugin and implementing the interface
 * so the scanner test's scan instantiates it through its implicit no-argument constructor.
 */
package hr.taltalix.updater.java;

import hr.taltalix.updater.UpdateException;
import hr.taltalix.updater.UpdateExecutor;
import hr.taltalix.updater.java.annotation.Plugin;

import java.sql.SQLException;

@Plugin
public class DummyPlugin2 implements UpdateExecutor {
    @Override
    public void setBaseVersion(int version) {
    }

    @Override
    public void setApplicationVersion(int applicationVersion) {
    }

    @Override
    public void update() throws UpdateException, SQLException {
    }

    @Override
    public String getErrors() {
        return "";
    }
}
