/*
 * Delta policy for one class type id: maps attribute enum constants to AttributeDeltaPolicy
 * objects, each holding the TypeDeltaAlgorithm for that attribute.
 */
package selveria.cfmu.common.em.engine;

import java.util.HashMap;
import java.util.Map;

public class ClassDeltaPolicy extends ComplexEMElementDeltaPolicy {
    private final Map<Enum<?>, AttributeDeltaPolicy> policies = new HashMap();

    public ClassDeltaPolicy(String typeId) {
        super(typeId);
    }

    /**
     * Registering the same attribute again replaces its earlier policy.
     */
    public void registerPolicy(Enum<?> attribute, TypeDeltaAlgorithm typeDeltaAlgorithm) {
        policies.put(attribute, new AttributeDeltaPolicy(attribute, typeDeltaAlgorithm));
    }

    public boolean containsAttribute(Enum<?> attribute) {
        return policies.containsKey(attribute);
    }

    /**
     * Returns null for an attribute that was never registered.
     */
    public TypeDeltaAlgorithm getTypeDeltaAlgorithm(Enum<?> attribute) {
        TypeDeltaAlgorithm typeDeltaAlgorithm = null;
        AttributeDeltaPolicy policy = policies.get(attribute);
        if (policy != null) {
            typeDeltaAlgorithm = policy.getTypeDeltaAlgorithm();
        }
        return typeDeltaAlgorithm;
    }
}
