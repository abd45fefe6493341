package selveria.cfmu.common.em;

/**
 * Marker interface for model classes types.
 */
public interface ModelClass extends ComplexModelObject {
}
