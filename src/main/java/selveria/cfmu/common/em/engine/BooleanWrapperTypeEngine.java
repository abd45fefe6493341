package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * This <code>ObjectTypeEngine</code> exposes engine functionalities for {@link Boolean} objects.
 *
 */
public final class BooleanWrapperTypeEngine extends ObjectTypeEngine {

    /**
     * The one and only instance.
     */
    public static BooleanWrapperTypeEngine instance = new BooleanWrapperTypeEngine();

    /**
     * Validation is delegated to a primitive engine, so Boolean values follow the same rules as
     * boolean values.
     */
    private BooleanTypeEngine primitiveEngine = new BooleanTypeEngine();

    /**
     * Constructor.
     */
    public BooleanWrapperTypeEngine() {
        super();
    }

    /**
     * Returns the <code>Boolean</code> type.
     *
     * @param context not used.
     * @return the <code>Boolean</code> type.
     * @see TypeEngine#getHandledType(EngineContext)
     */
    @Override
    public Class<?> getHandledType(@SuppressWarnings("unused") EngineContext<?, ?> context) {
        return Boolean.class;
    }

    /**
     * Compares two <code>Boolean</code> values (nullable).
     * <p>
     * The two values are considered equal if and only if they are the same object (according to <code>==</code>) or <code>a.equals(b)</code>.
     * </p>
     *
     * @param a       the left-hand-side <code>Boolean</code> value.
     * @param b       the right-hand-side <code>Boolean</code> value.
     * @param context the context for this method call.
     * @return The comparison result.
     * @see TypeEngine#deepEquals(Object, Object, EqualsContext)
     */
    @Override
    public boolean deepEquals(Object a, Object b, @SuppressWarnings("unused") EqualsContext context) {
        // Two nulls are equal through the identity test, and a null left side is never passed to
        // equals().
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Checks the persistence of the given <code>Boolean</code> value.
     * <p>
     * Rules are the same as for <code>boolean</code> primitive values.
     * </p>
     *
     * @param value   the <code>Boolean</code> object to check the appropriate persistence.
     * @param context the context for this method call.
     * @return the validation result of the primitive engine.
     * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
     */
    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
        // A null value is passed on unchanged, so the primitive engine decides what null means.
        return primitiveEngine.validate(value, context, nmVersion);
    }

    /**
     * Returns the input object.
     *
     * @param value   the <code>Boolean</code> object to return.
     * @param context the context for this method call.
     * @return the input object.
     * @see TypeEngine#deepCopy(Object, CopyContext)
     */
    @Override
    public Object deepCopy(Object value, @SuppressWarnings("unused") CopyContext context) {
        // Immutable type, so deepCopy() can be just the identity function for this type engine
        return value;
    }

    /**
     * Computes the delta between 2 <code>Boolean</code> objects.
     *
     * @param left    left <code>Boolean</code> object to compute the delta for.
     * @param right   right <code>Boolean</code> object to compute the delta for.
     * @param context the context for this method call.
     * @return the computed delta or null if none has been found.
     * @see TypeEngine#delta(Object, Object, DeltaContext)
     */
    @Override
    public BooleanTypeDelta delta(Object left, Object right, @SuppressWarnings("unused") DeltaContext context) {
        // Null means no difference. A delta is created only when the two sides differ.
        BooleanTypeDelta delta = null;

        // The identity check covers the case where both sides are null, and also the shared
        // Boolean.TRUE and Boolean.FALSE instances, without calling equals().
        if (left != right) {
            if (left == null) {
                delta = new BooleanTypeDelta();
                // A null left side against a non-null right side is recorded as a null delta going
                // from true to false. Left and right are not set, because there is no left value.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else {
                if (right == null) {
                    delta = new BooleanTypeDelta();
                    // A non-null left side against a null right side is the mirror case, recorded
                    // as a null delta going from false to true.
                    delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                } else {
                    // Both sides are non-null here, so equals() decides. Separate Boolean
                    // instances holding the same value give no delta.
                    if (!left.equals(right)) {
                        delta = new BooleanTypeDelta();
                        delta.setLeft((Boolean) left);
                        delta.setRight((Boolean) right);
                    }
                }
            }
        }

        return delta;
    }
}
