package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ByteTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * This <code>ObjectTypeEngine</code> exposes engine functionalities for {@link Byte} objects.
 */
public final class ByteWrapperTypeEngine extends ObjectTypeEngine {

    /**
     * The one and only instance.
     */
    public static ByteWrapperTypeEngine instance = new ByteWrapperTypeEngine();

    /**
     * All min and max validation is delegated to this primitive engine, built from the constructor
     * arguments.
     */
    private ByteTypeEngine primitiveEngine;

    /**
     * Constructor.
     */
    public ByteWrapperTypeEngine() {
        // With no constraints, every Byte is accepted, and null always passes.
        this(null, null, null, null);
    }

    /**
     * Constructor with constraints.
     *
     * @param minLength          the min value.
     * @param maxLength          the max value.
     * @param minLengthExclusive the min value is exclusive.
     * @param maxLengthInclusive the max value is inclusive.
     */
    public ByteWrapperTypeEngine(Byte minLength, Byte maxLength, Boolean minLengthExclusive, Boolean maxLengthInclusive) {
        // The four values are passed in the same order as ByteTypeEngine expects: min, max,
        // whether min is exclusive, whether max is inclusive.
        primitiveEngine = new ByteTypeEngine(minLength, maxLength, minLengthExclusive, maxLengthInclusive);
    }

    /**
     * Returns the <code>Byte</code> type.
     *
     * @param context not used.
     * @return the <code>Byte</code> type.
     * @see TypeEngine#getHandledType(EngineContext)
     */
    @Override
    public Class<?> getHandledType(@SuppressWarnings("unused") EngineContext<?, ?> context) {
        return Byte.class;
    }

    /**
     * Compares two <code>Byte</code> values (nullable).
     * <p>
     * The two values are considered equal if and only if they are the same object (according to <code>==</code>) or <code>a.equals(b)</code>.
     * </p>
     *
     * @param a       the left-hand-side <code>Byte</code> value.
     * @param b       the right-hand-side <code>Byte</code> value.
     * @param context the context for this method call.
     * @return The comparison result.
     * @see TypeEngine#deepEquals(Object, Object, EqualsContext)
     */
    @Override
    public boolean deepEquals(Object a, Object b, @SuppressWarnings("unused") EqualsContext context) {
        // Two nulls are equal. A null left side is never passed to equals().
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Checks the persistence of the given <code>Byte</code> value against the defined min/max constraints.
     * <p>
     * Rules are the same as for <code>byte</code> primitive values.
     * </p>
     *
     * @param value   the <code>Byte</code> object to check the appropriate persistence.
     * @param context the context for this method call.
     * @return the validation result (null if no constraint violation is found).
     * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
     */
    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
        // A null value passes, because the primitive engine returns null for it before any bound
        // is checked.
        return primitiveEngine.validate(value, context, nmVersion);
    }

    /**
     * Returns the given <code>Byte</code> object.
     * <p>
     * This is because <code>Byte</code> objects are immutable.
     * </p>
     *
     * @param src     the <code>Byte</code> object to deep-copy.
     * @param context the context for this method call.
     * @return the given <code>Byte</code> object.
     * @see TypeEngine#deepCopy(Object, CopyContext)
     */
    @Override
    public Object deepCopy(Object src, @SuppressWarnings("unused") CopyContext context) {
        // Immutable type, so deepCopy() can be just the identity function for this type engine
        return src;
    }

    /**
     * Computes the delta between 2 <code>Byte</code> objects.
     *
     * @param left    left <code>Byte</code> object to compute the delta for.
     * @param right   right <code>Byte</code> object to compute the delta for.
     * @param context the context for this method call.
     * @return the computed delta or null if none has been found.
     * @see TypeEngine#delta(Object, Object, DeltaContext)
     */
    @Override
    public ByteTypeDelta delta(Object left, Object right, @SuppressWarnings("unused") DeltaContext context) {
        // Unlike ByteTypeEngine.delta, the null cases here set only the null delta and leave left
        // and right unset.
        ByteTypeDelta delta = null;

        if (left != right) {
            if (left == null) {
                delta = new ByteTypeDelta();
                // A null left side is encoded as a null delta going from true to false.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else {
                if (right == null) {
                    delta = new ByteTypeDelta();
                    // A null right side is encoded as a null delta going from false to true.
                    delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                } else {
                    // Both sides are non-null here, so equal values from different Byte instances
                    // give no delta.
                    if (!left.equals(right)) {
                        delta = new ByteTypeDelta();
                        delta.setLeft((Byte) left);
                        delta.setRight((Byte) right);
                    }
                }
            }
        }

        return delta;
    }
}
