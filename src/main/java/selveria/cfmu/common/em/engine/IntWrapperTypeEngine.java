/*
 * Handles boxed Integer values by handing validation to an IntTypeEngine built from the
 * constructor's four bounds, so the wrapper applies the same min and max rules. Equality uses
 * equals, copying returns the same object, and delta reports either a null change or the two
 * differing values.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.IntTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

public final class IntWrapperTypeEngine
        extends ObjectTypeEngine
{
    public static IntWrapperTypeEngine instance = new IntWrapperTypeEngine();
    /**
     * Bounds holder that only validate uses.
     */
    private IntTypeEngine primitiveEngine;

    public IntWrapperTypeEngine() {
        this(null, null, null, null);
    }

    public IntWrapperTypeEngine(Integer minLength,
                                Integer maxLength,
                                Boolean minLengthExclusive,
                                Boolean maxLengthInclusive)
    {
        super();
        // minLength and maxLength become the inner engine's min and max, and the two flags become
        // its minExclusive and maxInclusive.
        this.primitiveEngine = new IntTypeEngine(minLength, maxLength, minLengthExclusive, maxLengthInclusive);
    }

    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        return Integer.class;
    }

    @Override
    public boolean deepEquals(Object left, Object right, EqualsContext context) {
        return left == right || left != null && left.equals(right);
    }

    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
        // A null value goes through the inner engine's Object overload, which returns no error.
        return this.primitiveEngine.validate(value, context, version);
    }

    @Override
    public Object deepCopy(Object value, CopyContext context) {
        return value;
    }

    @Override
    public IntTypeDelta delta(Object left, Object right, DeltaContext context) {
        // Unlike IntTypeEngine.delta, a null side records only the null delta and not the left and
        // right values.
        IntTypeDelta delta = null;
        if (left != right) {
            if (left == null) {
                delta = new IntTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (right == null) {
                delta = new IntTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else if (!left.equals(right)) {
                delta = new IntTypeDelta();
                delta.setLeft((Integer) left);
                delta.setRight((Integer) right);
            }
        }

        return delta;
    }
}
