/*
 * Context for delta computation that carries a PolicyMap of class policies keyed by type id. Its
 * visited map records a TypeDelta for each IdentityPair of model objects, with lookups following
 * IdentityPair's equals and hashCode.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.delta.TypeDelta;

import java.util.HashMap;
import java.util.Map;

public final class DeltaContext extends EngineContext<IdentityPair<ModelObject>, TypeDelta> {

    private PolicyMap policyMap;
    
    public DeltaContext() {
        this(ExchangeModelType.IEM, null);
    }

    public DeltaContext(ExchangeModelType modelType) {
        this(modelType, null);
    }

    public DeltaContext(ExchangeModelType modelType, PolicyMap policyMap) {
        super(modelType);
        // A null policy map is replaced by an empty one, so getPolicyMap never returns null. A map
        // passed in is shared, so registrations through any context holding it are seen by all of
        // them.
        if (policyMap == null) {
            this.policyMap = new PolicyMap();
        } else {
            this.policyMap = policyMap;
        }
    }

    public void registerPolicy(ComplexEMElementDeltaPolicy policy) {
        policyMap.registerClassPolicy(policy);
    }

    public ComplexEMElementDeltaPolicy getPolicy(String typeId) {
        return policyMap.getClassPolicy(typeId);
    }

    public PolicyMap getPolicyMap() {
        return policyMap;
    }

    @Override
    protected Map<IdentityPair<ModelObject>, TypeDelta> createVisitedMap() {
        return new HashMap<IdentityPair<ModelObject>, TypeDelta>();
    }

    /**
     * Creates its HashMap on the first registration. Lookups before that return null, and a second
     * policy with the same type id replaces the first.
     */
    public static class PolicyMap {
        private Map<String, ComplexEMElementDeltaPolicy> policyMap = null;

        public void registerClassPolicy(ComplexEMElementDeltaPolicy policy) {
            if (policyMap == null) {
                policyMap = new HashMap();
            }
            policyMap.put(policy.getTypeId(), policy);
        }

        public ComplexEMElementDeltaPolicy getClassPolicy(String typeId) {
            return policyMap == null ? null : policyMap.get(typeId);
        }
    }
}
