/*
 * Holds the model type and a map of objects already visited during a traversal, with optional
 * details per object; subclasses choose the map. A null model type becomes IEM.
 */
package selveria.cfmu.common.em.engine;

import java.util.Map;

public abstract class EngineContext<VISITED, DETAILS> {
	
	private final ExchangeModelType modelType;
	private Map<VISITED, DETAILS> visitedMap;
	
	protected EngineContext(ExchangeModelType modelType) {
		this.modelType = modelType == null? ExchangeModelType.IEM : modelType;
		// createVisitedMap runs from this constructor, before subclass fields are set, so it must
		// not depend on them.
		this.visitedMap = createVisitedMap();
	}
	
	protected abstract Map<VISITED, DETAILS> createVisitedMap();
	
	public final ExchangeModelType getModelType() {
		return modelType;
	}

	public void setVisited(VISITED visiting) {
		this.visitedMap.put(visiting, null);
	}

	public void setVisitedDetails(VISITED visiting, DETAILS details) {
		this.visitedMap.put(visiting, details);
	}

	public DETAILS getVisitedDetails(VISITED visiting) {
		return this.visitedMap.get(visiting);
	}
	
	public boolean wasVisited(VISITED o) {
		return this.visitedMap.containsKey(o);
	}
}
