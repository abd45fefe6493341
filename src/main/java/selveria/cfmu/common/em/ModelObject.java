package selveria.cfmu.common.em;

import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * Implemented on every object type supported by the model.
 */
public interface ModelObject extends Versioned {

    /**
     * Returns the unique identifier of this object's type.
     * 
     * @return the unique identifier of this object's type.
     */
    String typeId();
    
    /**
     * Returns an identifier for this object, used when computing deltas.
     * 
     * @return the delta identifier of this object.
     */
    Object deltaId();

    /**
     * Returns a description of this object's structure/content validation errors.
     * 
     * @return a root error for this object or <code>null</code> if no errors found.
     */
    TypeValidationError validate(String basePath);
    
    /**
     * Returns a description of this object's structure/content validation errors with respect to
     * a given NM version.
     * 
     * @return a root error for this object or <code>null</code> if no errors found.
     */
    TypeValidationError validate(String basePath, NMVersion nmVersion);
    
    /**
     * Returns a description of this object's structure/content validation errors.
     * 
     * @return a root error for this object or <code>null</code> if no errors found.
     */
    TypeValidationError validate(ValidateContext context);
    
    /**
     * Returns a description of this object's structure/content validation errors with respect to
     * a given NM version.
     * 
     * @return a root error for this object or <code>null</code> if no errors found.
     */
    TypeValidationError validate(ValidateContext context, NMVersion nmVersion);
    
    /**
     * Returns a {@link TypeDelta} from this value to the <code>other</code> value.
     * 
     * @param other the other value
     * 
     * @return a type delta or <code>null</code> if no delta found.
     */
    TypeDelta delta(ModelObject other);
    
    /**
     * Returns a {@link TypeDelta} from this value to the <code>other</code> value.
     * 
     * @param other the other value
     * @param context delta context
     * 
     * @return a type delta or <code>null</code> if no delta found.
     */
    TypeDelta delta(ModelObject other, DeltaContext context);
}
