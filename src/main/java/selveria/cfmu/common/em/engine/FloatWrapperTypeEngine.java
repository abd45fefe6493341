/*
 * Handles boxed Float values by reusing a FloatTypeEngine with the same bounds for validation,
 * while equality, copy and delta work on the Float objects directly.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.FloatTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

public final class FloatWrapperTypeEngine extends ObjectTypeEngine {
	
	/**
	 * Shared engine with no bounds.
	 */
	public static FloatWrapperTypeEngine instance = new FloatWrapperTypeEngine();
	private FloatTypeEngine primitiveEngine;
	
	public FloatWrapperTypeEngine() {
		this(null, null, null, null);
	}

	public FloatWrapperTypeEngine(Float min, Float max, Boolean minExclusive, Boolean maxInclusive) {
		this.primitiveEngine = new FloatTypeEngine(min, max, minExclusive, maxInclusive);
	}
	
	
	@Override
	public Class<?> getHandledType(EngineContext<?,?> context) {
		return Float.class;
	}
	
	
	@Override
	public boolean deepEquals(Object left, Object right, EqualsContext context) {
		// Float.equals decides, so NaN equals NaN and 0.0f differs from -0.0f.
		return left == right || (left != null && left.equals(right));
	}

	
	@Override
	public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
		// The primitive engine's object form treats null as valid and unboxes otherwise.
		return this.primitiveEngine.validate(value, context, nmVersion);
	}

	
	@Override
	public Object deepCopy(Object value, CopyContext context) {
		// Float is immutable, so the value itself is returned as its copy.
		return value;
	}
	

	@Override
	public FloatTypeDelta delta(Object left, Object right, DeltaContext context) {
		
		FloatTypeDelta delta = null;
		if (left != right) {
			
			// Unlike FloatTypeEngine.delta, the null cases carry only the null flag change and no
			// left or right values.
			if (left == null) {
					
				delta = new FloatTypeDelta();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));				
				
			} else if (right == null) {
				
				delta = new FloatTypeDelta();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));				
				
			} else if (!left.equals(right)) {
				
				delta = new FloatTypeDelta();
				delta.setLeft((Float) left);
				delta.setRight((Float) right);
			}
		}
		
		return delta;
	}

}
