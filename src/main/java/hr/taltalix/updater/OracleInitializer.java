package hr.taltalix.updater;

/**
 * Inicijalizira ili radi update tablice parametara.
 *
 */
public class OracleInitializer extends DefaultInitializer {

}
