/*
 * Keeps one registry per exchange model type of engines for primitives, enums, classes and unions,
 * and resolves engines by type id or by Java class name. Subclasses fill the registry through the
 * register methods, then pass themselves to the static initialise, which stores the instance for
 * its model type and runs each user-defined engine's initialise once. Callers then reach it
 * through getInstance and the typed lookups, which throw EngineException for an unknown id or
 * class, except the primitive lookup.
 */
package selveria.cfmu.common.em.engine;

import java.util.HashMap;
import java.util.TreeMap;

public abstract class Engine {

	/**
	 * One engine per model type; each is set by the static initialise and read by getInstance,
	 * which throws while it is still null.
	 */
	private static Engine iemInstance;
	private static Engine eemInstance;
	private static Engine bemInstance;
	
	/**
	 * Binds a type id and a user-defined name to the engine pair for that type; the second type
	 * parameter is Void for enums, which carry no type engine. The name is matched against
	 * Class.getName() by the class-based lookups.
	 */
	protected static abstract class EngineInfo<E, TE> {

		public final String typeId;
		public final String udName;
		
		protected EngineInfo(String typeId, String udName) {
			this.typeId = typeId;
			this.udName = udName;
		}
		
		protected abstract E getUDEngine();
		protected abstract TE getUDTypeEngine();
	}
	
	/**
	 * Keyed by Java class; unlike the other lookups, a missing entry yields null rather than an
	 * exception.
	 */
	private final HashMap<Class<?>, TypeEngine> primitiveTypeEngineMap;
	/**
	 * Each user-defined kind is held twice, once under its type id for the string lookups and once
	 * under udName for the class lookups and for initialise; registering a second info with an
	 * equal key replaces the first in that map.
	 */
	private final TreeMap<String, EngineInfo<EnumEngine, Void>> typeIdEnumMap;
	private final TreeMap<String, EngineInfo<EnumEngine, Void>> classEnumMap;
	private final TreeMap<String, EngineInfo<ClassEngine, ClassTypeEngine>> typeIdClassMap;
	private final TreeMap<String, EngineInfo<ClassEngine, ClassTypeEngine>> classClassMap;
	private final TreeMap<String, EngineInfo<UnionEngine, UnionTypeEngine>> typeIdUnionMap;
	private final TreeMap<String, EngineInfo<UnionEngine, UnionTypeEngine>> classUnionMap;
	private boolean initialised;
	
	protected Engine() {
		
		this.primitiveTypeEngineMap = new HashMap<Class<?>, TypeEngine>();
		
		this.typeIdEnumMap = new TreeMap<String, EngineInfo<EnumEngine, Void>>();
		this.classEnumMap = new TreeMap<String, EngineInfo<EnumEngine, Void>>();
		
		this.typeIdClassMap = new TreeMap<String, EngineInfo<ClassEngine, ClassTypeEngine>>();
		this.classClassMap = new TreeMap<String, EngineInfo<ClassEngine, ClassTypeEngine>>();
		
		this.typeIdUnionMap = new TreeMap<String, EngineInfo<UnionEngine, UnionTypeEngine>>();
		this.classUnionMap = new TreeMap<String, EngineInfo<UnionEngine, UnionTypeEngine>>();
		
		this.initialised = false;
	}

	/**
	 * Runs at most once per instance, because the flag is checked and set under the instance lock,
	 * so later calls do nothing. It walks the udName-keyed maps in enum, class, union order;
	 * anything registered after the flag is set is never initialised here.
	 */
	private synchronized void initialise() {
		
		if (!this.initialised) {
			
			for (EngineInfo<EnumEngine, Void> info : this.classEnumMap.values()) {
				info.getUDEngine().initialise();
			}
			
			for (EngineInfo<ClassEngine, ClassTypeEngine> info : this.classClassMap.values()) {
				info.getUDEngine().initialise();
			}
			
			for (EngineInfo<UnionEngine, UnionTypeEngine> info : this.classUnionMap.values()) {
				info.getUDEngine().initialise();
			}
			
			this.initialised = true;
		}
	}

	protected void registerPrimitive(Class<?> type, TypeEngine e) {
		this.primitiveTypeEngineMap.put(type, e);
	}
	
	protected final void registerEnum(EngineInfo<EnumEngine, Void> engineInfo) {
		this.typeIdEnumMap.put(engineInfo.typeId, engineInfo);
		this.classEnumMap.put(engineInfo.udName, engineInfo);
	}

	protected final void registerClass(EngineInfo<ClassEngine, ClassTypeEngine> engineInfo) {
		this.typeIdClassMap.put(engineInfo.typeId, engineInfo);
		this.classClassMap.put(engineInfo.udName, engineInfo);
	}

	protected final void registerUnion(EngineInfo<UnionEngine, UnionTypeEngine> engineInfo) {
		this.typeIdUnionMap.put(engineInfo.typeId, engineInfo);
		this.classUnionMap.put(engineInfo.udName, engineInfo);
	}

	// Stores the engine for the model type if none is set yet, then initialises the given engine.
	protected static void initialise(ExchangeModelType exchangeModelType, Engine instance) {
		
		switch (exchangeModelType) {
			case BEM:
				if (bemInstance == null) {
					if (instance == null) {
						throw new EngineException("Trying to initialise BEM Engine with null");
					}
					bemInstance = instance;
				}
				break;
			case EEM:
				if (eemInstance == null) {
					if (instance == null) {
						throw new EngineException("Trying to initialise EEM Engine with null");
					}
					eemInstance = instance;
				}
				break;
			case IEM:
				if (iemInstance == null) {
					if (instance == null) {
						throw new EngineException("Trying to initialise IEM Engine with null");
					}
					iemInstance = instance;
				}
				break;
		}
		
		// Instance-level initialisation is guarded by its own flag, so passing an already
		// initialised instance again does no further work.
		instance.initialise();
	}
	
	public static Engine getInstance(EngineContext<?, ?> context) {
		return getInstance(context.getModelType());
	}
	
	/**
	 * Covers all three constants of ExchangeModelType; an engine must have been passed to
	 * initialise for the requested type before this is called.
	 */
	public static Engine getInstance(ExchangeModelType exchangeModelType) {
		
		Engine instance = null;
		switch (exchangeModelType) {
			case BEM:
				if (bemInstance == null) {
					throw new EngineException("BEM Engine was never initialised"); 
				}
				instance = bemInstance;
				break;
			case EEM:
				if (eemInstance == null) {
					throw new EngineException("EEM Engine was never initialised"); 
				}
				instance = eemInstance;
				break;
			case IEM:
				if (iemInstance == null) {
					throw new EngineException("IEM Engine was never initialised"); 
				}
				instance = iemInstance;
				break;
		}
		
		return instance;
	}

	public final TypeEngine getPrimitiveTypeEngine(Class<?> primitiveClass) {
		return this.primitiveTypeEngineMap.get(primitiveClass);
	}
	
	public final EnumEngine getEnumEngine(String typeId) {
		EngineInfo<EnumEngine, Void> engineInfo = this.typeIdEnumMap.get(typeId);
		if (engineInfo == null) {
			throw new EngineException("Could not load enum engine info for '" + typeId + "'");
		}
		
		return engineInfo.getUDEngine();
	}
	
	/**
	 * Tries the class registry before the union registry, so if a type id is registered as both,
	 * the class engine is returned; it throws only when neither has it.
	 */
	public final StructuredEngine getStructuredEngine(String typeId) {
		EngineInfo<ClassEngine, ClassTypeEngine> classEngineInfo = this.typeIdClassMap.get(typeId);
		StructuredEngine udEngine;
		if (classEngineInfo == null) {
			EngineInfo<UnionEngine, UnionTypeEngine> unionEngineInfo = this.typeIdUnionMap.get(typeId);
			if (unionEngineInfo == null) {
				throw new EngineException("Could not load structured engine info for '" + typeId + "'");
			}
			
			udEngine = unionEngineInfo.getUDEngine();
		} else {
			udEngine = classEngineInfo.getUDEngine();
		}
		
		return udEngine;
	}
	
	/**
	 * Same class-then-union order as getStructuredEngine, but keyed by cls.getName() and returning
	 * the type engine, so a nested class is found under its binary name such as Outer$Inner.
	 */
	public final StructuredTypeEngine getStructuredTypeEngine(Class<?> cls) {
		EngineInfo<ClassEngine, ClassTypeEngine> classEngineInfo = this.classClassMap.get(cls.getName());
		StructuredTypeEngine udEngine;
		if (classEngineInfo == null) {
			EngineInfo<UnionEngine, UnionTypeEngine> unionEngineInfo = this.classUnionMap.get(cls.getName());
			if (unionEngineInfo == null) {
				throw new EngineException("Could not load structured engine info for '" + cls.getName() + "'");
			}
			
			udEngine = unionEngineInfo.getUDTypeEngine();
		} else {
			udEngine = classEngineInfo.getUDTypeEngine();
		}
		
		return udEngine;
	}

	public final ClassEngine getClassEngine(String typeId) {
		EngineInfo<ClassEngine, ClassTypeEngine> engineInfo = this.typeIdClassMap.get(typeId);
		if (engineInfo == null) {
			throw new EngineException("Could not load class engine info for '" + typeId + "'");
		}
		
		return engineInfo.getUDEngine();
	}
	
	public final ClassTypeEngine getClassTypeEngine(Class<?> cls) {
		EngineInfo<ClassEngine, ClassTypeEngine> engineInfo = this.classClassMap.get(cls.getName());
		if (engineInfo == null) {
			throw new EngineException("Could not load class engine info for '" + cls.getName() + "'");
		}
		
		return engineInfo.getUDTypeEngine();
	}
	
	public final UnionEngine getUnionEngine(String typeId) {
		EngineInfo<UnionEngine, UnionTypeEngine> engineInfo = this.typeIdUnionMap.get(typeId);
		if (engineInfo == null) {
			throw new EngineException("Could not load union engine info for '" + typeId + "'");
		}
		
		return engineInfo.getUDEngine();
	}
	
	public final UnionTypeEngine getUnionTypeEngine(Class<?> cls) {
		EngineInfo<UnionEngine, UnionTypeEngine> engineInfo = this.classUnionMap.get(cls.getName());
		if (engineInfo == null) {
			throw new EngineException("Could not load union engine info for '" + cls.getName() + "'");
		}
		
		return engineInfo.getUDTypeEngine();
	}



	/**
	 * Operations each concrete engine must supply for reflection-like work: casting,
	 * instantiation, arrays, assignability checks and pattern validators.
	 */
	public abstract <T> T cast(Class<T> expectedClass, Object object);
	public abstract <T> T newInstance(Class<T> cls);
	public abstract Object newArrayInstance(Class<?> type, int length);
	public abstract boolean isClassAssignableFrom(Class<?> superclass, Class<?> subclass);
	public abstract Class<?> getArrayClassComponentType(Class<?> arrayClass);
	public abstract PatternValidator newPatternValidator(String pattern);
}
