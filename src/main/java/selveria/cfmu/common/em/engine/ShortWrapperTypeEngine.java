package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ShortTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * Boxed Short engine; validation is delegated to a primitive ShortTypeEngine with the same bounds.
 */
public final class ShortWrapperTypeEngine extends ObjectTypeEngine {
    // this can be used for holding a non-configured default engine instance
    public static ShortWrapperTypeEngine instance = new ShortWrapperTypeEngine();

    private ShortTypeEngine primitiveEngine;

    public ShortWrapperTypeEngine() {
        this(null, null, null, null);
    }

    /**
     * @param minLength the minimum value of short objects
     * @param maxLength the maximum value of short objects
     * @param minLengthExclusive {@code true} if a violation should occur if the value is equal to {@code minLength}
     * @param maxLengthInclusive {@code true} if the value may be equal to {@code maxLength}
     */
    public ShortWrapperTypeEngine(Short minLength, Short maxLength, Boolean minLengthExclusive, Boolean maxLengthInclusive) {
        // Despite the Length names, these are value bounds passed as min and max.
        primitiveEngine = new ShortTypeEngine(minLength, maxLength, minLengthExclusive, maxLengthInclusive);
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#getHandledType()
     */
    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        return Short.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepEquals(java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean deepEquals(Object left, Object right, EqualsContext context) {
        // Same rule as the primitive engine's object equality: the other value must also be a
        // Short.
        return left == right || (left != null && left.equals(right));
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#validate(java.lang.Object)
     */
    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
        // Null is valid here as well, since the primitive engine accepts null objects.
        return primitiveEngine.validate(value, context, version);
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepCopy(java.lang.Object)
     */
    @Override
    public Object deepCopy(Object value, CopyContext context) {
        /* primitive types are immutable in Java */
        /* better return the original object and save on short instance */
        return value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#delta(java.lang.Object, java.lang.Object)
     */
    @Override
    public ShortTypeDelta delta(Object left, Object right, DeltaContext context) {
        ShortTypeDelta delta = null;

        if (left != right) {
            if (left == null) {
                delta = new ShortTypeDelta();
                // Unlike ShortTypeEngine, null deltas here leave left and right unset.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (right == null) {
                delta = new ShortTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else {
                if (!left.equals(right)) {
                    delta = new ShortTypeDelta();
                    delta.setLeft((Short) left);
                    delta.setRight((Short) right);
                } // else they are equal and no delta is created
            }
        } // else they are equal

        return delta;
    }

}
