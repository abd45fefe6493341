package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.engine.ValidateContext;

/**
 * Validation contexts of the internal model.
 */
public enum ValidationContext implements selveria.cfmu.common.em.engine.ValidationContext {

    /**
     * DEFAULT is the only constant, so isDefault is true for every value of this enum.
     */
    DEFAULT;

    public boolean isDefault() {
        return this == DEFAULT;
    }

    /**
     * Returns the validation context that the given {@link ValidateContext} holds.
     */
    public static ValidationContext get(ValidateContext context) {
        // Throws ClassCastException when the held context is another enum implementing the engine
        // interface, such as a caller's own contexts.
        return (ValidationContext) context.getContext();
    }
}
