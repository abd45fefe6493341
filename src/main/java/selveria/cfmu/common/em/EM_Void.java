package selveria.cfmu.common.em;

import java.io.Serializable;

/**
 * The value of a void result; it holds no state.
 */
public final class EM_Void implements Serializable {

    /**
     * A fixed serial version; the class holds no fields to serialise.
     */
    private static final long serialVersionUID = 1L;

}
