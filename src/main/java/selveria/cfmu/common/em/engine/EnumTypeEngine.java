/*
 * Handles values of a model enum type: equality and copying work on the shared enum constants
 * themselves, validation is delegated to the ModelEnum value, and deltas come from the ModelObject
 * delta with the null cases adjusted here.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelEnum;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.delta.EnumTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

public final class EnumTypeEngine extends ObjectTypeEngine {
	
	/**
	 * Shared engine with no EnumEngine, so its handled type is ModelEnum itself.
	 */
	public static final TypeEngine instance = new EnumTypeEngine();
	private EnumEngine enumEngine;
	
	private EnumTypeEngine() {
		this.enumEngine = null;
	}

	public EnumTypeEngine(EnumEngine enumEngine) {
		this.enumEngine = enumEngine;
	}

	@Override
	public Class<?> getHandledType(EngineContext<?,?> context) {
		return this.enumEngine == null? ModelEnum.class : this.enumEngine.getType();
	}

	
	@Override
	public boolean deepEquals(Object left,	Object right, EqualsContext context) {
		return left == right;
	}

	
	@Override
	public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
		return value == null ? null : ((ModelEnum)value).validate(context, nmVersion);
	}

	
	@Override
	public Object deepCopy(Object src, CopyContext context) {
		return src;
	}

	
	@Override
	public EnumTypeDelta delta(Object left, Object right, DeltaContext context) {
		
		EnumTypeDelta delta = null;
		// The same reference, including both null, means no delta and null is returned.
		if (left != right) {
			
			if (left == null) {
				
				// With left null the delta is produced from the right value's side, so its value
				// strings are swapped back below and the null flag is marked as going from true to
				// false, as for a missing left value.
				delta = (EnumTypeDelta) ((ModelObject) right).delta((ModelObject) left, context);
				
				String rightValue = delta.getValueDelta().getRight();
				String leftValue = delta.getValueDelta().getLeft();
				
				StringTypeDelta valueDelta = new StringTypeDelta();
				valueDelta.setLeft(rightValue);
				valueDelta.setRight(leftValue);
				valueDelta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
				delta.setValueDelta(valueDelta);
				
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
				
			} else {
				
				delta = (EnumTypeDelta) ((ModelObject) left).delta((ModelObject) right, context);
				if (right == null) {
					delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
				}
			}
		}
		
		return delta;
	}

}
