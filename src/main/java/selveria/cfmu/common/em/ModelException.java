package selveria.cfmu.common.em;

/**
 * Checked exception carried by a method result of the model.
 */
public class ModelException extends Exception {

    /**
     * A fixed serial version for this serialisable exception.
     */
    private static final long serialVersionUID = 1L;

}
