/*
 * Adapts a StructuredEngine to the ObjectTypeEngine contract: the handled type comes from the
 * wrapped engine, while equality, validation and copying are handed to the values themselves, cast
 * to ComplexModelObject or ModelObject. These four overrides are final, so subclasses only choose
 * the structured engine.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

public abstract class StructuredTypeEngine extends ObjectTypeEngine {
	private final StructuredEngine structuredEngine;

	protected StructuredTypeEngine(StructuredEngine structuredEngine) {
		this.structuredEngine = structuredEngine;
	}

	/* (non-Javadoc)
	 * @see selveria.cfmu.common.em.engine.TypeEngine#getHandledType() */
	@Override
	public final Class<?> getHandledType(EngineContext<?, ?> context) {
		return structuredEngine.getType();
	}

	/* (non-Javadoc)
	 * @see selveria.cfmu.common.em.engine.TypeEngine#deepEquals(java.lang.Object, java.lang.Object,
	 *      selveria.cfmu.common.em.engine.EqualsContext) */
	@Override
	public final boolean deepEquals(Object left, Object right, EqualsContext context) {
		// Same instance or both null gives true; a null left with a non-null right gives false;
		// otherwise the left object decides, right included.
		return left == right || (left != null && ((ComplexModelObject) left).deepEquals((ComplexModelObject) right, context));
	}

	/* (non-Javadoc)
	 * @see selveria.cfmu.common.em.engine.TypeEngine#validate(java.lang.Object, selveria.cfmu.common.em.engine.ValidateContext, selveria.cfmu.cua.NMVersion) */
	@Override
	public final TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
		// The value must be a non-null ModelObject, since its own validate is called directly.
		return ((ModelObject) value).validate(context, version);
	}

	/* (non-Javadoc)
	 * @see selveria.cfmu.common.em.engine.TypeEngine#deepCopy(java.lang.Object) */
	@Override
	public final Object deepCopy(Object src, CopyContext context) {
		// Copying is left to the source object, which must be a non-null ComplexModelObject.
		return ((ComplexModelObject) src).deepCopy(context);
	}
}
