/*
 * Unchecked exception whose message names a primitive field that has no value defined.
 */
package selveria.cfmu.common.em;

public class UndefinedPrimitiveFieldException extends RuntimeException {

    private static final long serialVersionUID = -186077005232341417L;

    public UndefinedPrimitiveFieldException(final String field) {
        super("Primitive field '" + field + "' is undefined");
    }

}
