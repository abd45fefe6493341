package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.ShortTypeDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.ShortTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine for short type properties and classes
 * 
 */
public final class ShortTypeEngine extends TypeEngine {
    // this can be used for holding a non-configured default engine instance
    public static ShortTypeEngine instance = new ShortTypeEngine();

    /**
     * Null bounds are not checked; minExclusive and maxInclusive are unboxed whenever their bound
     * is set, so a bound must have a non-null flag.
     */
    private Short min;
    private Short max;
    private Boolean minExclusive;
    private Boolean maxInclusive;

    public ShortTypeEngine() {
        this(null, null, null, null);
    }

    public ShortTypeEngine(Short min, Short max, Boolean minExclusive, Boolean maxInclusive) {
        this.min = min;
        this.max = max;
        this.minExclusive = minExclusive;
        this.maxInclusive = maxInclusive;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#getHandledType()
     */
    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        // The primitive type; boxed Short values are handled by ShortWrapperTypeEngine.
        return short.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepEquals(java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean deepEquals(Object left, Object right, EqualsContext context) {
        // Equals on Short requires the other side to be a Short too, so an Integer of the same
        // value is not equal.
        return left == right || (left != null && left.equals(right));
    }

    public boolean deepEquals(short left, short right, EqualsContext context) {
        return left == right;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepEqualsArray(java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean deepEqualsArray(Object leftArray, Object rightArray, EqualsContext context) {
        // check for handling one or both of them null first
        boolean equals = leftArray == rightArray;

        if (!equals) {
            // they are not both null, compare array items
            short[] left = (short[]) leftArray;
            short[] right = (short[]) rightArray;

            // A length mismatch or a single null array means not equal.
            if (left != null && right != null && left.length == right.length) {
                equals = true;
                for (int i = 0; i < left.length; i++) {
                    // Reset at every index; the break keeps a false result from being overwritten.
                    equals = left[i] == right[i];

                    if (!equals) {
                        // could not be equal anymore
                        break;
                    }
                }
            } // otherwise they are not equal
        }

        return equals;
    }

    /**
     * @param value
     *            the value to be validated in the context of this engine's min and max validation
     *            constraints
     * @return the errors found validating the given value.
     */
    public TypeValidationError validate(short value, ValidateContext context, NMVersion version) {
        ShortTypeValidationError error = null;

        if (min != null) {
            // minimum check
            boolean valid = minExclusive ? (value > min.shortValue()) : (value >= min.shortValue());
            
            if (!valid) {
                error = new ShortTypeValidationError();
                // Reports the smallest allowed value, e.g. exclusive min 5 reports 6. The short
                // cast wraps when min is Short.MAX_VALUE.
                error.setMinViolation(minExclusive ? (short)(min.shortValue() + 1) : min.shortValue());
                error.setValue(value);
            }
        }

        if (max != null) {
            // maximum check
            boolean valid = maxInclusive ? (value <= max.shortValue()) : (value < max.shortValue());
            
            if (!valid) {
                if (error == null) {
                    error = new ShortTypeValidationError();
                }
                // Reports the largest allowed value, e.g. exclusive max 10 reports 9. This wraps
                // when max is Short.MIN_VALUE.
                error.setMaxViolation(maxInclusive ? max.shortValue() : (short)(max.shortValue() - 1));
                // A value can break both bounds only if min is above max; then both violations are
                // held in one error.
                error.setValue(value);
            }
        }

        return error;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#validate(java.lang.Object)
     */
    @Override
    public TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
        // Null is valid; any other value must be a Short or the cast throws.
        return value == null ? null : this.validate(((Short) value).shortValue(), context, version);
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#validateArray(java.lang.Object, int, int)
     */
    @SuppressWarnings("unchecked")
    @Override
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context, NMVersion version) {
        ArrayTypeValidationError error = null;

        if (arrayObject != null) {
            short[] array = (short[]) arrayObject;

            // check that the size is OK
            error = (ArrayTypeValidationError) arrayTypeEngine.validateSize(array.length);

            // check every item
            List<IndexedItemValidationError> itemErrorList = null;

            for (int i = 0; i < array.length; i++) {
                // validate element
                TypeValidationError itemTypeError = this.validate(array[i], context, version);

                // if there is an error
                if (itemTypeError != null) {
                    IndexedItemValidationError itemError = new IndexedItemValidationError();
                    itemError.setItemIndex(i);
                    itemError.setItemValidationError(itemTypeError);

                    // deal with instantiate or whatever
                    if (itemErrorList == null) {
                        itemErrorList = new ArrayList<IndexedItemValidationError>();
                    }
                    itemErrorList.add(itemError);
                }
            }

            if (itemErrorList != null) {
                // create error and add to the array error
                IndexedItemValidationError[] itemErrors = new IndexedItemValidationError[itemErrorList.size()];
                itemErrorList.toArray(itemErrors);
                if (error == null) {
                    error = new ArrayTypeValidationError();
                }

                error.setItemValidationErrors(itemErrors);
            }

            // The duplicate flag is set only if no other error was found, so it can be hidden by
            // size or item errors.
            if (arrayTypeEngine.preventsDuplicateItems() && containsDuplicates((short[]) arrayObject, new EqualsContext(context.getModelType())) && error == null) {
                error = new ArrayTypeValidationError();
                error.setDuplicateItemsViolation(true);
            } // else no duplicates children
        } // a null array is valid

        return error;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepCopyArray(java.lang.Object)
     */
    @Override
    public short[] deepCopyArray(Object srcObject, CopyContext context) {
        short[] copy = null;
        if (srcObject != null) {
            // do the copy
            short[] src = (short[]) srcObject;
            copy = new short[src.length];
            // A primitive array needs only an element copy; a null source gives null.
            for (int i = 0; i < src.length; i++)
                copy[i] = src[i];
        }
        return copy;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepCopy(java.lang.Object)
     */
    @Override
    public Object deepCopy(Object src, CopyContext context) {
        /* short is immutable in Java */
        /* better return the original object and save one instance */
        return src;
    }

    public short deepCopy(short src, CopyContext context) {
        /* short is immutable in Java */
        return src;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#delta(java.lang.Object, java.lang.Object)
     */
    @Override
    public ShortTypeDelta delta(Object left, Object right, DeltaContext context) {
        ShortTypeDelta delta = null;

        if (left != right) {
            if (left == null) {
                delta = new ShortTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
                // Here left is null, so only the right value is set.
                delta.setLeft((Short) left);
                delta.setRight((Short) right);
            } else if (right == null) {
                delta = new ShortTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                delta.setLeft((Short) left);
                delta.setRight((Short) right);
            } else {
                if (!left.equals(right)) {
                    delta = new ShortTypeDelta();
                    delta.setLeft((Short) left);
                    delta.setRight((Short) right);
                } // else they are equal and no delta is created
            }
        } // else they are equal

        return delta;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.common.em.engine.TypeEngine#deltaArray(java.lang.Object, java.lang.Object)
     */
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
                short[] left = (short[]) leftObject;
                short[] right = (short[]) rightObject;

                // A length change gives only a size delta, with no per-item deltas.
                if (left.length != right.length) {
                    delta = new ArrayTypeDelta();
                    delta.setSizeDelta(IntTypeEngine.instance.delta(left.length, right.length, context));
                } else {
                    List<IndexedItemDelta> itemDeltas = null;
                    for (int i = 0; i < left.length; i++) {
                        // Boxing the shorts goes to delta(Object, Object); the non-null arguments
                        // take the equals branch.
                        ShortTypeDelta typeDelta = this.delta(left[i], right[i], context);
                        if (typeDelta != null) {
                            if (itemDeltas == null) {
                                itemDeltas = new ArrayList<IndexedItemDelta>();
                            }
                            IndexedItemDelta itemDelta = new IndexedItemDelta();
                            itemDelta.setItemIndex(i);
                            itemDelta.setItemDelta(typeDelta);

                            itemDeltas.add(itemDelta);
                        }
                    }

                    if (itemDeltas != null) {
                        delta = new ArrayTypeDelta();
                        delta.setItemDeltas(itemDeltas.toArray(new IndexedItemDelta[itemDeltas.size()]));
                    } // else all items are equal and delta is null
                }
            }
        } // else they are equal

        return delta;
    }

    // find duplicate items
    private static boolean containsDuplicates(short[] array, EqualsContext context) {
        boolean duplicates = false;
        for (int i = 0; i < array.length; i++) {
            // get at position i
            short o1 = array[i];
            // check any next object in the list
            for (int j = i + 1; j < array.length; j++) {
                // get the next object
                short o2 = array[j];
                // they should not be equal
                if (o1 == o2) {
                    duplicates = true;
                    break;
                } // else they are different and continue
            }

            if (duplicates) {
                // stop looking for duplicates
                break;
            }
        }
        return duplicates;
    }

}
