/*
 * Wraps an SQLException so that its message also shows the failing SQL, as in "Error
 * statement:\n<sql>\nSQL error: <cause message>".
 */
package hr.taltalix.updater;

import java.sql.SQLException;

/**
 * SQLException sa informacijom o statementu koji je izvrsen
 */
public class InformativeSQLException extends SQLException {

    private String failingStatement;

    public InformativeSQLException(String failingStatement, SQLException e) {
        super("Error statement:\n" + failingStatement + "\nSQL error: "
                + e.getMessage());
        // Copies the cause's stack trace instead of chaining the cause, which is not kept.
        setStackTrace(e.getStackTrace());
        this.failingStatement = failingStatement;
    }

    public String getFailingStatement() {
        return failingStatement;
    }
}
