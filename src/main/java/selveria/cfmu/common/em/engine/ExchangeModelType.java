/*
 * Lists the three model types, each with its own Engine singleton.
 */
package selveria.cfmu.common.em.engine;

public enum ExchangeModelType {
	
	BEM,
	EEM,
	IEM;

}
