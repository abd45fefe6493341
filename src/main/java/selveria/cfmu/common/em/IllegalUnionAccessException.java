/*
 * Unchecked exception whose message names the requested union variant and the actual one, both
 * given as enum values.
 */
package selveria.cfmu.common.em;

public class IllegalUnionAccessException extends RuntimeException {

    private static final long serialVersionUID = -5923568646955185424L;

    public IllegalUnionAccessException(final Enum requested, final Enum actual) {
        super("Requested variant is '" + requested + "' while actual is '" + actual + "'");
    }

}
