/*
 * Implements the engine operations for primitive int values and int[] arrays: equality, bounds
 * validation, copying and deltas. Boxed Integer arguments arrive through the Object overloads,
 * which unbox or compare by equals, while the int overloads work on raw values. validateArray
 * joins the ArrayTypeEngine size check with validate on each element and a duplicate scan.
 * deltaArray reports either a size change or per-index deltas built by delta. Bounds are fixed at
 * construction, and the shared instance has none.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.IntTypeDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.IntTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

public final class IntTypeEngine
        extends TypeEngine
{
    /**
     * Shared unbounded engine; deltaArray and ListTypeEngine use it to build size deltas.
     */
    public static IntTypeEngine instance = new IntTypeEngine();

    /**
     * Optional bounds, where a null min or max means no check on that side. When min is set,
     * minExclusive must be non-null, and likewise maxInclusive for max, because validate unboxes
     * them.
     */
    private Integer min;
    private Integer max;
    private Boolean minExclusive;
    private Boolean maxInclusive;

    public IntTypeEngine() {
        this(null, null, null, null);
    }

    public IntTypeEngine(Integer min, Integer max, Boolean minExclusive, Boolean maxInclusive) {
        super();
        this.min = min;
        this.max = max;
        this.minExclusive = minExclusive;
        this.maxInclusive = maxInclusive;
    }

    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        return Integer.TYPE;
    }

    @Override
    public boolean deepEquals(Object left, Object right, EqualsContext context) {
        // A reference match covers both null; otherwise Integer.equals compares values, so two
        // distinct boxes holding 7 are equal.
        return left == right || left != null && left.equals(right);
    }

    public boolean deepEquals(int left, int right, EqualsContext context) {
        return left == right;
    }

    @Override
    public boolean deepEqualsArray(Object leftArray, Object rightArray, EqualsContext context) {
        // The same reference, including both null, is equal; one null side stays false because the
        // length check needs both arrays.
        boolean equals = leftArray == rightArray;
        if (!equals) {
            int[] left = (int[]) leftArray;
            int[] right = (int[]) rightArray;
            if (left != null && right != null && left.length == right.length) {
                equals = true;

                // Stops at the first differing index; two empty arrays stay equal.
                for (int i = 0; i < left.length; ++i) {
                    equals = left[i] == right[i];
                    if (!equals) {
                        break;
                    }
                }
            }
        }

        return equals;
    }

    /**
     * Checks each configured bound and reports the nearest allowed value, returning null when the
     * value passes. With min 5 exclusive, value 5 fails and minViolation is 6; with max 10 not
     * inclusive, value 10 fails and maxViolation is 9.
     */
    public TypeValidationError validate(int value, ValidateContext context, NMVersion version) {
        IntTypeValidationError error = null;
        boolean withinRange;
        if (this.min != null) {
            if (this.minExclusive) {
                withinRange = value > this.min;
            } else {
                withinRange = value >= this.min;
            }

            if (!withinRange) {
                error = new IntTypeValidationError();
                error.setMinViolation(this.minExclusive ? this.min + 1 : this.min);
                error.setValue(value);
            }
        }

        if (this.max != null) {
            if (this.maxInclusive) {
                withinRange = value <= this.max;
            } else {
                withinRange = value < this.max;
            }

            if (!withinRange) {
                // Reuses the min error, so one object can carry both violations.
                if (error == null) {
                    error = new IntTypeValidationError();
                }

                error.setMaxViolation(this.maxInclusive ? this.max : this.max - 1);
                error.setValue(value);
            }
        }

        return error;
    }

    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
        // A null value gives no error; otherwise the value is unboxed and checked against the int
        // bounds.
        return value == null ? null : this.validate(((Integer) value).intValue(), context, version);
    }

    /**
     * A null array returns null. Otherwise it starts from the array size check, then validates
     * every element and collects the failures by position. For example, with max 3 inclusive, [1,
     * 5, 2, 9] gives item errors at indexes 1 and 3.
     */
    @Override
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context, NMVersion version) {
        ArrayTypeValidationError error = null;
        if (arrayObject != null) {
            int[] array = (int[]) arrayObject;
            error = (ArrayTypeValidationError) arrayTypeEngine.validateSize(array.length);
            List<IndexedItemValidationError> itemErrorList = null;

            for (int i = 0; i < array.length; ++i) {
                TypeValidationError itemTypeError = this.validate(array[i], context, version);
                if (itemTypeError != null) {
                    IndexedItemValidationError itemError = new IndexedItemValidationError();
                    itemError.setItemIndex(i);
                    itemError.setItemValidationError(itemTypeError);
                    if (itemErrorList == null) {
                        itemErrorList = new ArrayList();
                    }

                    itemErrorList.add(itemError);
                }
            }

            if (itemErrorList != null) {
                IndexedItemValidationError[] itemErrors = new IndexedItemValidationError[itemErrorList.size()];
                itemErrorList.toArray(itemErrors);
                // The error is created here only if the size check passed, so size and item
                // problems share one object.
                if (error == null) {
                    error = new ArrayTypeValidationError();
                }

                error.setItemValidationErrors(itemErrors);
            }

            // The duplicate flag is set only when no size or item error was found.
            if (arrayTypeEngine.preventsDuplicateItems() && containsDuplicates(array, new EqualsContext(context.getModelType()))

                    && error == null) {
                error = new ArrayTypeValidationError();
                error.setDuplicateItemsViolation(Boolean.valueOf(true));
            }
        }

        return error;
    }

    @Override
    public int[] deepCopyArray(Object srcObject, CopyContext context) {
        // A null source stays null; otherwise a new array of the same length is filled element by
        // element, so writes to the copy never reach the source.
        int[] copy = null;
        if (srcObject != null) {
            int[] src = (int[]) srcObject;
            copy = new int[src.length];

            for (int i = 0; i < src.length; ++i) {
                copy[i] = src[i];
            }
        }

        return copy;
    }

    @Override
    public Object deepCopy(Object src, CopyContext context) {
        // Returned as is, because Integer is immutable; the int overload does the same.
        return src;
    }

    public int deepCopy(int src, CopyContext context) {
        return src;
    }

    @Override
    public IntTypeDelta delta(Object left, Object right, DeltaContext context) {
        IntTypeDelta delta = null;
        // The reference check comes first, so distinct boxes with equal values fall through to
        // equals and yield no delta. A null side gets a BooleanTypeEngine null delta (TRUE to
        // FALSE when left is null, FALSE to TRUE when right is null) plus both raw values.
        if (left != right) {
            if (left == null) {
                delta = new IntTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
                delta.setLeft((Integer) left);
                delta.setRight((Integer) right);
            } else if (right == null) {
                delta = new IntTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                delta.setLeft((Integer) left);
                delta.setRight((Integer) right);
            } else if (!left.equals(right)) {
                delta = new IntTypeDelta();
                delta.setLeft((Integer) left);
                delta.setRight((Integer) right);
            }
        }

        return delta;
    }

    @Override
    public ArrayTypeDelta deltaArray(Object leftObject, Object rightObject, DeltaContext context) {
        ArrayTypeDelta delta = null;
        if (leftObject != rightObject) {
            if (leftObject == null) {
                delta = new ArrayTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (rightObject == null) {
                delta = new ArrayTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else {
                int[] left = (int[]) leftObject;
                int[] right = (int[]) rightObject;
                // A length change is reported only as a size delta and the items are not compared:
                // [1, 2] against [1, 2, 3] gives size 2 to 3 and nothing else.
                if (left.length != right.length) {
                    delta = new ArrayTypeDelta();
                    delta.setSizeDelta(instance.delta(left.length, right.length, context));
                } else {
                    List<IndexedItemDelta> itemDeltas = null;

                    for (int i = 0; i < left.length; ++i) {
                        // Elements are boxed for the Object overload; [1, 2, 3] against [1, 5, 3]
                        // yields one item delta at index 1, with left 2 and right 5.
                        IntTypeDelta typeDelta = this.delta(left[i], right[i], context);
                        if (typeDelta != null) {
                            if (itemDeltas == null) {
                                itemDeltas = new ArrayList();
                            }

                            IndexedItemDelta itemDelta = new IndexedItemDelta();
                            itemDelta.setItemIndex(i);
                            itemDelta.setItemDelta(typeDelta);
                            itemDeltas.add(itemDelta);
                        }
                    }

                    // Arrays of the same length with no differing element leave delta null.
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
     * Compares every pair i < j and stops at the first match, so the cost grows with the square of
     * the length; the context is not read.
     */
    private static boolean containsDuplicates(int[] array, EqualsContext context) {
        boolean duplicates = false;

        for (int i = 0; i < array.length; ++i) {
            int o1 = array[i];

            for (int j = i + 1; j < array.length; ++j) {
                int o2 = array[j];
                if (o1 == o2) {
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
}
