/*
 * Validates, copies and diffs maps whose keys and values are handled by two supplied type engines.
 * Size bounds come from the superclass, and null keys or values are rejected unless the matching
 * flag allows them. Validation checks the size first and inspects entries only when the size
 * passes. Deltas combine a size change, a key set change computed by a SetTypeEngine over the same
 * key engine, and per-key value deltas for keys present on both sides. Equality relies on
 * Map.equals rather than on the element engines.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.MapTypeDelta;
import selveria.cfmu.common.iem.delta.MapValueDelta;
import selveria.cfmu.common.iem.delta.SetTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.MapEntryValidationError;
import selveria.cfmu.common.iem.validation.MapTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapTypeEngine extends CollectionTypeEngine {

	private TypeEngine keyTypeEngine;
	private SetTypeEngine keySetEngine;
	private TypeEngine valueTypeEngine;
	private boolean allowsNullKey;
	private boolean allowsNullValues;

	public MapTypeEngine(TypeEngine keyTypeEngine, TypeEngine valueTypeEngine) {
	    // Sets no size bounds and allows both null keys and null values.
	    this(null,null,null,null,Boolean.TRUE,Boolean.TRUE,keyTypeEngine,valueTypeEngine);
	}

	public MapTypeEngine(Integer minSize, Integer maxSize, Boolean minSizeExclusive,
			Boolean maxSizeInclusive,
			Boolean allowsNullKey, Boolean allowsNullValues,
			TypeEngine keyTypeEngine, TypeEngine valueTypeEngine) {
		super(minSize, maxSize, minSizeExclusive, maxSizeInclusive);
		// A null flag argument means nulls are rejected.
		this.allowsNullKey = allowsNullKey == null ? false : allowsNullKey;
		this.allowsNullValues = allowsNullValues == null ? false : allowsNullValues;
		this.keyTypeEngine = keyTypeEngine;
		// Built from the key engine, so key sets are diffed with the same element rules.
		keySetEngine = new SetTypeEngine(keyTypeEngine);
		this.valueTypeEngine = valueTypeEngine;
	}
	
	@Override
	public Class<?> getHandledType(EngineContext<?,?> context) {
		// Reports HashMap as the handled class. Validation and delta cast to Map, and copying uses
		// the source's own runtime class.
		return HashMap.class;
	}
	
	@Override
	public boolean deepEquals(Object left, Object right, EqualsContext context) {
		boolean equals = left == right;
		if (! equals && left != null && right != null) {
			equals = left.equals(right);
		}
		return equals;
	}

	@Override
	public TypeValidationError validate(Object value, ValidateContext context, NMVersion version) {
		MapTypeValidationError error = null;
		if (value != null) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map<Object, Object>) value;
			// An out-of-range size returns at once with only the size error, and entries are not
			// checked.
			error = (MapTypeValidationError) validateSize(map.size());
			if (error == null) {
				List<MapEntryValidationError> entryErrorList = null;
				for (Map.Entry<?, ?> entry: map.entrySet()) {
					Object key = entry.getKey();
					Object value2 = entry.getValue();
					TypeValidationError keyTypeError = null;
					Boolean keyNullViolation = null;
					TypeValidationError valueTypeError = null;
					Boolean valueNullViolation = null;
					// A null key or value skips its engine and is flagged only when nulls are
					// disallowed, so each side of an entry error holds at most one of the two
					// findings.
					if (key != null) {
						keyTypeError = keyTypeEngine.validate(entry.getKey(), context, version);
					}
					else if (! allowsNullKey) {
						keyNullViolation = Boolean.TRUE;
					}
					if (value2 != null) {
						valueTypeError = valueTypeEngine.validate(entry.getValue(), context, version);
					}
					else if (! allowsNullValues) {
						valueNullViolation = Boolean.TRUE;
					}
					if (keyTypeError != null || valueTypeError != null || keyNullViolation != null || valueNullViolation != null) {
						if (entryErrorList == null) {
							entryErrorList = new ArrayList<MapEntryValidationError>();
						}
						MapEntryValidationError entryError = new MapEntryValidationError();
						entryError.setKeyValidationError(keyTypeError);
						entryError.setKeyNullViolation(keyNullViolation);
						entryError.setValueValidationError(valueTypeError);
						entryError.setValueNullViolation(valueNullViolation);
						entryErrorList.add(entryError);
					}
				}
		        if (entryErrorList != null) {
		        	MapEntryValidationError[] entryErrors = new MapEntryValidationError[entryErrorList.size()];
		        	entryErrorList.toArray(entryErrors);
		        	// Entry errors reach this point only when the size passed, so error is still
		        	// null and a fresh one is created.
		        	error = new MapTypeValidationError();
		            error.setEntryValidationErrors(entryErrors);
		        }
		      }
		}
		return error;
	}

	@Override
	protected MapTypeValidationError createCollectionTypeValidationError() {
		return new MapTypeValidationError();
	}
	

	@Override
	public Object deepCopy(Object srcObject, CopyContext context) {
		Map<Object, Object> copy = null;
		if (srcObject != null) {
			Map<?, ?> src = (Map<?, ?>) srcObject;
			try {
				// The copy is a new instance of the source's runtime class, obtained through the
				// engine. Any failure while creating it or copying entries is rethrown as
				// EngineException.
				copy = Engine.getInstance(context).newInstance(src.getClass());
				for (Map.Entry<?, ?> entry : src.entrySet()) {
					copy.put(keyTypeEngine.deepCopy(entry.getKey(), context), valueTypeEngine.deepCopy(entry.getValue(), context));
				}
			} catch (Exception e) {
				throw new EngineException(e);
			}
		}
		return copy;
	}

	@Override
	public MapTypeDelta<Object> delta(Object leftObject, Object rightObject, DeltaContext context) {
		@SuppressWarnings("unchecked")
		MapTypeDelta<Object> delta = null;
		if (leftObject != rightObject) {
			if (leftObject == null) {
				delta = new MapTypeDelta<Object>();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
			} 
			else if (rightObject == null) {
				delta = new MapTypeDelta<Object>();
				delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
			} 
			else {
				Map<?, ?> left  = (Map<?, ?>) leftObject;
				Map<?, ?> right = (Map<?, ?>) rightObject;
				if (left.size() != right.size()) {
					delta = new MapTypeDelta<Object>();
					delta.setSizeDelta(IntTypeEngine.instance.delta(left.size(), right.size(),context));
				}
				// The key set delta is kept only when it lists item changes; a key set delta
				// without item changes is dropped.
				SetTypeDelta<Object> keySetDelta = keySetEngine.delta(left.keySet(), right.keySet(),context);
				if (keySetDelta != null && keySetDelta.getItemDeltas() != null) {
					if (delta == null) {
						delta = new MapTypeDelta<Object>();
					}
					delta.setKeySetDelta(keySetDelta);
				}
				List<MapValueDelta<Object>> entryDeltas = null;
				for (Map.Entry<?,?> entry: left.entrySet()) {
					Object key = entry.getKey();
					// Only keys present on both sides get value deltas, and added or removed keys
					// are left to the key set delta. Example: {a=1,b=2} against {a=1,b=3} gives no
					// size or key set change and a single value delta for key b.
					if (right.keySet().contains(key)) {
						Object leftVal = entry.getValue();
						Object rightVal = right.get(key);
						TypeDelta valueDelta = valueTypeEngine.delta(leftVal, rightVal,context);
						if (valueDelta != null) {
							if (entryDeltas == null) {
								entryDeltas = new ArrayList<MapValueDelta<Object>>();
							}
							MapValueDelta<Object> entryDelta = new MapValueDelta<Object>();
							entryDelta.setKey(key);
							entryDelta.setValueDelta(valueDelta);
							entryDeltas.add(entryDelta);
						}
					}
				}
				if (entryDeltas != null) {
					if (delta == null) {
						delta = new MapTypeDelta<Object>();
					}
					delta.setValueDeltas(entryDeltas.toArray(new MapValueDelta[entryDeltas.size()]));
				}
			} 
		}
		// Stays null when the sizes, the key sets and all shared values match.
		return delta;
	}
}
