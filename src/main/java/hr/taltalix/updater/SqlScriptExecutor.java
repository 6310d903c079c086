package hr.taltalix.updater;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Izvrsava SQL skripte
 */
public class SqlScriptExecutor {

    private static final Log LOG = LogFactory.getLog(SqlScriptExecutor.class);

    /**
     * Errors pile up over every run on this instance and are never cleared.
     */
    private StringBuilder errors = new StringBuilder();

    /**
     * Izvrsi update skriptu
     *
     * @param updateScript ime datoteke koja sadrzi srkiptu za update
     */
    public void executeUpdateScript(String updateScript, Connection con) throws SQLException {
        // Resolves the name as a classpath resource; a missing resource gives a null URL.
        executeUpdateScript(SqlScriptExecutor.class.getClassLoader().getResource(
                    updateScript), con);
    }

    /**
     * Izvrsi update skriptu
     *
     * @param updateScriptUrl url datoteke koja sadrzi srkiptu za update
     */
    public void executeUpdateScript(URL updateScriptUrl, Connection con) throws SQLException {
        execute(loadScript(updateScriptUrl), con);
    }

    /**
     * Izvrsi update skriptu
     *
     * @param updateScript update skripta
     */
    public void execute(String updateScript, Connection con) throws SQLException {
        LOG.info("Executing update script...");
        List<String> statements = prepareUpdateScript(updateScript);
        Statement s = con.createStatement();

        // A failing statement is logged and recorded, then the rest still run; nothing is thrown
        // to the caller.
        for (String query : statements) {
            try {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Executing statement: " + query);
                }

                s.execute(query);
            } catch (SQLException e) {
                // Prati greske pojavljivanja
                errors.append("Execute:" + query);
                errors.append("\n");
                errors.append("Greska:" + e.getMessage());
                errors.append("\n");

                if (LOG.isWarnEnabled()) {
                    LOG.warn("Error in statement: " + query, e);
                }
            }
        }
        s.close();
    }

    /**
     * Pretvara ucitanu update skriptu u listu izvrsivih sql statementa. Oni se dakle dijele na temelju delimitera i
     * odstrane se prazni i oni komentirani.
     *
     * @param updateScript ucitana update skripta
     * @return lista statementa
     */
    private List<String> prepareUpdateScript(String updateScript) {
        // Splits on every semicolon, including ones inside string literals or comments.
        String[] statements = updateScript.split(";");

        LinkedList<String> returnableList = new LinkedList<String>();

        // Matches pieces made only of spaces and line breaks; tabs are not covered.
        Pattern whitespace = Pattern.compile("( |\n|\r\n)*");

        for (String statement : statements) {
            // Comment lines are taken out, so a piece made only of comments is dropped and the SQL
            // after a comment line still runs.
            statement = statement.replaceAll("(?m)^\\s*--.*$", "");
            if (!whitespace.matcher(statement).matches()) {
                returnableList.add(statement);
            }
        }

        return returnableList;
    }

    /**
     * Ucitaj update skriptu
     *
     * @param url url datoteke koja sadrzi update skriptu
     */
    private String loadScript(URL url) {
        LOG.info("Loading script: " + url);
        
        try {
            return IOUtils.toString(url, "UTF-8");
        } catch (IOException e) {
            // Wraps I/O failure unchecked so callers only declare SQLException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Dohvaca greske errore kod izvrsavanja SQL skripti
     */
    public String getErrors() {
        return errors.toString();
    }
}
