package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * Base class for enabling multiple types to implement the functionality of a name method. The name methods are:
 * <ul>
 * <li>deepEquals</li>
 * <li>validate</li>
 * <li>getHandledType</li>
 * <li>deepCopy</li>
 * <li>delta</li>
 * </ul>
 * 
 */
public abstract class TypeEngine {
    /**
     * @return the class this engine handles
     */
    protected abstract Class<?> getHandledType(EngineContext<?, ?> context);

    /**
     * @param leftObject
     * @param rightObject
     * @return {@code true} if both arguments are deep equal, based on their type internal deep equality definition, transiently.
     */
    public abstract boolean deepEquals(Object leftObject, Object rightObject, EqualsContext context);

    /**
     * @param leftArray
     * @param rightArray
     * @return {@code true} if both arguments are deep equal arrays, based on their type internal deep equality definition, transiently.
     */
    public abstract boolean deepEqualsArray(Object leftArray, Object rightArray, EqualsContext context);

    /**
     * Validates the argument following the engine's handled type rules and for the current version.
     */
    public TypeValidationError validate(Object value, ValidateContext context) {
        // Uses NMVersion.CURRENT_VERSION when the caller gives no version.
        return validate(value, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validates the argument following the engine's handled type rules.
     * 
     * @param version
     *            the version of the model to validate against
     */
    public abstract TypeValidationError validate(Object valueObject, ValidateContext context, NMVersion version);

    /**
     * Validates the properties of the given array and its items for the current version.
     */
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object array, ValidateContext context) {
        // Uses NMVersion.CURRENT_VERSION when the caller gives no version.
        return validateArray(arrayTypeEngine, array, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validates the properties of the given array and its items.
     * 
     * @param arrayTypeEngine
     *            the engine of the array type
     * @param arrayObject
     *            the array to validate
     * @param version
     *            the version of the model to validate against
     * @return the validation error, if any occurred, {@code null} otherwise.
     */
    public abstract TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context, NMVersion version);

    /**
     * @param srcObject
     * @return a deep copy of the argument.
     */
    public abstract Object deepCopy(Object srcObject, CopyContext context);

    /**
     * @param srcObject
     * @return a deep copy of the array argument.
     */
    public abstract Object deepCopyArray(Object srcObject, CopyContext context);

    /**
     * Compares the two objects.
     * 
     * @param leftObject
     *            the "from" object
     * @param rightObject
     *            the "to" object
     * @return the delta of the comparison, or {@code null} if none is found.
     */
    public abstract TypeDelta delta(Object leftObject, Object rightObject, DeltaContext context);

    /**
     * Compares the two arrays.
     * 
     * @param leftObject
     *            the "from" object
     * @param rightObject
     *            the "to" object
     * @return the delta of the comparison, or {@code null} if none is found.
     */
    public abstract ArrayTypeDelta deltaArray(Object leftObject, Object rightObject, DeltaContext context);

    /**
     * This method should return the {@link TypeEngine} instance that implements the underlying methods of the property configured with this engine, by default the
     * property handles itself, for derived types this method should return the base type implementations.
     * 
     * @return the {@link TypeEngine} uniquely identifying this type
     */
    public TypeEngine getImplementationTypeEngine() {
        // Derived types override this to return their base implementation engine.
        return this;
    }
}
