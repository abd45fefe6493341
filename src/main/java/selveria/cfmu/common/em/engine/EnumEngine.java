/*
 * Holds the enum class for one user-defined enum; initialise is an empty hook and subclasses
 * create arrays.
 */
package selveria.cfmu.common.em.engine;

public abstract class EnumEngine {
	
	private Class<? extends Enum<?>> type;
	
	protected EnumEngine(Class<? extends Enum<?>> type) {
		this.type = type;
	}
	
	public Class<? extends Enum<?>> getType() {
		return this.type;
	}
	
	protected final void initialise() {
	}

	public abstract Object createArray(int length);
}
