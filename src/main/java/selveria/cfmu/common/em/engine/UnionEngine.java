package selveria.cfmu.common.em.engine;

/**
 * A {@link UnionEngine} is an abstract base-class for engines of EM unions.
 *
 */
public abstract class UnionEngine extends StructuredEngine {
    /**
     * Construct {@link UnionEngine} of EM Union
     */
    protected UnionEngine(Class<?> handledType) {
        // The handled type is the generated union class.
        super(handledType);
    }
}
