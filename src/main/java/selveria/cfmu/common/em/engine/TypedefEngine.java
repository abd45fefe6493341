package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.common.iem.validation.TypedefTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.List;
import java.util.Map;

/**
 * {@link TypedefEngine} is an abstract base class for typedef engines.
 *
 */
public abstract class TypedefEngine {
    /**
     * Identifier of this typedef, recorded on the error produced when manual validation fails.
     */
    private String     typeId;
    private TypeEngine typeEngine;
    /**
     * Optional; stays null when the two-argument constructor is used, and then only the underlying
     * type engine validates.
     */
    private ManualValidator<?, ?>  manualValidator;

    /**
     * Construct a new typedef engine.
     *
     * @param typeId of typedef
     * @param typeEngine of underlying implementation type engine
     */
    protected TypedefEngine(String typeId, TypeEngine typeEngine) {
        this.typeId     = typeId;
        this.typeEngine = typeEngine;
    }

    /**
     * Construct a new typedef engine with manual validator.
     *
     * @param typeId of typedef
     * @param typeEngine of underlying implementation type engine
     * @param manualValidator manual validator of this type
     */
    protected TypedefEngine(String typeId, TypeEngine typeEngine, ManualValidator<?, ?> manualValidator) {
        this.typeId          = typeId;
        this.typeEngine      = typeEngine;
        this.manualValidator = manualValidator;
    }

    /**
     * The functional type of the engine.
     *
     * @see TypeEngine#getHandledType(EngineContext)
     */
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        return typeEngine.getHandledType(context);
    }

    /**
     * Recursively compare two typedef objects.
     */
    public boolean deepEquals(Object o1, Object o2, EqualsContext context) {
        return typeEngine.deepEquals(o1, o2, context);
    }

    /**
     * Recursively compare two arrays of typedef objects.
     */
    public boolean deepEqualsArray(Object a1, Object a2, EqualsContext context) {
        return typeEngine.deepEqualsArray(a1, a2, context);
    }

    /**
     * Validate the typedef value.
     * @return ValidationErrors
     */
    public TypeValidationError validate(Object objectValue, ValidateContext context) {
        return validate(objectValue, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate the typedef value at a given NM release version.
     * @return ValidationErrors
     */
    public TypeValidationError validate(Object objectValue, ValidateContext context, NMVersion nmversion) {
        // The underlying type engine validates first; its errors are returned as they are.
        TypeValidationError errors = typeEngine.validate(objectValue, context, nmversion);

        // Manual validation runs only when the underlying type found no errors, so the two kinds
        // of error never appear in one result.
        if (errors == null && manualValidator != null) {
            Map<String, List<ValidationError>> validationErrors = manualValidator._validate(objectValue, context, nmversion);

            // A null or empty map means the manual check passed, and the null result from the type
            // engine is kept.
            if (validationErrors != null && !validationErrors.isEmpty()) {
                // A new typedef-specific error carries the typedef id, so the caller can tell
                // which typedef's manual rules failed.
                errors = new TypedefTypeValidationError();
                ((TypedefTypeValidationError)errors).setTypedef(typeId);
                errors.setManualValidationErrorsMap(validationErrors);
            }
        }

        return errors;
    }

    /**
     * Validate an array of typedef objects.
     * @return validation errors array
     */
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context) {
        return validateArray(arrayTypeEngine, arrayObject, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate an array of typedef objects at a given NM version.
     * @return validation errors array
     */
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context, NMVersion nmversion) {
        // Array validation is delegated to the underlying engine only; the manual validator is not
        // applied to arrays.
        return typeEngine.validateArray(arrayTypeEngine, arrayObject, context, nmversion);
    }

    /**
     * Create a deep copy of an array of typedef objects.
     *
     * @param arrayObject to deep copy
     * @return deep-copied object
     */
    public Object deepCopyArray(Object arrayObject, CopyContext context) {
        return typeEngine.deepCopyArray(arrayObject, context);
    }

    /**
     * Deep copy a typedef object.
     *
     * @param objectValue to deep copy
     * @return deep-copied object
     */
    public Object deepCopy(Object objectValue, CopyContext context) {
        return typeEngine.deepCopy(objectValue, context);
    }

    /**
     * Produce a delta between typedef objects.
     *
     * @param leftObject the 'old' value
     * @param rightObject the 'new' value
     * @return Delta
     */
    public TypeDelta delta(Object leftObject, Object rightObject, DeltaContext context) {
        return typeEngine.delta(leftObject, rightObject, context);
    }

    /**
     * Produce a delta between arrays of typedef objects.
     *
     * @param leftArrayObject the 'old' value
     * @param rightArrayObject the 'new' value
     * @return Delta
     */
    final public ArrayTypeDelta deltaArray(Object leftArrayObject, Object rightArrayObject, DeltaContext context) {
        return typeEngine.deltaArray(leftArrayObject, rightArrayObject, context);
    }

    public TypeEngine getImplementationTypeEngine() {
        // Delegates again, so a chain of typedefs resolves down to the innermost non-typedef
        // engine.
        return typeEngine.getImplementationTypeEngine();
    }
}
