package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.CharTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * This <code>ObjectTypeEngine</code> exposes engine functionalities for <code>Character</code> objects.
 *
 */
public final class CharWrapperTypeEngine extends ObjectTypeEngine {

    /**
     * The one and only instance.
     */
    public static CharWrapperTypeEngine instance = new CharWrapperTypeEngine();

    /**
     * Validation is delegated to the primitive engine, which accepts every value, null included.
     */
    private CharTypeEngine primitiveEngine = new CharTypeEngine();

    /**
     * Constructor.
     */
    public CharWrapperTypeEngine() {
        super();
    }

    /**
     * Returns {@link Character} type.
     *
     * @param context not used.
     * @return the {@link Character} type.
     * @see TypeEngine#getHandledType(EngineContext)
     */
    @Override
    public Class<?> getHandledType(@SuppressWarnings("unused") EngineContext<?, ?> context) {
        return Character.class;
    }

    /**
     * Compares two <code>Character</code> values (nullable).
     * <p>
     * The two values are considered equal if and only if they are the same object (according to <code>==</code>) or <code>a.equals(b)</code>.
     * </p>
     *
     * @param a       the left-hand-side <code>Character</code> value.
     * @param b       the right-hand-side <code>Character</code> value.
     * @param context the context for this method call.
     * @return The comparison result.
     * @see TypeEngine#deepEquals(Object, Object, EqualsContext)
     */
    @Override
    public boolean deepEquals(Object a, Object b, @SuppressWarnings("unused") EqualsContext context) {
        // Two nulls are equal, and a null left side is never passed to equals().
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Checks the persistence of the given <code>Character</code> object value.
     * <p>
     * Rules are the same as for <code>char</code> primitive values.
     * </p>
     * <p>
     * No error can be returned.
     * </p>
     *
     * @param value   the <code>Character</code> object to check the appropriate persistence.
     * @param context the context for this method call.
     * @return always null.
     * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
     */
    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
        // The primitive engine's Object overload always returns null, so every Character, null
        // included, passes.
        return primitiveEngine.validate(value, context, nmVersion);
    }

    /**
     * Returns the given <code>Character</code> object.
     * <p>
     * This is because <code>Character</code> objects are immutable.
     * </p>
     *
     * @param src     the <code>Character</code> object to deep-copy.
     * @param context the context for this method call.
     * @return the given <code>Character</code> object.
     * @see TypeEngine#deepCopy(Object, CopyContext)
     */
    @Override
    public Object deepCopy(Object src, @SuppressWarnings("unused") CopyContext context) {
        // Immutable type, so deepCopy() can be just the identity function for this type engine
        return src;
    }

    /**
     * Computes the delta between 2 <code>Character</code> objects.
     *
     * @param left    left <code>Character</code> object to compute the delta for.
     * @param right   right <code>Character</code> object to compute the delta for.
     * @param context the context for this method call.
     * @return the computed delta or null if none has been found.
     * @see TypeEngine#delta(Object, Object, DeltaContext)
     */
    @Override
    public CharTypeDelta delta(Object left, Object right, @SuppressWarnings("unused") DeltaContext context) {
        // Unlike CharTypeEngine.delta, the null cases here set only the null delta and leave left
        // and right unset.
        CharTypeDelta delta = null;

        if (left != right) {
            if (left == null) {
                delta = new CharTypeDelta();
                // A null left side is encoded as a null delta going from true to false.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else {
                if (right == null) {
                    delta = new CharTypeDelta();
                    // A null right side is encoded as a null delta going from false to true.
                    delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                } else {
                    // Separate Character instances with the same value are equal here and give no
                    // delta.
                    if (!left.equals(right)) {
                        delta = new CharTypeDelta();
                        delta.setLeft((Character) left);
                        delta.setRight((Character) right);
                    }
                }
            }
        }

        return delta;
    }
}
