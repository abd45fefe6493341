package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.EM_Void;
import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.VoidTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link VoidTypeEngine} handles {@link EM_Void} values.
 *
 * The static instance {@link #instance} of this class should generally be used.
 *
 */
public final class VoidTypeEngine extends TypeEngine {

    /**
     * Holds no state, so one instance can be shared; the field is not final, though, and can be
     * reassigned.
     */
    public static VoidTypeEngine instance = new VoidTypeEngine();

    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) { return EM_Void.class; }

    /**
     * Primitive equality comparison for two {@link EM_Void}s.
     *
     * Two {@link EM_Void} values are equal only if they are the same reference.
     *
     * @param context {@link EqualsContext}.
     */
    @Override
    public boolean deepEquals(Object o1, Object o2, EqualsContext context) {
        // Two nulls are equal; distinct EM_Void instances are never equal, even though
        // deepEqualsArray treats their contents as irrelevant.
        return o1 == o2;
    }

    /**
     * Primitive equality array comparison for two {@link EM_Void} arrays.
     *
     * All non-null {@link EM_Void} arrays of the same size are equal.
     *
     * @param context {@link EqualsContext}.
     */
    @Override
    public boolean deepEqualsArray(Object a1, Object a2, EqualsContext context) {
        // Covers the same reference and the case where both arrays are null.
        boolean equals = a1 == a2;
        if (!equals) {
            EM_Void[] o1 = (EM_Void[]) a1;
            EM_Void[] o2 = (EM_Void[]) a2;
            // Only the lengths are compared; the elements are ignored, and if exactly one side is
            // null the result is false.
            if (o1 != null && o2 != null && o1.length == o2.length) {
                equals = true;
            }
        }
        return equals;
    }

    /**
     * Validate a {@link EM_Void} value
     *
     * {@link EM_Void} values are always valid.
     *
     * @param objectValue {@link EM_Void} object.
     * @param context {@link ValidateContext}.
     * @param nmversion {@link NMVersion} context.
     */
    @Override
    public TypeValidationError validate(Object objectValue, ValidateContext context, NMVersion nmversion) {
        return null;
    }

    /**
     * Validate an array of {@link EM_Void} values
     *
     * @param arrayTypeEngine The array element type information.
     * @param arrayObject The value of the array.
     * @param context {@link ValidateContext}.
     * @param nmversion {@link NMVersion} context.
     */
    @Override
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context, NMVersion nmversion) {
        return null;
    }

    /**
     * Deep copy an {@link EM_Void} array.
     *
     * @param src an array of {@link EM_Void}.
     * @param context {@link CopyContext}.
     */
    @Override
    public EM_Void[] deepCopyArray(Object src, CopyContext context) {
        EM_Void[] copy = null;
        if (src != null) {
            EM_Void[] s = (EM_Void[]) src;
            // The array is new but its elements are shared, the same way deepCopy returns the same
            // element.
            copy = new EM_Void[s.length];

            for (int i = 0; i < s.length; i++) {
                copy[i] = s[i];
            }
        }
        return copy;
    }

    /**
     * Deep copy an {@link EM_Void} item.
     *
     * @param src an {@link EM_Void} to (deep)copy.
     * @param context {@link CopyContext}.
     */
    @Override
    public Object deepCopy(Object src, CopyContext context) {
        // Returns the same reference, so a copy keeps deepEquals true.
        return src;
    }

    /**
     * Produce a {@link VoidTypeDelta} between {@link EM_Void} values.
     *
     * @param leftObject the 'old' value
     * @param rightObject the 'new' value
     * @param context {@link DeltaContext}.
     */
    @Override
    public VoidTypeDelta delta(Object leftObject, Object rightObject, DeltaContext context) {
        VoidTypeDelta voidTypeDelta = null;

        // Two distinct non-null values give no delta, because a void value has no content to
        // compare.
        if (leftObject != rightObject) {
            if (leftObject == null) {
                voidTypeDelta = new VoidTypeDelta();
                // TRUE to FALSE means the value went from null to present; the branch below
                // records the reverse, FALSE to TRUE.
                voidTypeDelta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (rightObject == null) {
                voidTypeDelta = new VoidTypeDelta();
                voidTypeDelta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            }
        }

        return voidTypeDelta;
    }

    /**
     * Produce a {@link ArrayTypeDelta} between {@link EM_Void} arrays.
     *
     * @param leftObject the 'old' value
     * @param rightObject the 'new' value
     * @param context {@link DeltaContext}.
     */
    @Override
    public ArrayTypeDelta deltaArray(Object leftObject, Object rightObject, DeltaContext context) {
        ArrayTypeDelta arrayTypeDelta = null;

        if (leftObject != rightObject) {
            if (leftObject == null) {
                arrayTypeDelta = new ArrayTypeDelta();
                arrayTypeDelta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (rightObject == null) {
                arrayTypeDelta = new ArrayTypeDelta();
                arrayTypeDelta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else {
                EM_Void[] left = (EM_Void[]) leftObject;
                EM_Void[] right = (EM_Void[]) rightObject;

                // When the sizes differ only the size delta is recorded and no per-item deltas are
                // made; for example, lengths 3 and 5 give a size delta of 3 to 5.
                if (left.length != right.length) {
                    arrayTypeDelta = new ArrayTypeDelta();
                    arrayTypeDelta.setSizeDelta(IntTypeEngine.instance.delta(left.length, right.length, context));
                }

                else {
                    List<IndexedItemDelta> itemDeltas = null;
                    for (int i = 0; i < left.length; i++) {
                        // With equal lengths an item delta appears only where exactly one of the
                        // two elements is null.
                        VoidTypeDelta itemDelta = delta(left[i], right[i], context);
                        if (itemDelta != null) {
                            // The list is created lazily, so arrays with no item changes give a
                            // null delta.
                            if (itemDeltas == null) {
                                itemDeltas = new ArrayList<IndexedItemDelta>();
                            }

                            IndexedItemDelta iid = new IndexedItemDelta();
                            iid.setItemIndex(i);
                            iid.setItemDelta(itemDelta);

                            itemDeltas.add(iid);
                        }
                    }

                    if (itemDeltas != null) {
                        arrayTypeDelta = new ArrayTypeDelta();
                        arrayTypeDelta.setItemDeltas(itemDeltas.toArray(new IndexedItemDelta[itemDeltas.size()]));
                    }
                }
            }
        }

        return arrayTypeDelta;
    }
}
