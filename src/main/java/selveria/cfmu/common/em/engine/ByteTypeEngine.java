package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.ByteTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.ByteTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * This <code>TypeEngine</code> exposes engine functionalities for <code>byte</code> type.
 *
 */
public final class ByteTypeEngine extends TypeEngine {

    /**
     * The one and only instance.
     */
    public static ByteTypeEngine instance = new ByteTypeEngine();

    /**
     * A null min or max means that bound is not checked. When a bound is set, its matching flag
     * must also be set, because validate unboxes the flag without a null check.
     */
    private Byte    min;
    private Byte    max;
    private Boolean minExclusive;
    private Boolean maxInclusive;

    /**
     * Constructor (no constraint).
     */
    public ByteTypeEngine() {
        // With all four values null, every byte is accepted.
        this(null, null, null, null);
    }

    /**
     * Constructor with value constraints.
     *
     * @param min          the min value.
     * @param max          the max value.
     * @param minExclusive the min value is exclusive.
     * @param maxInclusive the max value is inclusive.
     */
    public ByteTypeEngine(final Byte min, final Byte max, final Boolean minExclusive, final Boolean maxInclusive) {
        this.min = min;
        this.max = max;
        this.minExclusive = minExclusive;
        this.maxInclusive = maxInclusive;
    }

    /**
     * Returns the <code>byte</code> type.
     *
     * @param context not used.
     *
     * @return the <code>byte</code> type.
     *
     * @see TypeEngine#getHandledType(EngineContext)
     */
    @Override
    public Class<?> getHandledType(@SuppressWarnings("unused") EngineContext<?, ?> context) {
        return byte.class;
    }

    /**
     * Compares two <code>byte</code> values.
     * <p>
     * The two values are considered equal if and only if they are the same object (according to <code>==</code>) or <code>a.equals(b)</code>.
     * </p>
     *
     * @param a       the left-hand-side <code>byte</code> value.
     * @param b       the right-hand-side <code>byte</code> value.
     * @param context the context for this method call.
     *
     * @return The comparison result.
     *
     * @see TypeEngine#deepEquals(Object, Object, EqualsContext)
     */
    @Override
    public boolean deepEquals(Object a, Object b, @SuppressWarnings("unused") EqualsContext context) {
        // Identity equality first, so two nulls compare equal without calling equals().
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Compares two <code>byte</code> primitive values.
     *
     * @param left    the left-hand-side <code>byte</code> value.
     * @param right   the right-hand-side <code>byte</code> value.
     * @param context the context for this method call.
     *
     * @return The comparison result.
     */
    public boolean deepEquals(byte left, byte right, @SuppressWarnings("unused") EqualsContext context) {
        return left == right;
    }

    /**
     * Compares two <code>byte[]</code> arrays.
     * <p>
     * The two arrays are considered equal if and only if they are the same object (according to <code>==</code>) or byte per byte values are equal (according to <code>==</code>).
     * </p>
     *
     * @param a       the left-hand-side <code>byte</code> array.
     * @param b       the right-hand-side <code>byte</code> array.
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
            byte[] aArray = (byte[]) a;
            byte[] bArray = (byte[]) b;

            if (aArray != null && bArray != null && aArray.length == bArray.length) {
                // Arrays of equal length start as equal. The loop then stops at the first position
                // that differs, so two empty arrays are equal.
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
     * Check the persistence of the given <code>byte</code> primitive value against the defined min/max values.
     *
     * @param value   the <code>byte</code> primitive value to check the appropriate persistence.
     * @param context the context for this method call.
     *
     * @return the validation result (null if no constraint violation is found).
     *
     * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
     */
    public TypeValidationError validate(byte value, @SuppressWarnings(
            "unused") ValidateContext context,
                                        @SuppressWarnings("unused") NMVersion nmVersion) {

        // Both the min and the max check can record a violation on the same error object. Null
        // means the value passed.
        ByteTypeValidationError error = null;

        // check min
        if (min != null) {
            // With min = 5, an exclusive bound rejects 5 and accepts 6, while an inclusive bound
            // accepts 5.
            final boolean minLengthCheck = minExclusive.booleanValue() ? value > min.byteValue() : value >= min.byteValue();
            if (!minLengthCheck) {
                error = new ByteTypeValidationError();
                // if min value is exclusive, then allowed min value is min+1
                error.setMinViolation(minExclusive.booleanValue() ? (byte) (min.byteValue() + 1) : min.byteValue());
                // The reported min violation is the smallest allowed value. For min = 5 exclusive,
                // it reports 6.
                error.setValue(value);
            }
        }

        // check max
        if (max != null) {
            // With max = 10, an exclusive bound rejects 10 and reports 9 as the highest allowed
            // value, while an inclusive bound accepts 10.
            final boolean maxLengthCheck = maxInclusive.booleanValue() ? value <= max.byteValue() : value < max.byteValue();
            if (!maxLengthCheck) {
                // The error is reused if the min check already created it.
                if (error == null) {
                    error = new ByteTypeValidationError();
                }
                // if max value is exclusive, then allowed max value is max-1
                error.setMaxViolation(maxInclusive.booleanValue() ? max.byteValue() : (byte) (max.byteValue() - 1));
                error.setValue(value);
            }
        }

        return error;
    }

    /**
     * Check the persistence of the given <code>Byte</code> object value against the defined min/max values.
     *
     * @param value   the <code>Byte</code> object to check the appropriate persistence.
     * @param context the context for this method call.
     *
     * @return the validation result (null if no constraint violation is found).
     *
     * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
     */
    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
        // A null Byte is never checked against the bounds and always passes.
        return value == null ? null : validate(((Byte) value).byteValue(), context, nmVersion);
    }

    /**
     * Check the appropriate persistence of the given <code>byte[]</code> array object value.
     *
     * @param arrayTypeEngine the <code>ArrayTypeEngine</code> meta-data of this <code>byte[]</code> array.
     * @param arrayObject     the <code>byte[]</code> array object to validate.
     * @param context         the context for this method call.
     *
     * @return the validation result (null if no constraint violation is found).
     *
     * @see TypeEngine#validateArray(ArrayTypeEngine, Object, ValidateContext, NMVersion)
     */
    @Override
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject,
                                             ValidateContext context, NMVersion nmVersion) {

        // The checks run in this order: array size, then each item, then duplicates. All findings
        // are gathered into a single error object.
        ArrayTypeValidationError error = null;

        // A null array passes without any size check.
        if (arrayObject != null) {
            byte[] array = (byte[]) arrayObject;

            // check for min/max size
            error = (ArrayTypeValidationError) arrayTypeEngine.validateSize(array.length);

            // check each item validity
            List<IndexedItemValidationError> itemErrorList = null;
            TypeValidationError itemTypeError;

            // Each item is checked against this engine's own min and max bounds. An item that
            // fails is reported with its index, so several failures can be listed.
            for (int i = 0; i < array.length; i++) {
                itemTypeError = validate(array[i], context, nmVersion);
                if (itemTypeError != null) {
                    IndexedItemValidationError itemError = new IndexedItemValidationError();
                    itemError.setItemIndex(i);
                    itemError.setItemValidationError(itemTypeError);

                    if (itemErrorList == null) {
                        itemErrorList = new ArrayList<>();
                    }
                    itemErrorList.add(itemError);
                }
            }

            if (itemErrorList != null) {
                // The list is built only on the first failing item, so an array with no failures
                // does not allocate one.
                IndexedItemValidationError[] itemErrors = new IndexedItemValidationError[itemErrorList.size()];
                itemErrorList.toArray(itemErrors);

                if (error == null) {
                    error = new ArrayTypeValidationError();
                }

                error.setItemValidationErrors(itemErrors);
            }

            // check for duplicates if array has prevent duplicates flag on
            if (arrayTypeEngine.preventsDuplicateItems() && containsDuplicates(array, new EqualsContext(context.getModelType()))) {
                // The duplicate flag is recorded only when no earlier size or item error exists.
                if (error == null) {
                    error = new ArrayTypeValidationError();
                    error.setDuplicateItemsViolation(true);
                }
            }
        }

        return error;
    }

    /**
     * Returns a deep copy of the given <code>byte[]</code> array object.
     *
     * @param srcObject the <code>byte[]</code> array object to deep-copy.
     * @param context   the context for this method call.
     *
     * @return the deep copy array of <code>byte[]</code>.
     *
     * @see TypeEngine#deepCopyArray(Object, CopyContext)
     */
    @Override
    public byte[] deepCopyArray(Object srcObject, @SuppressWarnings("unused") CopyContext context) {
        // A null source gives a null copy. Otherwise a new array of the same length is returned,
        // so later changes to either array do not affect the other.
        byte[] copyArray = null;

        if (srcObject != null) {
            byte[] srcArray = (byte[]) srcObject;
            copyArray = new byte[srcArray.length];

            for (int i = 0; i < srcArray.length; i++) {
                copyArray[i] = srcArray[i];
            }
        }

        return copyArray;
    }

    /**
     * Returns the given <code>Byte</code> object.
     * <p>
     * This is because <code>Byte</code> objects are immutable.
     * </p>
     *
     * @param src     the <code>Byte</code> object to deep-copy.
     * @param context the context for this method call.
     *
     * @return the given <code>Byte</code> object.
     *
     * @see TypeEngine#deepCopy(Object, CopyContext)
     */
    @Override
    public Object deepCopy(Object src, @SuppressWarnings("unused") CopyContext context) {
        // Immutable type, so deepCopy() can be just the identity function for this type engine
        return src;
    }

    /**
     * Returns the given <code>byte</code> primitive value.
     * <p>
     * This is because <code>byte</code> values are immutable.
     * </p>
     *
     * @param src     the <code>byte</code> primitive to deep-copy.
     * @param context the context for this method call.
     *
     * @return the given <code>byte</code> value.
     *
     * @see TypeEngine#deepCopy(Object, CopyContext)
     */
    public byte deepCopy(byte src, @SuppressWarnings("unused") CopyContext context) {
        // Immutable type, so deepCopy() can be just the identity function for this type engine
        return src;
    }

    /**
     * Computes the delta between 2 <code>Byte</code> objects.
     *
     * @param left    left <code>Byte</code> object to compute the delta for.
     * @param right   right <code>Byte</code> object to compute the delta for.
     * @param context the context for this method call.
     *
     * @return the computed delta or null if none has been found.
     *
     * @see TypeEngine#delta(Object, Object, DeltaContext)
     */
    @Override
    public ByteTypeDelta delta(Object left, Object right, @SuppressWarnings("unused") DeltaContext context) {
        // Unlike the wrapper engine, both null branches here also set left and right, so one of
        // the two is stored as null.
        ByteTypeDelta delta = null;

        if (left != right) {
            if (left == null) {
                delta = new ByteTypeDelta();
                // A null left side is encoded as a null delta going from true to false.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
                delta.setLeft((Byte) left);
                delta.setRight((Byte) right);
            } else {
                if (right == null) {
                    delta = new ByteTypeDelta();
                    // A null right side is encoded as a null delta going from false to true.
                    delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                    delta.setLeft((Byte) left);
                    delta.setRight((Byte) right);
                } else {
                    // Both sides are non-null, so equality of the values decides whether there is
                    // a delta.
                    if (!left.equals(right)) {
                        delta = new ByteTypeDelta();
                        delta.setLeft((Byte) left);
                        delta.setRight((Byte) right);
                    }
                }
            }
        }

        return delta;
    }

    /**
     * Computes the delta between 2 <code>byte[]</code> array objects.
     *
     * @param left       left <code>byte[]</code> array object to compute the delta for.
     * @param right      right <code>byte[]</code> array object to compute the delta for.
     * @param context    the context for this method call.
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
                    byte[] leftArray = (byte[]) left;
                    byte[] rightArray = (byte[]) right;

                    // check arrays has the same size
                    if (leftArray.length != rightArray.length) {
                        delta = new ArrayTypeDelta();
                        // When the lengths differ, only the size change is recorded and the items
                        // are not compared.
                        delta.setSizeDelta(IntTypeEngine.instance.delta(leftArray.length, rightArray.length, context));
                    } else {
                        // check each item from both arrays
                        List<IndexedItemDelta> itemDeltas = null;
                        ByteTypeDelta typeDelta;

                        for (int i = 0; i < leftArray.length; i++) {
                            // Each byte is boxed to call delta(Object, Object). Byte.valueOf
                            // returns cached instances for every byte value, so equal bytes pass
                            // the identity check.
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
     * first repeated value, and empty or single-item arrays have no duplicates.
     */
    private static boolean containsDuplicates(byte[] array, @SuppressWarnings("unused") EqualsContext context) {

        boolean duplicatesExist = false;

        byte o1, o2;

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
