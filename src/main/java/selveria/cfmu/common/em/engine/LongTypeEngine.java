/*
 * Compares, validates, copies and diffs primitive long values and long arrays for the engine
 * framework. Validation checks each value against optional lower and upper bounds fixed at
 * construction. Array validation combines a size check from the supplied ArrayTypeEngine with
 * per-item bound checks and an optional duplicate check. Deltas compare boxed Long values. For
 * arrays, a delta reports either a size change or a per-index list of changed items. The Object
 * overloads unbox and delegate to the long overloads where one exists.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.LongTypeDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.LongTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Handling of primitive <b>long</b> typed attributes.
 */
public final class LongTypeEngine extends TypeEngine {

	/**
	 * Public singleton instance.
	 */
	public static LongTypeEngine instance = new LongTypeEngine();
	
	/**
	 * Optional bounds, where a null min or max disables that side. The two flags pick strictness:
	 * minExclusive true rejects a value equal to min, and maxInclusive true accepts a value equal
	 * to max.
	 */
	private Long min;
	private Long max;
	private Boolean minExclusive;
	private Boolean maxInclusive;
	
	/**
	 * Builds an engine with no bounds, so validate never reports an error.
	 */
	public LongTypeEngine() {
		this(null,null,null,null);
	}

	public LongTypeEngine(Long min, Long max, Boolean minExclusive, Boolean maxInclusive) {
		super();
		this.min = min;
		this.max = max;
		this.minExclusive = minExclusive;
		this.maxInclusive = maxInclusive;
	}

	@Override
	public Class<?> getHandledType(EngineContext<?,?> context) {
		// Reports the primitive long class, not the Long wrapper.
		return Long.TYPE;
	}
	
	@Override
	public boolean deepEquals(Object left, Object right, EqualsContext context) {
		return left == right || (left != null && left.equals(right));
	}

	public boolean deepEquals(long left, long right, EqualsContext context) {
		return left == right;
	}

	@Override
	public boolean deepEqualsArray(Object leftArray, Object rightArray, EqualsContext context) {
		// Identity covers the same array and the case where both are null. If only one side is
		// null or the lengths differ, the result stays false.
		boolean equals = leftArray == rightArray;
		if (! equals) {
			long[] left = (long[]) leftArray;
			long[] right = (long[]) rightArray;
			if (left != null && right != null && left.length == right.length) {
				equals = true;
				for (int i = 0; i < left.length; i++) {
					// Stops at the first differing index, and two empty arrays compare as equal.
					equals = left[i] == right[i];
					if (! equals) {
						break;
					}
				}
			}
		}
		return equals;
	}
	
	public TypeValidationError validate(long value, ValidateContext context, NMVersion version) {
		LongTypeValidationError error = null;
		if (min != null) {
			boolean valid = minExclusive ? value > min : value >= min;
			if (! valid) {
				error = new LongTypeValidationError();
				// Example: min 5 with minExclusive true rejects 5 and reports 6, the smallest
				// accepted value, as the min violation.
				error.setMinViolation(minExclusive ? min + 1 : min);
				error.setValue(value);
			}
		}
		if (max != null) {
			boolean valid = maxInclusive ? value <= max : value < max;
			if (! valid) {
				if (error == null) {
					error = new LongTypeValidationError();
				}
				// Example: max 10 with maxInclusive false rejects 10 and reports 9, the largest
				// accepted value. A min failure found above shares this same error object.
				error.setMaxViolation(maxInclusive ? max : max - 1);
				error.setValue(value);
			}
		}
		return error;
	}

	
	@Override
	public TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
		// A null Long is accepted without any bound checks.
		return value == null ? null : validate(((Long) value).longValue(), context, version);
	}

	@Override
	public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context, NMVersion version) {
		ArrayTypeValidationError error = null;
		if (arrayObject != null) {
			long[] array = (long[]) arrayObject;
			// The size error comes from the array engine and seeds the result, so item and
			// duplicate findings attach to it or to a fresh error.
			error = (ArrayTypeValidationError) arrayTypeEngine.validateSize(array.length);
			List<IndexedItemValidationError> itemErrorList = null;
			for (int i = 0; i < array.length; i++) {
               // Each item is checked against this engine's bounds. Failures are wrapped with
               // their index and gathered lazily, so a valid array allocates no list.
               TypeValidationError itemTypeError = validate(array[i], context, version);
               if (itemTypeError != null) {
            	   IndexedItemValidationError itemError = new IndexedItemValidationError();
            	   itemError.setItemIndex(i);
            	   itemError.setItemValidationError(itemTypeError);
            	   if (itemErrorList == null) {
            		   itemErrorList = new ArrayList<IndexedItemValidationError>();
            	   }
            	   itemErrorList.add(itemError);
               }
			}
			if (itemErrorList != null) {
				IndexedItemValidationError[] itemErrors = new IndexedItemValidationError[itemErrorList.size()];
				itemErrorList.toArray(itemErrors);
				if (error == null) {
					error = new ArrayTypeValidationError();
				}
				error.setItemValidationErrors(itemErrors);
			}
			if (arrayTypeEngine.preventsDuplicateItems()) {
				// The pairwise duplicate scan runs only when the array engine forbids duplicates.
				// Its flag is set only when no size or item error was already recorded.
				if (containsDuplicates(array, new EqualsContext(context.getModelType())) && error == null) {
					error = new ArrayTypeValidationError();
					error.setDuplicateItemsViolation(true);
				}
			}
		}
		return error;
	}
	
	
	
	@Override
	public long[] deepCopyArray(Object srcObject, CopyContext context) {
		// A null source gives a null copy; otherwise a new array of the same length receives each
		// element.
		long[] copy = null;
		if (srcObject != null) {
			long[] src = (long[]) srcObject;
			copy = new long[src.length];
			for (int i = 0; i < src.length; i++) {
				copy[i] = src[i];
			}
		}
		return copy;
	}
	
	@Override
	public Object deepCopy(Object src, CopyContext context) {
		// Long values are immutable, so the same reference serves as the copy.
		return src;
	}
	
	public long deepCopy(long src, CopyContext context) {
		return src;
	}

	@Override
	public LongTypeDelta delta(Object left, Object right, DeltaContext context) {
		LongTypeDelta delta = null;
		// The identity check comes first: the same reference, or both null, gives no delta.
		if (left != right) {
			if (left == null) {
	  			delta = new LongTypeDelta();
	  			// A null delta from true to false marks a null left side and a non-null right
	  			// side, and the right value is still recorded.
	  			delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
	  			delta.setLeft((Long) left);
	  			delta.setRight((Long) right);
			}
			else if (right == null) {
	  			delta = new LongTypeDelta();
	  			delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
	  			delta.setLeft((Long) left);
	  			delta.setRight((Long) right);
			}
			else if (! left.equals(right)) {
				delta = new LongTypeDelta();
				delta.setLeft((Long) left);
				delta.setRight((Long) right);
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
			}
			else if (rightObject == null) {
				delta = new ArrayTypeDelta();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
			}
			else {
				long[] left = (long[]) leftObject;
				long[] right = (long[]) rightObject;
				// Differing lengths produce only a size delta, and items are not compared in that
				// case.
				if (left.length != right.length) {
					delta =  new ArrayTypeDelta();
					delta.setSizeDelta(IntTypeEngine.instance.delta(left.length, right.length, context));
				}
				else {
					List<IndexedItemDelta> itemDeltas = null;
					for (int i = 0; i < left.length; i++) {
						// Each long is boxed before the comparison, so equal numbers give null
						// through the equals check. Example: {1,2,3} against {1,5,3} yields one
						// item delta at index 1 with left 2 and right 5, while identical contents
						// return null.
						LongTypeDelta typeDelta = delta(left[i], right[i], context);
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
					}
				}
			}
		}
		return delta;
	}

	/**
	 * Compares every later element with each earlier one and stops at the first match, so empty
	 * and one-element arrays report false.
	 */
	private static boolean containsDuplicates(long[] array, EqualsContext context) {
		boolean duplicates = false;
		for (int i = 0; i < array.length; i++) {
			long o1 = array[i];
			for (int j = i+1; j < array.length; j++) {
				long o2 = array[j];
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
