/*
 * Runs SQL update scripts, given as a classpath resource name or a URL, over the JDBC connection
 * behind the current Hibernate session by handing both to a private SqlScriptExecutor.
 */
package hr.taltalix.updater;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class HibernateSqlScriptExecutor extends HibernateDaoSupport {

    /**
     * There is one executor per instance, so the error text it collects keeps growing across every
     * script run through this object.
     */
    private SqlScriptExecutor sqlScriptExecutor = new SqlScriptExecutor();

    public void executeUpdateScript(String updateScript) throws SQLException {
        sqlScriptExecutor.executeUpdateScript(updateScript, getConnection());
    }

    public void executeUpdateScript(URL updateScriptUrl) throws SQLException {
        sqlScriptExecutor.executeUpdateScript(updateScriptUrl, getConnection());
    }

    private Connection getConnection() {
        return getSession().connection();
    }
}
