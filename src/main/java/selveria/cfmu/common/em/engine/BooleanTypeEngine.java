/*
 * Handles single boolean values and boolean arrays for equality, copying, validation and deltas.
 * Single values arrive boxed as Boolean. The array methods cast their Object arguments to
 * boolean[], and deltaArray boxes each element and feeds it back through delta. A delta where one
 * side is null carries a nested Boolean delta built by the shared instance, recording which side
 * is missing.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

public final class BooleanTypeEngine extends TypeEngine {

    /**
     * Shared instance; delta and deltaArray call it to build the nested Boolean delta that records
     * which side is null.
     */
    public static BooleanTypeEngine instance = new BooleanTypeEngine();

    @Override
    public Class<?> getHandledType( EngineContext<?, ?> ctx ) {
		// Boolean.TYPE is the primitive boolean class, not Boolean.class.
		return Boolean.TYPE;
	}

	@Override
	public boolean deepEquals( Object left, Object right, EqualsContext ctx ) {
		// Equal references, including two nulls, match; otherwise Boolean.equals decides, so a
		// null left with a non-null right is unequal.
		return left == right || ( left != null && left.equals(right) );
	}
	
	public boolean deepEquals( boolean left, boolean right, EqualsContext ctx ) {
		return left == right;
	}
	
	@Override
	public boolean deepEqualsArray( Object leftObject, Object rightObject, EqualsContext ctx ) {
		// The reference test covers two nulls; one null or differing lengths is unequal; two empty
		// arrays are equal because the loop never runs.
		boolean equals = leftObject == rightObject;
		if ( !equals ) {
			boolean[] left = (boolean[])leftObject;
			boolean[] right = (boolean[])rightObject;
			if ( left == null || right == null || left.length != right.length ) return false;
			equals = true;
			for( int i = 0; i < left.length; i++ ) {
				equals = left[i] == right[i];
				if ( !equals ) break;
			}
		}
		return equals;
	}
	
	/**
	 * No constraints apply to boolean values, so both validate overloads always return null.
	 */
	public TypeValidationError validate( boolean value, ValidateContext ctx, NMVersion version ) {
		return null;
	}
	
	@Override
	public TypeValidationError validate( Object value, ValidateContext ctx, NMVersion version ) {
		return null;
	}
	
	@Override
	public TypeValidationError validateArray( ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext ctx, NMVersion version ) {
		ArrayTypeValidationError error = null;
		if ( arrayObject != null ) {
			boolean[] array = (boolean[])arrayObject;
			// Size errors come from the array engine. A duplicate violation is recorded only when
			// there is no size error, so a failed size check hides duplicates. Any boolean array
			// of three or more items always contains duplicates.
			error = (ArrayTypeValidationError)arrayTypeEngine.validateSize( array.length);
			if ( arrayTypeEngine.preventsDuplicateItems() && containsDuplicates( array, new EqualsContext( ctx.getModelType() ) ) ) {
				if ( error == null ) {
					error = new ArrayTypeValidationError();
					error.setDuplicateItemsViolation(true);
				}
			}
		}
		return error;
	}

	@Override
	public boolean[] deepCopyArray( Object srcObject, CopyContext ctx ) {
		boolean[] copy = null;
		if ( srcObject != null ) {
			boolean[] src = (boolean[])srcObject;
			// Fresh array of the same length filled item by item; a null source stays null.
			copy = new boolean[src.length];
			for( int i = 0; i < src.length; i++ ) {
				copy[i] = src[i];
			}
		}
		return copy;
	}
	
	@Override
	public Object deepCopy( Object src, CopyContext ctx ) {
		// Boolean is immutable, so the value itself serves as its copy.
		return src;
	}
	
	public boolean deepCopy( boolean src, CopyContext ctx ) {
		return src;
	}
	
	@Override
	public BooleanTypeDelta delta( Object leftObject, Object rightObject, DeltaContext ctx ) {
		BooleanTypeDelta delta = null;
		if ( leftObject != rightObject ) {
			// Left null gives a nested delta TRUE to FALSE, right null gives FALSE to TRUE; left
			// and right still hold the original values, so one of them is null.
			if ( leftObject == null ) {
				delta = new BooleanTypeDelta();
				delta.setNullDelta( instance.delta( Boolean.TRUE, Boolean.FALSE, ctx ) );
				delta.setLeft( (Boolean)leftObject );
				delta.setRight( (Boolean)rightObject );
			} else if ( rightObject == null ) {
				delta = new BooleanTypeDelta();
				delta.setNullDelta( instance.delta( Boolean.FALSE, Boolean.TRUE, ctx ) );
				delta.setLeft( (Boolean)leftObject );
				delta.setRight( (Boolean)rightObject );
			} else if ( !leftObject.equals(rightObject) ) {
				delta = new BooleanTypeDelta();
				delta.setLeft( (Boolean)leftObject );
				delta.setRight( (Boolean)rightObject );
			}
		}
		return delta;
	}

	@Override
	public ArrayTypeDelta deltaArray( Object leftObject, Object rightObject, DeltaContext ctx ) {
		ArrayTypeDelta delta = null;
		if ( leftObject != rightObject ) {
			if ( leftObject == null ) {
				delta = new ArrayTypeDelta();
				delta.setNullDelta( instance.delta( Boolean.TRUE, Boolean.FALSE, ctx ) );
			} else if ( rightObject == null ) {
				delta = new ArrayTypeDelta();
				delta.setNullDelta( instance.delta( Boolean.FALSE, Boolean.TRUE, ctx ) );
			} else {
				boolean[] left = (boolean[])leftObject;
				boolean[] right = (boolean[])rightObject;
				// Arrays of different length record only the size change through IntTypeEngine;
				// their items are not compared.
				if ( left.length != right.length ) {
					delta = new ArrayTypeDelta();
					delta.setSizeDelta( IntTypeEngine.instance.delta( left.length, right.length, ctx ) );
				} else {
					List<IndexedItemDelta> itemDeltas = null;
					for ( int i = 0; i < left.length; i++ ) {
						// Autoboxing yields Boolean.TRUE or Boolean.FALSE, so equal items are the
						// same reference and delta returns null for them at its first check.
						Object l = left[i];
						Object r = right[i];
						BooleanTypeDelta typeDelta = delta( l, r, ctx );
						if ( typeDelta != null ) {
							if ( itemDeltas == null ) {
								itemDeltas = new ArrayList<IndexedItemDelta>();
							}
							IndexedItemDelta itemDelta = new IndexedItemDelta();
							itemDelta.setItemIndex( i );
							itemDelta.setItemDelta( typeDelta );
							itemDeltas.add( itemDelta );
						}
					}
					// An ArrayTypeDelta exists only if some index differs; e.g. {true,false}
					// against {true,true} gives one item delta at index 1, while equal arrays give
					// null.
					if ( itemDeltas != null ) {
						delta = new ArrayTypeDelta();
						delta.setItemDeltas( itemDeltas.toArray(new IndexedItemDelta[itemDeltas.size()]) );
					}
				}
			}
		}
		return delta;
	}

	/**
	 * Stops at the first pair of equal items; e.g. {true,false,true} finds a match at i=0, j=2,
	 * while an empty or one-item array has none.
	 */
	private static boolean containsDuplicates( boolean[] array, EqualsContext ctx ) {
		boolean duplicates = false;
		for( int i = 0; i < array.length; i++ ) {
			boolean o1 = array[i];
			for( int j = i+1; j < array.length; j++ ) {
				boolean o2 = array[j];
				if ( o1 == o2 ) {
					duplicates = true;
					break;
				}
			}
			if ( duplicates ) break;
		}
		return duplicates;
	}

}
