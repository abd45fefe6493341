package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.TypeDelta;

/**
 * Interface to be implemented by types defining methods of comparing between two objects and return the delta between
 * them. A {@code null} delta means no difference found.
 * 
 */
public interface TypeDeltaAlgorithm {
    /**
     * Compares the two objects.
     * 
     * @param left
     *            the "from" object
     * @param right
     *            the "to" object
     * @return the delta of the comparison, or {@code null} if none is found.
     */
    public TypeDelta delta(Object left, Object right, DeltaContext context);
}
