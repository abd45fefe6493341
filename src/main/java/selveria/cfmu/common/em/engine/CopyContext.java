/*
 * Engine context for deep copies, with IEM as the default model type. Its visited map compares
 * keys by identity, so two distinct but equal model objects are tracked as separate entries.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;

import java.util.IdentityHashMap;
import java.util.Map;

public final class CopyContext extends EngineContext<ModelObject, ModelObject> {

    public CopyContext() {
        this(ExchangeModelType.IEM);
    }

    public CopyContext(ExchangeModelType modelType) {
        super(modelType);
    }

    @Override
    protected Map<ModelObject, ModelObject> createVisitedMap() {
        return new IdentityHashMap<ModelObject, ModelObject>();
    }
}
