/*
 * Equality traversal context whose visited keys are identity pairs of model objects, each with a
 * Boolean result, held in a HashMap; the no-argument form uses IEM.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;

import java.util.HashMap;
import java.util.Map;

public final class EqualsContext extends EngineContext<IdentityPair<ModelObject>, Boolean> {
	
	public EqualsContext() {
		this(ExchangeModelType.IEM);
	}
	
	public EqualsContext(ExchangeModelType modelType) {
		super(modelType);
	}

	@Override
	protected Map<IdentityPair<ModelObject>, Boolean> createVisitedMap() {
		return new HashMap<IdentityPair<ModelObject>, Boolean>();
	}
	
}
