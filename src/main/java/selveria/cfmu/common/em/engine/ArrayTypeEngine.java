/*
 * Engine for arrays of model values, built around an engine for the item type. Equality, copying,
 * deltas and validation are handed to that item engine's array methods. validateArray holds the
 * array-level rules: size bounds from the parent, per-index item checks, null items and optional
 * duplicate detection. All failures found are merged into one ArrayTypeValidationError, which is
 * null when the array passes or is itself null.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.CollectionTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal array type engine implementation.
 */
public final class ArrayTypeEngine extends CollectionTypeEngine {
    
    /**
     * Engine for each element; every operation on the array routes through it.
     */
    private TypeEngine itemTypeEngine;
    private boolean allowsNullItems;
    private boolean preventsDuplicateItems;

    /**
     * No size bounds, null items allowed and duplicates allowed.
     */
    public ArrayTypeEngine(final TypeEngine itemTypeEngine) {
        this(null, null, null, null, Boolean.TRUE, Boolean.FALSE, itemTypeEngine);
    }
    
    public ArrayTypeEngine(
            final Integer minSize, final Integer maxSize, 
            final Boolean minSizeExclusive, final Boolean maxSizeInclusive,
            final Boolean allowsNullItems, final Boolean preventsDuplicateItems,
            final TypeEngine itemTypeEngine) {
        super(minSize, maxSize, minSizeExclusive, maxSizeInclusive);
        this.itemTypeEngine = itemTypeEngine;
        // A null flag reads as false, so null items are then rejected and duplicates accepted.
        this.allowsNullItems = allowsNullItems != null ? allowsNullItems : false;
        this.preventsDuplicateItems = preventsDuplicateItems != null ? preventsDuplicateItems : false;
    }
    
    public final boolean preventsDuplicateItems() {
        return preventsDuplicateItems;
    }

    @Override
    public Class<?> getHandledType(final EngineContext<?, ?> context) {
        // Reports the array class for the item type by creating a zero-length array of it, e.g.
        // String[] for an item engine handling String.
        return createArray(0, itemTypeEngine.getHandledType(context), context).getClass();
    }
    
    @Override
    public boolean deepEquals(final Object left, final Object right, final EqualsContext context) {
        return itemTypeEngine.deepEqualsArray(left, right, context);
    }

    @Override
    public TypeValidationError validate(
            final Object value, final ValidateContext context, final NMVersion nmVersion) {
        // Validation goes through the item engine, which receives this array engine together with
        // the value.
        return itemTypeEngine.validateArray(this, value, context, nmVersion);
    }
    
    public TypeValidationError validateArray(
            final Object arrayObject, final ValidateContext context, final NMVersion nmVersion) {
        ArrayTypeValidationError error = null;
        // A null array yields no error.
        if (arrayObject != null) {
            final Object[] array = (Object[])arrayObject;
            // The size check runs first; its result, possibly null, becomes the root error that
            // later checks add to.
            error = (ArrayTypeValidationError)validateSize(array.length);
            List<IndexedItemValidationError> itemErrorList = null;
            for (int i = 0; i < array.length; i++) {
                final Object item = array[i];
                IndexedItemValidationError itemError = null;
                // Null items skip item validation and are errors only when nulls are disallowed:
                // [a, null, b] with nulls disallowed gives one error at index 1.
                if (item == null) {
                    if (!allowsNullItems) {
                        itemError = new IndexedItemValidationError();
                        itemError.setItemIndex(i);
                        itemError.setNullViolation(Boolean.TRUE);
                    }
                } else {
                    // Non-null items are validated by the item engine, and any error is wrapped
                    // with its index.
                    final TypeValidationError itemTypeError = itemTypeEngine.validate(array[i], context, nmVersion);
                    if (itemTypeError != null) {
                        itemError = new IndexedItemValidationError();
                        itemError.setItemIndex(i);
                        itemError.setItemValidationError(itemTypeError);
                    }
                }
                if (itemError != null) {
                    if (itemErrorList == null) {
                        itemErrorList = new ArrayList<IndexedItemValidationError>();
                    }
                    itemErrorList.add(itemError);
                }
            }
            // Item errors are attached in index order, and the root error is created here if the
            // size check passed.
            if (itemErrorList != null) {
                IndexedItemValidationError[] itemErrors = 
                    new IndexedItemValidationError[itemErrorList.size()];
                itemErrorList.toArray(itemErrors);
                if (error == null) {
                    error = new ArrayTypeValidationError();
                }
                error.setItemValidationErrors(itemErrors);
            }
            // Duplicate detection runs last and only when enabled, using an equals context built
            // from the validation context's model type.
            if (preventsDuplicateItems && containsDuplicates(array, new EqualsContext(context.getModelType()))) {
                if (error == null) {
                    error = new ArrayTypeValidationError();
                }
                error.setDuplicateItemsViolation(true);
            }
        }
        return error;
    }
    
    /**
     * Pairwise scan against every later element that stops at the first match, so [x, y, x]
     * matches at i=0, j=2. Complex model objects are first compared with deepEquals, then any pair
     * by reference or equals, so two nulls also count as duplicates.
     */
    private static boolean containsDuplicates(final Object[] array, final EqualsContext context) {
        boolean duplicates = false;
        for (int i = 0; i < array.length; i++) {
            final Object o1 = array[i];
            for (int j = i + 1; j < array.length; j++) {
                final Object o2 = array[j];
                if (o1 instanceof ComplexModelObject &&
                        o2 instanceof ComplexModelObject &&
                        ((ComplexModelObject)o1).deepEquals((ComplexModelObject)o2, context)) {
                    duplicates = true;
                    break;
                }
                if (o1 == o2 || o1 != null && o1.equals(o2)) {
                    duplicates = true;
                    break;
                }
            }
            if (duplicates) {
                break;
            }
        }
        return duplicates;
    }

    /**
     * Supplies the error type that the inherited size check builds, matching the cast in
     * validateArray.
     */
    @Override
    protected CollectionTypeValidationError createCollectionTypeValidationError() {
        // delegated within validateArray() call
        return new ArrayTypeValidationError();
    }

    @Override
    public Object deepCopy(final Object value, final CopyContext context) {
        return itemTypeEngine.deepCopyArray(value, context);
    }

    @Override
    public ArrayTypeDelta delta(final Object left, final Object right, final DeltaContext context) {
        return itemTypeEngine.deltaArray(left, right, context);
    }
}
