package selveria.cfmu.common.em.engine;

/**
 * Defines the delta engine that must be used for a certain union attribute.
 * 
 * @see DeltaContext
 */
public class AttributeDeltaPolicy {
    /**
     * Both fields are fixed at construction. Neither argument is checked for null, so the getters
     * may return null.
     */
    private final Enum<?> attribute;
    private final TypeDeltaAlgorithm typeDeltaAlgorithm;
    
    /**
     * Creates a new {@link AttributeDeltaPolicy}.
     * 
     * @param attribute union attribute
     * @param typeDeltaAlgorithm delta engine to use for that attribute
     */
    public AttributeDeltaPolicy(final Enum<?> attribute, final TypeDeltaAlgorithm typeDeltaAlgorithm) {
        this.attribute = attribute;
        this.typeDeltaAlgorithm = typeDeltaAlgorithm;
    }
    
    /**
     * Returns union attribute.
     * 
     * @return union attribute
     */
    public Enum<?> getAttribute() {
        return attribute;
    }
    
    /**
     * Returns delta engine that must be used for the union attribute.
     * 
     * @return delta engine
     */
    public TypeDeltaAlgorithm getTypeDeltaAlgorithm() {
        return typeDeltaAlgorithm;
    }
}
