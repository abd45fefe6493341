package selveria.cfmu.common.em.engine;

/**
 * Unchecked; raised when an engine cannot be found, built or used.
 */
public class EngineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EngineException(final String message) {
        super(message);
    }

    /**
     * Wraps a reflective failure, as IEMEngine.newInstance does.
     */
    public EngineException(final Throwable cause) {
        super(cause);
    }

}
