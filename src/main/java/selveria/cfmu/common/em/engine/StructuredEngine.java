package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;

/**
 * Per-type engine for structured model objects; the handled class is given at construction.
 */
public abstract class StructuredEngine {
	private Class<?> type;

	protected StructuredEngine(Class<?> type) {
		this.type = type;
	}

	/**
	 * @return the type handled by this engine
	 */
	public final Class<?> getType() {
		return type;
	}

	protected abstract void initialise();

	/**
	 * @return an instance of the ModelObject this engine handles
	 */
	public Object create() {
		// Subclasses for types that can be instantiated must override this; the base always
		// throws.
		throw new EngineException("cannot instantiate undefined structured");
	}

	/**
	 * @param length the length of the array to create
	 * @return an array of the ModelObject instances handled by this engine
	 */
	public Object[] createArray(int length) {
		// The runtime component type is ModelObject, so casting the result to a more specific
		// array type fails.
		return new ModelObject[length];
	}
}
