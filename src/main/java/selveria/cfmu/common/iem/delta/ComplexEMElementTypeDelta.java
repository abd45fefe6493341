package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.List;
import java.util.Map;

/**
 * Abstract parent of the class and union type deltas named in Discriminator; it adds no attributes
 * of its own.
 */
public abstract class ComplexEMElementTypeDelta extends EMElementTypeDelta {
    private static final long serialVersionUID = 1L;

    /**
     * The type identifier of the type represented by this value.
     * 
     */
    public static final String TYPE_ID = "common_delta_ComplexEMElementTypeDelta";

    /**
     * Valid discriminator values strings which can be used as input to the discriminator property of ComplexEMElementTypeDelta.
     * 
     */
    public enum Discriminator {
        /**
         * Constant names must equal the subtype type ids, because discriminator() resolves them
         * with valueOf.
         */
        common_delta_ClassTypeDelta,
        common_delta_UnionTypeDelta       
    }
    
    /**
     * Returns the discriminator matching the concrete type of the given value.
     * 
     */
    public static Discriminator discriminator(ComplexEMElementTypeDelta value) {
        // Throws when the value's id is not listed here, and throws NullPointerException when the
        // value is null.
        return ComplexEMElementTypeDelta.Discriminator.valueOf(value.typeId(ComplexEMElementTypeDelta.class));
    }
    
    /**
     * Returns the type identifier of the instance.
     * @return the type identifier.
     */    
    public String typeId() {
        return TYPE_ID;
    }

    /**
     * Identity serves as the delta id, so two distinct instances never compare as the same delta.
     */
    public Object deltaId() {
        return this;
    }
    
    /**
     * Returns the type identifier of the instance.
     * @param invokerClass is the class which requested the typeId
     * @return the type identifier.
     */    
    public String typeId(Class<?> invokerClass) {
        // Note: we know that ComplexEMElementTypeDelta is abstract, 
        // therefore the caller didn't have to be ComplexEMElementTypeDelta.
        if (invokerClass != ComplexEMElementTypeDelta.class) {
            // Only a call from a higher ancestor is passed upward; a call from this class or its
            // direct superclass gets this level's id.
            if (invokerClass != ComplexEMElementTypeDelta.class.getSuperclass()) {
                // This happens if the caller was super to ComplexEMElementTypeDelta in the class hierarchy.

                return super.typeId(invokerClass);
            }
        }
        
        return "common_delta_ComplexEMElementTypeDelta";
    }    

    public int hashCode() {
        int code = super.hashCode();

        return code;
    }

    /**
     * Holds no fields of its own, so equality rests on the super check plus a matching type.
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        boolean equals = this == o;
        if (!equals) {
            if (super.deepEquals(o, context)) {
                if (o instanceof ComplexEMElementTypeDelta) {
                    equals = true;
                  
                }
            }
        }

        return equals;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    /**
     * Has no attributes to validate, so the result is always null, which ClassTypeEngine.add
     * accepts.
     */
    private static List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;

        return errors;
    }

    protected void deepCopyAttributes(ComplexEMElementTypeDelta copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
    }

    /**
     * Contributes no attribute deltas beyond the ones produced by super.
     */
    protected List<AttributeDelta> deltaAttributes(ComplexEMElementTypeDelta that, DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        return deltas;
    }    
    
    /**
     * Attribute enumeration literals which identify all the attributes for this class, ordered by model.
     */
    public static enum Attributes implements Versioned {
               
        /**
         * These literals name attributes inherited from the parent levels, kept in model order.
         */
        nullDelta,
        
        typeIdDelta,
        
        typeId;

        public boolean isSupportedBy(NMVersion version) {
            return true;
        } 
    }
    
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }  
      
    /**
     * StaticEngine for the {@link ComplexEMElementTypeDelta} class.
     */
    public static class Engine extends selveria.cfmu.common.iem.delta.EMElementTypeDelta.Engine {
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        /**
         * StaticEngine for the {@link ComplexEMElementTypeDelta} class.
         */
        public static final Engine instance = new Engine(ComplexEMElementTypeDelta.class, true, false);
     
        protected void initialise(){
          super.initialise();        
          
        }
      
        /**
         * The type is abstract, so creation always throws.
         */
        public ComplexEMElementTypeDelta create() {
            throw new EngineException("Cannot instantiate abstract class '" + selveria.cfmu.common.iem.delta.ComplexEMElementTypeDelta.class.getName() +"'");        
        }
    }

}
