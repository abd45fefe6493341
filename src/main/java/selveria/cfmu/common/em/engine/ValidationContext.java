package selveria.cfmu.common.em.engine;

/**
 * Named the same as the validation-package ValidationContext, so any use of that one must give its
 * full name.
 */
public interface ValidationContext {

    /**
     * Check if this {@link ValidationContext} is the default one
     */
    public boolean isDefault();
}
