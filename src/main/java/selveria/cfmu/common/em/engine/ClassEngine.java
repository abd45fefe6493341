/*
 * Structured engine for a class type that records, at construction, whether the class is abstract
 * or final; the flags never change afterwards.
 */
package selveria.cfmu.common.em.engine;

public abstract class ClassEngine extends StructuredEngine {
    private boolean isAbstract;
    private boolean isFinal;

    protected ClassEngine(Class<?> type, boolean isAbstract, boolean isFinal) {
        super(type);
        this.isAbstract = isAbstract;
        this.isFinal = isFinal;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void initialise() { }

    public final boolean isAbstract() {
        return isAbstract;
    }

    public final boolean isFinal() {
        return isFinal;
    }
}
