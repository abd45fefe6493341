/*
 * Handles boxed Long attributes by delegating bound validation to a private LongTypeEngine built
 * with the same four constructor arguments. Equality, copy and delta work directly on Long
 * objects.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.LongTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

public final class LongWrapperTypeEngine extends ObjectTypeEngine {

	/**
	 * Public singleton instance.
	 */
	public static LongWrapperTypeEngine instance = new LongWrapperTypeEngine();

	private LongTypeEngine primitiveEngine;

	public LongWrapperTypeEngine() {
		this(null,null,null,null);
	}

	public LongWrapperTypeEngine(Long minLength, Long maxLength,
			Boolean minLengthExclusive, Boolean maxLengthInclusive) {
		super();
		// The arguments become the primitive engine's min, max, minExclusive and maxInclusive, in
		// that order.
		primitiveEngine = new LongTypeEngine(minLength, maxLength, minLengthExclusive, maxLengthInclusive);
	}

	@Override
	public Class<?> getHandledType(EngineContext<?,?> context) {
		return Long.class;
	}
	
	@Override
	public boolean deepEquals(Object left, Object right, EqualsContext context) {
		return left == right || (left != null && left.equals(right));
	}
	
	@Override
	public TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
		// Routes through the Object overload, which accepts null and unboxes any other value.
		return primitiveEngine.validate(value, context, version);
	}
	
	@Override
	public Object deepCopy(Object value, CopyContext context) {
		return value;
	}
	
	@Override
	public LongTypeDelta delta(Object left, Object right, DeltaContext context) {
		LongTypeDelta delta = null;
		// Unlike in the primitive engine, null-side deltas here carry only the null flag, with no
		// left or right value.
		if (left != right) {
			if (left == null) {
	  			delta = new LongTypeDelta();
	  			delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
			}
			else if (right == null) {
	  			delta = new LongTypeDelta();
	  			delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
			}
			else if (! left.equals(right)) {
				delta = new LongTypeDelta();
				delta.setLeft((Long) left);
				delta.setRight((Long) right);
			}
		}
		return delta;
	}
}
