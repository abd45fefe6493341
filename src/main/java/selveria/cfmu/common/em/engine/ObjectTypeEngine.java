/*
 * Implements the array operations of an object type engine for arrays of objects: equality,
 * validation, deep copy and delta. Each operation casts its arguments to Object[] and hands every
 * element to the engine's own per-item deepEquals, deepCopy or delta. Validation is passed whole
 * to the given array type engine. Deep copy gets its new array from the Engine bound to the
 * context, through createArray.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Base object type engine that implements the generic array algorithms.
 * 
 */
abstract class ObjectTypeEngine extends TypeEngine {

    @Override
    public final boolean deepEqualsArray(Object leftArray, Object rightArray, EqualsContext context) {
        // The same reference, including both arrays null, counts as equal without any item checks.
        boolean equals = leftArray == rightArray;
        if (!equals) {
            // Both arguments must be object arrays; a primitive array fails this cast.
            Object[] left = (Object[]) leftArray;
            Object[] right = (Object[]) rightArray;
            // A null on one side only, or a length mismatch, leaves equals false; two empty arrays
            // become equal because the loop never runs.
            if (left != null && right != null && left.length == right.length) {
                equals = true;
                for (int i=0;i<left.length;i++){
                    // Stops at the first unequal item: [a,b,c] against [a,x,c] compares only two
                    // items and returns false.
                    equals = deepEquals(left[i], right[i], context);
                    if (!equals) {
                        break;
                    }
                }
            }
        }
        return equals;
    }

    @Override
    public final TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object array, ValidateContext context, NMVersion version) {
        // This engine adds no item checks of its own; the result is whatever the array engine
        // reports.
        return arrayTypeEngine.validateArray(array, context, version);
    }

    @Override
    public final Object deepCopyArray(Object srcObject, CopyContext context) {
        // A null source yields a null copy.
        Object[] copy = null;
        if (srcObject != null) {
            Object[] src = (Object[]) srcObject;
            // Create the resulting array
            copy = (Object[]) createArray(src.length, src.getClass().getComponentType(), context);
            // For each source's element, call the deep copy of the item
            for (int i=0; i<src.length; i++) {
                // Each element goes through deepCopy, so nested objects are copied by the engine's
                // rules rather than shared.
                copy[i] = deepCopy(src[i], context);
            }
        }
        return copy;
    }

    @Override
    public final ArrayTypeDelta deltaArray(Object leftArray, Object rightArray, DeltaContext context) {
        ArrayTypeDelta delta = null;
        // The same reference, including both null, yields no delta (null).
        if (leftArray != rightArray) {
            if (leftArray == null) {
                delta = new ArrayTypeDelta();
                // Left null and right present is recorded as a null flag going from true to false.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (rightArray == null) {
                delta = new ArrayTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else {
                Object[] left = (Object[]) leftArray;
                Object[] right = (Object[]) rightArray;
                // Differing lengths record only the size change, with no item deltas: lengths 3
                // and 5 give a size delta from 3 to 5.
                if (left.length != right.length) {
                    delta = new ArrayTypeDelta();
                    delta.setSizeDelta(IntTypeEngine.instance.delta(left.length, right.length, context));
                } else {
                    List<IndexedItemDelta> itemDeltas = null;
                    for (int i = 0; i < left.length; i++) {
                        TypeDelta typeDelta = delta(left[i], right[i], context);
                        if (typeDelta != null) {
                            if (itemDeltas == null) {
                                itemDeltas = new ArrayList<IndexedItemDelta>();
                            }
                            IndexedItemDelta itemDelta = new IndexedItemDelta();
                            // Only positions that differ are stored: if only index 1 differs, the
                            // array holds one IndexedItemDelta with index 1.
                            itemDelta.setItemIndex(i);
                            itemDelta.setItemDelta(typeDelta);
                            itemDeltas.add(itemDelta);
                        }
                    }
                    // When no item differs, delta stays null, so two distinct arrays with equal
                    // content return null.
                    if (itemDeltas != null) {
                        delta = new ArrayTypeDelta();
                        delta.setItemDeltas(itemDeltas.toArray(new IndexedItemDelta[itemDeltas.size()]));
                    }
                }
            }
        }
        return delta;
    }
    
    /**
     * Create a new array for the specified length and the specified item type
     * <p/>
     * This method is used during deep copy to instantiate the new array.
     * 
     * @param length
     *          the desired array length
     * @param type
     *         the desired array item type
     * @param context
     *         the context to use
     * @return
     * an array
     * 
     */
    protected final Object createArray(int length, Class<?> type, EngineContext<?,?> context) {
        // The new array's type is the component type given by deepCopyArray, that of the source
        // array.
        return Engine.getInstance(context).newArrayInstance(type, length);
    }

}
