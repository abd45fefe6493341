package selveria.cfmu.common.em;

/**
 * Marker interface for model enum types.
 */
public interface ModelEnum extends ModelObject {
}
