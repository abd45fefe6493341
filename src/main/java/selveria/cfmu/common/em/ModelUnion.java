package selveria.cfmu.common.em;

/**
 * Marker interface for model union types.
 */
public interface ModelUnion extends ComplexModelObject {
}
