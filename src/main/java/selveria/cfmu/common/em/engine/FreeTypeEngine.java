/*
 * Gives any Java class an engine that treats its values as opaque: equality by equals, copies by
 * sharing the same object, no validation errors and no deltas.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;

public final class FreeTypeEngine extends ObjectTypeEngine {
	
	private static HashMap<Class<?>, FreeTypeEngine> engineMap = new HashMap<Class<?>, FreeTypeEngine>();
	
	/**
	 * Returns one cached engine per class; when none is found, the map lock is taken and the
	 * lookup repeated so concurrent callers store only one engine.
	 */
	public static FreeTypeEngine getEngine(Class<?> cls) {
		
		FreeTypeEngine engine = engineMap.get(cls);
		if (engine == null) {
			
			synchronized(engineMap) {
				
				engine = engineMap.get(cls);
				if (engine == null) {
					engine = new FreeTypeEngine(cls);
					engineMap.put(cls, engine);
				}
			}
		}
		
		return engine;
	}
	
	private Class<?> freeClass;

	public FreeTypeEngine(Class<?> cls) {
		this.freeClass = cls;
	}
	
	
	@Override
	public Class<?> getHandledType(EngineContext<?,?> context) {
		return this.freeClass;
	}

	
	@Override
	public boolean deepEquals(Object left,	Object right, EqualsContext context) {
		return left == right || (left != null && left.equals(right));
	}

	
	@Override
	public TypeValidationError validate(Object value, ValidateContext context, NMVersion nmVersion) {
		return null;
	}

	
	@Override
	public Object deepCopy(Object value, CopyContext context) {
		return value;
	}
	

	@Override
	public TypeDelta delta(Object left, Object right, DeltaContext context) {
		// Always null, so no difference between two values is ever reported.
		TypeDelta delta = null;
		return delta;
	}

}
