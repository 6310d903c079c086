/*
 * Feeds SqlScriptExecutor one script on an in-memory H2 database and checks how it handles pieces
 * between semicolons. Pieces that are blank or hold only a comment must be skipped without error.
 * A comment in front of a statement must not stop that statement. A failing statement must be
 * recorded in getErrors while later statements still run.
 */
package hr.taltalix.updater;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SqlScriptExecutorTest {

    private Connection connection;

    @Before
    public void connect() throws SQLException {
        connection = DriverManager.getConnection("jdbc:h2:mem:scripts");
    }

    @After
    public void close() throws SQLException {
        connection.close();
    }

    @Test
    public void skipsBlankAndCommentPiecesAndRecordsFailingStatement() throws SQLException {
        SqlScriptExecutor executor = new SqlScriptExecutor();
        // Split on semicolons this yields six pieces in order: X_FIRST, whitespace only, a comment
        // only, a header comment before X_THIRD, the failing INSERT, and X_SECOND, which comes
        // after the failure yet must still run.
        executor.execute("CREATE TABLE X_FIRST (ID INT);\n \n;"
                + "-- a comment piece with no statement\n;"
                + "-- a header comment\nCREATE TABLE X_THIRD (ID INT);\n"
                + "INSERT INTO X_NO_SUCH_TABLE VALUES (1);\n"
                + "CREATE TABLE X_SECOND (ID INT);", connection);

        connection.createStatement().executeQuery("SELECT * FROM X_FIRST");
        connection.createStatement().executeQuery("SELECT * FROM X_SECOND");
        connection.createStatement().executeQuery("SELECT * FROM X_THIRD");
        Assert.assertTrue(executor.getErrors(), executor.getErrors().contains("INSERT INTO X_NO_SUCH_TABLE"));
        // No error may mention "comment", showing the comment-only piece was skipped rather than
        // run and failed.
        Assert.assertFalse(executor.getErrors(), executor.getErrors().contains("comment"));
    }
}
