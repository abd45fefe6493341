package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.CharTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * This <code>TypeEngine</code> exposes engine functionalities for <code>char</code> type.
 *
 */
public final class CharTypeEngine extends TypeEngine {

    /**
     * The one and only instance.
     */
    public static CharTypeEngine instance = new CharTypeEngine();

    /**
     * Constructor.
     */
    public CharTypeEngine() {
        super();
    }

    /**
     * Returns the <code>char</code> type.
     *
     * @param context not used.
     *
     * @return the <code>char</code> type.
     *
     * @see TypeEngine#getHandledType(EngineContext)
     */
    @Override
    public Class<?> getHandledType(@SuppressWarnings("unused") EngineContext<?, ?> context) {
        // This engine handles the primitive char type. Character objects are handled by
        // CharWrapperTypeEngine.
        return char.class;
    }

    /**
     * Compares two <code>char</code> values.
     * <p>
     * The two values are considered equal if and only if they are the same object (according to <code>==</code>) or <code>a.equals(b)</code>.
     * </p>
     *
     * @param a       the left-hand-side <code>char</code> value.
     * @param b       the right-hand-side <code>char</code> value.
     * @param context the context for this method call.
     *
     * @return The comparison result.
     *
     * @see TypeEngine#deepEquals(Object, Object, EqualsContext)
     */
    @Override
    public boolean deepEquals(Object a, Object b, @SuppressWarnings("unused") EqualsContext context) {
        // Two nulls are equal through the identity test, and a null left side is never passed to
        // equals().
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Compares two <code>char</code> primitive values.
     *
     * @param left    the left-hand-side <code>char</code> value.
     * @param right   the right-hand-side <code>char</code> value.
     * @param context the context for this method call.
     *
     * @return The comparison result.
     */
    public boolean deepEquals(char left, char right, @SuppressWarnings("unused") EqualsContext context) {
        return left == right;
    }

    /**
     * Compares two <code>char[]</code> arrays.
     * <p>
     * The two arrays are considered equal if and only if they are the same object (according to <code>==</code>) or char per char values are equal (according to <code>==</code>).
     * </p>
     *
     * @param a       the left-hand-side <code>char</code> array.
     * @param b       the right-hand-side <code>char</code> array.
     * @param context the context for this method call.
     *
     * @return The comparison result.
     *
     * @see TypeEngine#deepEqualsArray(Object, Object, EqualsContext)
     */
    @Override
    public boolean deepEqualsArray(Object a, Object b, @SuppressWarnings("unused") EqualsContext context) {

        // This is true when both references are the same array or both are null. If only one side
        // is null, the result stays false.
        boolean valid = a == b;

        if (!valid) {
            char[] aArray = (char[]) a;
            char[] bArray = (char[]) b;

            if (aArray != null && bArray != null && aArray.length == bArray.length) {
                // Arrays of equal length start as equal, and the loop stops at the first differing
                // char. Two empty arrays are equal.
                valid = true;

                for (int i = 0; i < aArray.length; i++) {
                    valid = aArray[i] == bArray[i];
                    if (!valid) {
                        break;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Check the persistence of the given <code>char</code> primitive value.
     * <p>
     * No error can be returned.
     * </p>
     *
     * @param value   the <code>char</code> primitive value to check the appropriate persistence.
     * @param context the context for this method call.
     *
     * @return always null.
     *
     * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
     */
    public TypeValidationError validate(@SuppressWarnings("unused") char value,
                                        @SuppressWarnings("unused") ValidateContext context,
                                        @SuppressWarnings("unused") NMVersion nmVersion) {
        // no constraint is checked on char values
        return null;
    }

    /**
     * Check the persistence of the given <code>Character</code> object value.
     * <p>
     * No error can be returned.
     * </p>
     *
     * @param value   the <code>Character</code> object to check the appropriate persistence.
     * @param context the context for this method call.
     *
     * @return always null.
     *
     * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
     */
    @Override
    public TypeValidationError validate(@SuppressWarnings("unused") Object value,
                                        @SuppressWarnings("unused") ValidateContext context,
                                        @SuppressWarnings("unused") NMVersion nmVersion) {
        // no constraint is checked on char values
        return null;
    }

    /**
     * Check the appropriate persistence of the given <code>char[]</code> array object value.
     *
     * @param arrayTypeEngine the <code>ArrayTypeEngine</code> meta-data of this <code>char[]</code> array.
     * @param arrayObject     the <code>char[]</code> array object to validate.
     * @param context         the context for this method call.
     *
     * @return the validation result (null if no constraint violation is found).
     *
     * @see TypeEngine#validateArray(ArrayTypeEngine, Object, ValidateContext, NMVersion)
     */
    @Override
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject,
                                             ValidateContext context, NMVersion nmVersion) {

        // Only the array size and duplicates are checked, because a single char never produces a
        // validation error.
        ArrayTypeValidationError error = null;

        // A null array passes without any size check.
        if (arrayObject != null) {
            char[] array = (char[]) arrayObject;

            // check for min/max size
            error = (ArrayTypeValidationError) arrayTypeEngine.validateSize(array.length);

            // check each item validity -- not done as items are primitive ones (no check currently implemented)

            // check for duplicates if array has prevent duplicates flag on
            if (arrayTypeEngine.preventsDuplicateItems() && containsDuplicates(array, new EqualsContext(context.getModelType()))) {
                // The duplicate flag is recorded only when the size check found no error.
                if (error == null) {
                    error = new ArrayTypeValidationError();
                    error.setDuplicateItemsViolation(true);
                }
            }
        }

        return error;
    }

    /**
     * Returns a deep copy of the given <code>char[]</code> array object.
     *
     * @param srcObject the <code>char[]</code> array object to deep-copy.
     * @param context   the context for this method call.
     *
     * @return the deep copy array of <code>char[]</code>.
     *
     * @see TypeEngine#deepCopyArray(Object, CopyContext)
     */
    @Override
    public char[] deepCopyArray(Object srcObject, @SuppressWarnings("unused") CopyContext context) {
        // A null source gives a null copy. Otherwise a new array is returned, so the copy and the
        // source do not share storage.
        char[] copyArray = null;

        if (srcObject != null) {
            char[] srcArray = (char[]) srcObject;
            copyArray = new char[srcArray.length];

            for (int i = 0; i < srcArray.length; i++) {
                copyArray[i] = srcArray[i];
            }
        }

        return copyArray;
    }

    /**
     * Returns the given <code>Character</code> object.
     * <p>
     * This is because <code>Character</code> objects are immutable.
     * </p>
     *
     * @param src     the <code>Character</code> object to deep-copy.
     * @param context the context for this method call.
     *
     * @return the given <code>Character</code> object.
     *
     * @see TypeEngine#deepCopy(Object, CopyContext)
     */
    @Override
    public Object deepCopy(Object src, @SuppressWarnings("unused") CopyContext context) {
        // Immutable type, so deepCopy() can be just the identity function for this type engine
        return src;
    }

    /**
     * Returns the given <code>char</code> primitive value.
     * <p>
     * This is because <code>char</code> values are immutable.
     * </p>
     *
     * @param src     the <code>char</code> primitive to deep-copy.
     * @param context the context for this method call.
     *
     * @return the given <code>char</code> value.
     *
     * @see TypeEngine#deepCopy(Object, CopyContext)
     */
    public char deepCopy(char src, @SuppressWarnings("unused") CopyContext context) {
        // Immutable type, so deepCopy() can be just the identity function for this type engine
        return src;
    }

    /**
     * Computes the delta between 2 <code>Character</code> objects.
     *
     * @param left    left <code>Character</code> object to compute the delta for.
     * @param right   right <code>Character</code> object to compute the delta for.
     * @param context the context for this method call.
     *
     * @return the computed delta or null if none has been found.
     *
     * @see TypeEngine#delta(Object, Object, DeltaContext)
     */
    @Override
    public CharTypeDelta delta(Object left, Object right, @SuppressWarnings("unused") DeltaContext context) {
        // Both null branches store left and right as well, so one of the two is stored as null.
        CharTypeDelta delta = null;

        if (left != right) {
            if (left == null) {
                delta = new CharTypeDelta();
                // A null left side is encoded as a null delta going from true to false.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
                delta.setLeft((Character) left);
                delta.setRight((Character) right);
            } else {
                if (right == null) {
                    delta = new CharTypeDelta();
                    delta.setLeft((Character) left);
                    delta.setRight((Character) right);
                    // A null right side is encoded as a null delta going from false to true.
                    delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                } else {
                    // Character.valueOf caches only part of the char range, so a separate equals()
                    // check is needed for chars outside that range. Identity alone would report
                    // differences where there are none.
                    if (!left.equals(right)) {
                        delta = new CharTypeDelta();
                        delta.setLeft((Character) left);
                        delta.setRight((Character) right);
                    }
                }
            }
        }

        return delta;
    }

    /**
     * Computes the delta between 2 <code>char[]</code> array objects.
     *
     * @param left       left <code>char[]</code> array object to compute the delta for.
     * @param right      right <code>char[]</code> array object to compute the delta for.
     * @param context    the context for this method call.
     *
     * @return the computed array delta or null if none has been found.
     */
    @Override
    public ArrayTypeDelta deltaArray(Object left, Object right, DeltaContext context) {
        // Arrays are compared in order: a null on either side, then the length, then each item.
        // Null means the arrays match.
        ArrayTypeDelta delta = null;

        if (left != right) {
            if (left == null) {
                delta = new ArrayTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else {
                if (right == null) {
                    delta = new ArrayTypeDelta();
                    delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                } else {
                    char[] leftArray = (char[]) left;
                    char[] rightArray = (char[]) right;

                    // check arrays has the same size
                    if (leftArray.length != rightArray.length) {
                        delta = new ArrayTypeDelta();
                        // When the lengths differ, only the size change is recorded and the items
                        // are not compared.
                        delta.setSizeDelta(IntTypeEngine.instance.delta(leftArray.length, rightArray.length, context));
                    } else {
                        // check each item from both arrays
                        List<IndexedItemDelta> itemDeltas = null;
                        CharTypeDelta typeDelta;

                        for (int i = 0; i < leftArray.length; i++) {
                            // Each char is boxed to call delta(Object, Object), which compares the
                            // boxed values with equals().
                            typeDelta = delta(leftArray[i], rightArray[i], context);
                            if (typeDelta != null) {
                                if (itemDeltas == null) {
                                    itemDeltas = new ArrayList<>();
                                }
                                IndexedItemDelta itemDelta = new IndexedItemDelta();

                                // Only positions that differ are listed, each under its own array
                                // index.
                                itemDelta.setItemIndex(i);
                                itemDelta.setItemDelta(typeDelta);
                                itemDeltas.add(itemDelta);
                            }
                        }

                        if (itemDeltas != null) {
                            delta = new ArrayTypeDelta();
                            delta.setItemDeltas(itemDeltas.toArray(new IndexedItemDelta[itemDeltas.size()]));
                        }
                    }
                }
            }
        }

        return delta;
    }

    /**
     * Compares every pair of items, so the cost is quadratic in the array length. It stops at the
     * first repeated char, and empty or single-item arrays have no duplicates.
     */
    private static boolean containsDuplicates(char[] array, @SuppressWarnings("unused") EqualsContext context) {

        boolean duplicatesExist = false;

        char o1, o2;

        for (int i = 0; i < array.length; i++) {
            o1 = array[i];
            for (int j = i + 1; j < array.length; j++) {
                o2 = array[j];
                if (o1 == o2) {
                    duplicatesExist = true;
                    break;
                }
            }
            if (duplicatesExist) {
                break;
            }
        }

        return duplicatesExist;
    }

}
