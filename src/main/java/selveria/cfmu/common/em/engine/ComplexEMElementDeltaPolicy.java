/*
 * Base of delta policies; holds the type id under which a PolicyMap stores the policy and later
 * finds it.
 */
package selveria.cfmu.common.em.engine;

public abstract class ComplexEMElementDeltaPolicy {

    private final String typeId;

    public ComplexEMElementDeltaPolicy(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    } 
}
