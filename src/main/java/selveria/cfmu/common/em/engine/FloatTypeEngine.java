/*
 * Handles primitive float values and float arrays: optional min and max bounds for validation,
 * element-wise equality, copy and delta, and a duplicate check for arrays whose engine forbids
 * duplicates. A bound left null skips its check, and the shared instance has no bounds. Array
 * results are built lazily, so null means no error or no difference.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.FloatTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.FloatTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

public final class FloatTypeEngine extends TypeEngine {
	
	public static FloatTypeEngine instance = new FloatTypeEngine();
	
	/**
	 * minExclusive and maxInclusive pick the comparison for each bound; each flag is read only
	 * when its bound is set.
	 */
	private Float min, max;
	private Boolean minExclusive, maxInclusive;

	public FloatTypeEngine() {
		this(null, null, null, null);
	}

	public FloatTypeEngine(Float min, Float max, Boolean minExclusive, Boolean maxInclusive) {
		this.min = min;
		this.max = max;
		this.minExclusive = minExclusive;
		this.maxInclusive = maxInclusive;
	}
	
	@Override
	public Class<?> getHandledType(EngineContext<?,?> context) {
		return float.class;
	}
	
	@Override
	public boolean deepEquals(Object left, Object right, EqualsContext context) {
		return left == right || (left != null && left.equals(right));
	}
	
	public boolean deepEquals(float left, float right, EqualsContext context) {
		return left == right;
	}
	
	@Override
	public boolean deepEqualsArray(Object leftArray, Object rightArray, EqualsContext context) {
		
		// Primitive == is used, so an array holding NaN never equals another array unless it is
		// the same reference, and 0.0f matches -0.0f; null against non-null, or differing lengths,
		// gives false.
		boolean equals = leftArray == rightArray;
		if (!equals) {
			float[] left = (float[]) leftArray;
			float[] right = (float[]) rightArray;
			if (left != null && right != null && left.length == right.length) {
	
				equals = true;
				for (int i = 0;i < left.length;i++) {
					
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
	 * Both bounds are checked and both can be reported on one error, which returns null when the
	 * value passes. Example: min 0 with minExclusive true rejects 0, and max 10 with maxInclusive
	 * false rejects 10.
	 */
	public TypeValidationError validate(float value, ValidateContext context, NMVersion nmVersion) {
		
		FloatTypeValidationError error = null;
		
		if (this.min != null) {
			
			boolean valid = this.minExclusive 
				? value > this.min.floatValue()
			    : value >= this.min.floatValue();
			
			if (!valid) {
				error = new FloatTypeValidationError();
				error.setMinViolation(this.min);
				error.setValue(value);
			}
		}
		
		if (this.max != null) {
			
			boolean valid = this.maxInclusive 
				? value <= this.max.floatValue()
			    : value < this.max.floatValue();
			
			if (!valid) {
				
				if (error == null) {
					error = new FloatTypeValidationError();
				}
				
				error.setMaxViolation(this.max);
				error.setValue(value);
			}
		}
		
		return error;
	}

	
	@Override
	public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
		// Null is treated as valid; otherwise the Float is unboxed for the bounds check.
		return value == null ? null : validate(((Float) value).floatValue(), context, nmVersion);
	}
	
	
	@Override
	public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine,	Object arrayObject, ValidateContext context, NMVersion nmVersion) {
		
		ArrayTypeValidationError error = null;
		
		if (arrayObject != null) {
			
			float[] array = (float[]) arrayObject;
			// Starts from the size check result, which may be null; item errors are then attached
			// to it or to a new error.
			error = (ArrayTypeValidationError) arrayTypeEngine.validateSize(array.length);
			
			List<IndexedItemValidationError> itemErrorList = null;
			
			for (int i = 0;i < array.length;i++) {
			
				// Every element is checked, so all failing indexes are reported, e.g. inclusive
				// bounds 0 to 10 on {5, -1, 12} give errors at indexes 1 and 2.
				TypeValidationError itemTypeError = validate(array[i], context, nmVersion);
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
				
				if (containsDuplicates(array, new EqualsContext(context.getModelType())) && error == null) {
					error = new ArrayTypeValidationError();
					error.setDuplicateItemsViolation(true);
				}
			}
		}
		
		
		return error;
	}
	
	@Override
	public float[] deepCopyArray(Object srcObject, CopyContext context) {
		
		float[] copy = null;
		if (srcObject != null) {
			
			float[] src = (float[]) srcObject;
			// A new array is made so changes to the copy do not reach the source; a null source
			// stays null.
			copy = new float[src.length];
			
			for (int i = 0;i < src.length;i++) {
				copy[i] = src[i];
			}
		}
		
		return copy;
	}

	
	@Override
	public Object deepCopy(Object src, CopyContext context) {
		// Boxed Floats are immutable, so the same object serves as the copy.
		return src;
	}
	
	public float deepCopy(float src, CopyContext context) {
		return src;
	}
	

	@Override
	public FloatTypeDelta delta(Object left, Object right, DeltaContext context) {
		
		FloatTypeDelta delta = null;
		// Reference inequality only screens out the same object; Float.equals decides for two
		// non-null values, so NaN equals NaN and 0.0f differs from -0.0f.
		if (left != right) {
			
			if (left == null) {
					
				delta = new FloatTypeDelta();
				// A missing left value records the null flag going from true to false alongside
				// both values; the mirror case below records false to true.
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
				delta.setLeft((Float) left);
				delta.setRight((Float) right);
				
			} else if (right == null) {
				
				delta = new FloatTypeDelta();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
				delta.setLeft((Float) left);
				delta.setRight((Float) right);
				
			} else if (!left.equals(right)) {
				
				delta = new FloatTypeDelta();
				delta.setLeft((Float) left);
				delta.setRight((Float) right);
			}
		}
		
		return delta;
	}


	@Override
	public ArrayTypeDelta deltaArray(Object leftObject,	Object rightObject, DeltaContext context) {

		ArrayTypeDelta delta = null;
		if (leftObject != rightObject) {
			
			if (leftObject == null) {
				
				delta = new ArrayTypeDelta();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
				
			} else if (rightObject == null) {
				
				delta = new ArrayTypeDelta();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
				
			} else {
			
				float[] left = (float[]) leftObject;
				float[] right = (float[]) rightObject;
				
				// Differing lengths yield only a size delta, e.g. lengths 3 and 4, with no
				// per-item deltas.
				if (left.length != right.length) {
					
					delta = new ArrayTypeDelta();
					delta.setSizeDelta(IntTypeEngine.instance.delta(left.length, right.length, context));
					
				} else {
					
					List<IndexedItemDelta> itemDeltas  = null;
					
					for (int i = 0;i < left.length;i++) {
						
						// Each pair is boxed for delta, so the Float.equals rules above apply per
						// item, and only differing indexes are listed.
						FloatTypeDelta typeDelta = delta(left[i], right[i], context);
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
	 * Compares every pair once and stops at the first match, e.g. {1, 2, 1} is found when i is 0
	 * and j is 2; with == a NaN is never a duplicate.
	 */
	private boolean containsDuplicates(float[] array, EqualsContext context) {
		
		boolean duplicates = false;
		
		for (int i = 0;i < array.length;i++) {
			
			float o1 = array[i];
			for (int j = i + 1;j < array.length;j++) {
				
				float o2 = array[j];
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
