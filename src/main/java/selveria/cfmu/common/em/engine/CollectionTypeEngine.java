/*
 * Base for collection type engines that checks a collection's size against optional lower and
 * upper bounds. Subclasses supply the concrete error object through
 * createCollectionTypeValidationError.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.validation.CollectionTypeValidationError;

public abstract class CollectionTypeEngine extends ObjectTypeEngine {
    /**
     * A null bound means that side is unchecked.
     */
    private Integer minSize;
    private Integer maxSize;
    /**
     * A null or false flag makes the minimum inclusive; only true makes it exclusive.
     */
    private Boolean minSizeExclusive;
    /**
     * A null or false flag makes the maximum exclusive; only true makes it inclusive.
     */
    private Boolean maxSizeInclusive;

    public CollectionTypeEngine(Integer minSize, Integer maxSize, Boolean minSizeExclusive, Boolean maxSizeInclusive) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.minSizeExclusive = minSizeExclusive;
        this.maxSizeInclusive = maxSizeInclusive;
    }

    /**
     * Example: minSize 2 and maxSize 5 with both flags null. Size 1 breaks the minimum and size 5
     * breaks the maximum, while 2 to 4 pass. With maxSizeInclusive true, 5 passes and 6 fails.
     * Returns null when both bounds hold.
     */
    protected final CollectionTypeValidationError validateSize(int size) {
        CollectionTypeValidationError error = null;
        if (minSize != null) {
            if (minSizeExclusive != null && minSizeExclusive) {
                if (size <= minSize) {
                    error = createCollectionTypeValidationError();
                    error.setMinSizeViolation(minSize);
                    error.setSize(size);
                }
            } else {
                if (size < minSize) {
                    error = createCollectionTypeValidationError();
                    error.setMinSizeViolation(minSize);
                    error.setSize(size);
                }
            }
        }
        if (maxSize != null) {
            if (maxSizeInclusive != null && maxSizeInclusive) {
                if (size > maxSize) {
                    // Reuses an error already made for the minimum, so both violations can end up
                    // on one object with the same size.
                    if (error == null) {
                        error = createCollectionTypeValidationError();
                    }
                    error.setMaxSizeViolation(maxSize);
                    error.setSize(size);
                }
            } else {
                if (size >= maxSize) {
                    if (error == null) {
                        error = createCollectionTypeValidationError();
                    }
                    error.setMaxSizeViolation(maxSize);
                    error.setSize(size);
                }
            }
        }
        return error;
    }

    protected abstract CollectionTypeValidationError createCollectionTypeValidationError();
}
