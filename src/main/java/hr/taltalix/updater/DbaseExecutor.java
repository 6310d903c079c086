/*
 * Runs numbered SQL update scripts to move a database from a base version up to the application
 * version. The connection and both versions must be set before update(). It builds one URL per
 * version above the base, such as 5.sql under the scripts location, and hands each URL in order to
 * a SqlScriptExecutor. All scripts share one transaction, which is committed at the end or rolled
 * back when any script throws SQLException.
 */
package hr.taltalix.updater;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbaseExecutor implements UpdateExecutor {
   
   private static final Log LOG = LogFactory.getLog(DbaseExecutor.class);
   
   private URL updateScriptsLocation;
   private int baseVersion;
   private int appVersion;
   
   private Connection connection;
   private SqlScriptExecutor sqlScriptExecutor;
   
   public DbaseExecutor(URL updateScriptsLocation) {
      this.sqlScriptExecutor = new SqlScriptExecutor();
      this.updateScriptsLocation = updateScriptsLocation;
   }
   
   public URL getUpdateScriptsLocation() {
      return updateScriptsLocation;
   }


   public void setConnection(Connection connection) {
      this.connection = connection;
   }

   @Override
   public void setBaseVersion(int version) {
      this.baseVersion = version;
   }

   @Override
   public void setApplicationVersion(int applicationVersion) {
      this.appVersion = applicationVersion;
   }

   @Override
   public void update() throws UpdateException, SQLException {
      URL[] updateScripts = findNeededScripts();
      try {
         for (URL url : updateScripts) {
            sqlScriptExecutor.executeUpdateScript(url, connection);
         }
         connection.commit();
         LOG.info("Transaction commit.");
      } catch (SQLException ex) {
         connection.rollback();
         throw ex;
      }
   }

   private URL[] findNeededScripts() {
      // The base must not exceed the application version, or the array size goes negative. With
      // base 2 and application 4 the array holds 3.sql at index 0 and 4.sql at index 1.
      URL[] urls = new URL[appVersion - baseVersion];
      for (int i = baseVersion + 1; i <= appVersion; i++) {
         urls[i - baseVersion - 1] = getUrl(i);
      }
      LOG.info("Filtered urls: " + Arrays.toString(urls));
      return urls;
   }

   private URL getUrl(int i) {

 	 String pathName = i + ".sql";
	 try {
		 return new URL(updateScriptsLocation.toString() + "/" + pathName);
	 } catch (MalformedURLException ex) {
		 throw new RuntimeException(ex);
	 }
   }
   
	@Override
	public String getErrors() {
		return sqlScriptExecutor.getErrors();
	}
}
