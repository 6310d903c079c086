/*
 * Keeps a schema version number in a parameter table and brings the database up to the
 * application's version. The check and getDBaseVersion methods create the table when it is
 * missing, optionally after running an init script, then read the version row, inserting a first
 * one when the table is empty. update and updateAndShowError refuse to go on when the database is
 * newer. When it is older they pass both versions to an UpdateExecutor, run it and then store the
 * application version. Subclasses supply the SQL as MessageFormat patterns in which {0} is the
 * table name, so any literal single quotes in them must be doubled.
 */
package hr.taltalix.updater;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractUpdater implements Updater {
   
   private static final Log LOG = LogFactory.getLog(AbstractUpdater.class);
   /**
    * Loaded when the class initializes, so a missing bundle makes the class fail to load rather
    * than failing at the first error.
    */
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/DbaseExecutor");
  
   /**
    * When set, its script runs just before the parameter table is created; null skips it.
    */
   private URL initUrl = null;
   private static final String TABLE_TYPE = "TABLE";

   @Override
   public VersionState check(Connection connection, int applicationVersion, String parameterTableName) throws SQLException {

      LOG.info("Checking dbase version...");
      if (!tableExist(connection, parameterTableName)) {
         buildParameterTable(connection, parameterTableName);
      }
      int dbaseVersion = findDBaseVersion(connection, parameterTableName);
      return VersionState.createFromVersions(dbaseVersion, applicationVersion);
   }

   /**
    * Same as the three-argument check, except that the table is found by passing its name to the
    * metadata call as a pattern.
    */
   @Override
   public VersionState check(Connection connection, int applicationVersion, String parameterTableName, String databaseUsername) throws SQLException {
      LOG.info("Checking dbase version...");
      if (!tableExistNoDb(connection, parameterTableName)) {
         buildParameterTable(connection, parameterTableName);
      }
      int dbaseVersion = findDBaseVersion(connection, parameterTableName);
      return VersionState.createFromVersions(dbaseVersion, applicationVersion);
   }

   @Override
   public int getDBaseVersion(Connection connection, String parameterTableName) throws SQLException {

      LOG.info("Checking dbase version...");
      if (!tableExist(connection, parameterTableName)) {
         buildParameterTable(connection, parameterTableName);
      }
      return findDBaseVersion(connection, parameterTableName);
   }

   @Override
   public int getDBaseVersion(Connection connection, String parameterTableName, String databaseUsername) throws SQLException {

      LOG.info("Checking dbase version...");
      if (!tableExistNoDb(connection, parameterTableName)) {
         buildParameterTable(connection, parameterTableName);
      }
      return findDBaseVersion(connection, parameterTableName);
   }

   /**
    * Each ';'-separated piece of the formatted create SQL runs in order, and the first failure
    * propagates and leaves later pieces unrun, so the pattern may contain ';' only between
    * statements.
    */
   private void buildParameterTable(Connection connection, String parameterTableName) throws SQLException {
      if (null != initUrl) {
         initDatabase(connection);
      }
      Statement sqlStatement = connection.createStatement();
      String sql = MessageFormat.format(getSqlCreateTable(), parameterTableName);
      String[] statements = sql.split(";");
      try {
         for (String statement : statements) {
            sqlStatement.execute(statement);
         }
      } finally {
         sqlStatement.close();
      }
   }

   /**
    * Reads the init script with the platform default charset and turns a read failure into
    * SQLException. A failing statement is only logged, so that, for example, objects that already
    * exist do not stop the rest.
    */
   private void initDatabase(Connection connection) throws SQLException {
      if (null == initUrl) {
         throw new IllegalStateException("No init URL!");
      }
      Statement sqlStatement = connection.createStatement();
      String script = null;
      try {
         script = IOUtils.toString(initUrl, Charset.defaultCharset());
      } catch (IOException e) {
         if (LOG.isFatalEnabled()) {
            LOG.fatal(e.getMessage(), e);
         }
         throw new SQLException(e.getMessage());
      }
      String[] statements = script.split(";");
      try {
         for (String statement : statements) {
            // Skips pieces of two or fewer characters, such as the blank text after the last ';'.
            if (statement.trim().length() > 2) {

               try {
                  sqlStatement.execute(statement);
               } catch (SQLException e) {
                  if (LOG.isWarnEnabled()) {
                     LOG.warn(e.getMessage(), e);
                  }

               }
            }
         }
      } finally {
         if (null != sqlStatement) {
            try {
               sqlStatement.close();
            } catch (SQLException e) {
               if (LOG.isFatalEnabled()) {
                  LOG.fatal(e.getMessage(), e);
               }
            }
         }
      }
      // Commits even when some statements failed, since those were only logged.
      connection.commit();
   }

   /**
    * Parses column 1 of the first row as the int version. An empty result inserts a first version
    * row, and the method then calls itself to read that row back.
    */
   private int findDBaseVersion(Connection connection, String parameterTableName) throws SQLException {
      if (connection == null) {
         throw new IllegalStateException("connection = null");
      }
      Statement sqlStatement = connection.createStatement();
      try {
         ResultSet rs = sqlStatement.executeQuery(MessageFormat.format(getSqlFindDbaseVersion(), parameterTableName));
         if (rs.next()) {
            return Integer.parseInt(rs.getString(1));
         }
         insertFirstVersion(sqlStatement, parameterTableName);
      } finally {
         sqlStatement.close();
      }
      return findDBaseVersion(connection, parameterTableName);
   }

   private void insertFirstVersion(Statement sqlStatement, String parameterTableName) throws SQLException {
      // The id query runs first, while the arguments are built, and {1} receives the id; running
      // the insert on the same Statement closes that query's result set.
      sqlStatement.execute(MessageFormat.format(getSqlInsertFirstVersion(), parameterTableName, getNextId(sqlStatement, parameterTableName)));
   }

   private Integer getNextId(Statement sqlStatement, String parameterTableName) throws SQLException {
      String sql = getSqlNextId();
      // Without a next-id query, MessageFormat renders the null id as the text null.
      if (sql == null)
         return null;
      ResultSet rs = sqlStatement.executeQuery(MessageFormat.format(sql, parameterTableName));
      if (rs.next()) {
         // getInt yields 0 when the value is SQL NULL; an empty result gives 1.
         return rs.getInt(1);
      }
      return 1;
   }

   /**
    * Lists every table the metadata shows, with no schema filter, and matches TABLE_NAME (column
    * 3) ignoring case, so a table of that name in any visible schema counts.
    */
   private boolean tableExist(Connection connection, String dbaseVersionTableName) throws SQLException {
      ResultSet rs = connection.getMetaData().getTables(null, null, null, new String[] { TABLE_TYPE });
      try {
         while (rs.next()) {
            if (dbaseVersionTableName.equalsIgnoreCase(rs.getString(3))) {
               return true;
            }
         }
      } finally {
         rs.close();
      }
      return false;
   }

   protected boolean tableExistNoDb(Connection connection, String dbaseVersionTableName) throws SQLException {
      // In a name pattern '_' matches any single character, so MY_TABLE would also match MYXTABLE;
      // the equalsIgnoreCase check keeps only the exact name.
      ResultSet rs = connection.getMetaData().getTables(null, null, dbaseVersionTableName, new String[] { TABLE_TYPE });
      try {
         while (rs.next()) {
            if (dbaseVersionTableName.equalsIgnoreCase(rs.getString(3))) {
               return true;
            }
         }
      } finally {
         rs.close();
      }
      return false;
   }
   
   
   protected boolean tableExist(Connection connection, String dbaseVersionTableName, String databaseUsername) throws SQLException {
       // The schema is upper-cased, so databaseUsername must be non-null; the table name is passed
       // unchanged as a pattern.
       ResultSet rs = connection.getMetaData().getTables(null, databaseUsername.toUpperCase(), dbaseVersionTableName, new String[] { TABLE_TYPE });
       try {
          while (rs.next()) {
             if (dbaseVersionTableName.equalsIgnoreCase(rs.getString(3))) {
                return true;
             }
          }
       } finally {
          rs.close();
       }
       return false;
    }

   @Override
   public void update(Connection connection, int applicationVersion, UpdateExecutor updateExecutor, String parameterTableName) throws UpdateException, SQLException {
      VersionState versionState = check(connection, applicationVersion, parameterTableName);
      LOG.info("Dbase version: " + versionState);
      if (VersionState.DBASE_NEWER.equals(versionState)) {
         throw new UpdateException(BUNDLE.getString("exception.appneedsupdate"), VersionState.DBASE_NEWER);
      }
      if (VersionState.DBASE_OLDER.equals(versionState)) {

         // Reads the stored version again, which check has already made sure exists.
         updateExecutor.setBaseVersion(findDBaseVersion(connection, parameterTableName));
         updateExecutor.setApplicationVersion(applicationVersion);
         updateExecutor.update();
         // Runs only if the executor returned without throwing. It is not committed here, so the
         // caller must commit.
         updateVersion(connection, parameterTableName, applicationVersion);
      }
   }

   /**
    * Like update, but returns the executor's collected error text, or an empty string when the
    * database was not older.
    */
   @Override
   public String updateAndShowError(Connection connection, int applicationVersion, UpdateExecutor updateExecutor, String parameterTableName) throws UpdateException, SQLException {
      VersionState versionState = check(connection, applicationVersion, parameterTableName);
      LOG.info("Dbase version: " + versionState);
      if (VersionState.DBASE_NEWER.equals(versionState)) {
         throw new UpdateException(BUNDLE.getString("exception.appneedsupdate"), VersionState.DBASE_NEWER);
      }
      if (VersionState.DBASE_OLDER.equals(versionState)) {

         updateExecutor.setBaseVersion(findDBaseVersion(connection, parameterTableName));
         updateExecutor.setApplicationVersion(applicationVersion);
         updateExecutor.update();

         updateVersion(connection, parameterTableName, applicationVersion);
         String errors = updateExecutor.getErrors();
         LOG.error(errors);
         return errors;

      }
      return "";
   }

   private void updateVersion(Connection connection, String tableName, int newVersion) throws SQLException {
      PreparedStatement statement = connection.prepareStatement(MessageFormat.format(getSqlUpdateVersion(), tableName));
      try {
         // The version is bound as text to the pattern's single '?' placeholder.
         statement.setString(1, String.valueOf(newVersion));
         statement.execute();
      } finally {
         statement.close();
      }
   }

   /**
    * Pattern creating the parameter table; it may hold several ';'-separated statements.
    */
   protected abstract String getSqlCreateTable();

   /**
    * Pattern whose first column in the first row holds the version as text.
    */
   protected abstract String getSqlFindDbaseVersion();

   /**
    * Pattern for the first version row; {1} is the next id.
    */
   protected abstract String getSqlInsertFirstVersion();

   protected abstract String getSqlUpdateVersion();

   /**
    * May return null when no id query is needed.
    */
   protected abstract String getSqlNextId();

   @Override
   public void setInitUrl(URL initUrl) {
      this.initUrl = initUrl;
   }
}
