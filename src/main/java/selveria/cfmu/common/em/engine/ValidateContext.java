package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.validation.EMElementTypeValidationError;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Context object for validate calls in the generated classes.
 *
 */
public class ValidateContext extends EngineContext<ModelObject, EMElementTypeValidationError> {
    /**
     * Can be any ValidationContext; the constructors accept the given value without checking it.
     */
    private final ValidationContext context;
    private final String role;

    /**
     * Construct a {@link ValidateContext} for the default {@link ExchangeModelType}
     */
    public ValidateContext(ValidationContext context, String role) {
        // Defaults to the IEM exchange model.
        super(ExchangeModelType.IEM);
        this.context = context;
        this.role    = role;
    }

    @Override
    protected Map<ModelObject, EMElementTypeValidationError> createVisitedMap() {
        // Identity map: objects that are equal but distinct are each visited, and shared
        // references are validated only once.
        return new IdentityHashMap<ModelObject, EMElementTypeValidationError>();
    }

    /**
     * Construct a {@link ValidateContext} for a particular {@link ExchangeModelType}
     */
    public ValidateContext(ExchangeModelType modelType, ValidationContext context, String role) {
        super(modelType);
        this.context = context;
        this.role    = role;
    }

    /**
     * The role that is being validated.
     */
    public String getRole() {
        return role;
    }

    public ValidationContext getContext() {
        return context;
    }

    /**
     * @see selveria.cfmu.common.iem.validation.ValidationContext#get(ValidateContext)
     */
    @Deprecated
    public selveria.cfmu.common.iem.validation.ValidationContext getValidationContext() {
        // Builds the validation-package context from this object on every call.
        return selveria.cfmu.common.iem.validation.ValidationContext.get(this);
    }
};
