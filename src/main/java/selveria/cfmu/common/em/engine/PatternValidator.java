/*
 * Contract for a string pattern: compile, match values, report its text.
 */
package selveria.cfmu.common.em.engine;

public interface PatternValidator {

    void compile();

    boolean matches(String value);

    String pattern();

}
