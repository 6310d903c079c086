/*
 * Subclass that adds nothing to the session factory bean it extends.
 */
package hr.taltalix.orm.hibernate3;

public class TestSessionFactoryBean extends LocalSessionFactoryBean {
}
