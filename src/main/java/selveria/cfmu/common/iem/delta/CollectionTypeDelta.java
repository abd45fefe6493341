package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.em.engine.ValidationContext;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Abstract delta for collection types; the concrete subtypes are listed in Discriminator, and
 * every one of them carries an optional size delta.
 */
public abstract class CollectionTypeDelta extends TypeDelta {
    private static final long serialVersionUID = 1L;

    /**
     * The type identifier of the type represented by this value.
     * 
     */
    public static final String TYPE_ID = "common_delta_CollectionTypeDelta";

    /**
     * Valid discriminator values strings which can be used as input to the discriminator property of CollectionTypeDelta.
     * 
     */
    public enum Discriminator {
        /**
         * Constant names must match the strings returned by typeId(CollectionTypeDelta.class),
         * because discriminator() resolves them with valueOf.
         */
        common_delta_ArrayTypeDelta,
        common_delta_MapTypeDelta,
        common_delta_SetTypeDelta,
        common_delta_ListTypeDelta       
    }
    
    /**
     * Returns the discriminator matching the concrete type of the given value.
     * 
     */
    public static Discriminator discriminator(CollectionTypeDelta value) {
        // valueOf throws IllegalArgumentException when the subtype's id is not a constant here,
        // and a null value throws NullPointerException.
        return CollectionTypeDelta.Discriminator.valueOf(value.typeId(CollectionTypeDelta.class));
    }
    
    /**
     * Returns the type identifier of the instance.
     * @return the type identifier.
     */    
    public String typeId() {
        return TYPE_ID;
    }

    /**
     * Identity serves as the delta id, so two distinct instances never share one.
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
        // Note: we know that CollectionTypeDelta is abstract, 
        // therefore the caller didn't have to be CollectionTypeDelta.
        if (invokerClass != CollectionTypeDelta.class) {
            // A call from this class or its direct superclass yields this level's id; a call from
            // any higher ancestor is passed upward so that ancestor gets its own id.
            if (invokerClass != CollectionTypeDelta.class.getSuperclass()) {
                // This happens if the caller was super to CollectionTypeDelta in the class hierarchy.

                return super.typeId(invokerClass);
            }
        }
        
        // Reached only when the invoker is CollectionTypeDelta itself or its immediate superclass.
        return "common_delta_CollectionTypeDelta";
    }    

    private IntTypeDelta _sizeDelta;
    
    /**
     * Sets the delta for the collection size.
     * 
     * @param _sizeDelta the collection size delta.
     */         
    public void setSizeDelta(IntTypeDelta _sizeDelta) {
        this._sizeDelta = _sizeDelta;
    } 
    
    /**
     * Returns the delta for the collection size.
     * @return The collection size delta.
     */     
    public IntTypeDelta getSizeDelta() {
        return _sizeDelta;
    }     
    
    /**
     * The size delta is left out of the hash, which is allowed because objects equal under
     * deepEquals also have equal super hashes.
     */
    public int hashCode() {
        int code = super.hashCode();

        return code;
    }

    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        boolean equals = this == o;
        if (!equals) {
            if (super.deepEquals(o, context)) {
                if (o instanceof CollectionTypeDelta) {
                    CollectionTypeDelta that = (CollectionTypeDelta) o;
                    // Comparison goes through the shared attribute engine, so null size deltas on
                    // either side are handled there and not dereferenced here.
                    equals = Engine.instance._sizeDelta.deepEquals(_sizeDelta, that._sizeDelta, context);
                  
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

        // This level adds no element-level or keyed errors, so both of those inputs are null.
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;
        // The error list starts out null, and AttributeEngine.add either creates it or leaves it
        // null when there is no error.
        errors = AttributeEngine.add(errors, Engine.instance._sizeDelta.validate(_sizeDelta, context, version));
 
        return errors;
    }

    protected void deepCopyAttributes(CollectionTypeDelta copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
        // Call super first so that inherited attributes are already copied before this level fills
        // in its own field.
        copy._sizeDelta = Engine.instance._sizeDelta.deepCopy(_sizeDelta, context);
    }

    protected List<AttributeDelta> deltaAttributes(CollectionTypeDelta that, DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // A missing policy for this type means every attribute is compared; a present policy
        // restricts the comparison to the attributes it names.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);
        
        if (classPolicy == null)
        {
          deltas = AttributeEngine.add(deltas, Engine.instance._sizeDelta.delta(_sizeDelta, that._sizeDelta, context));
        }
        else
        {
          // When the policy leaves out sizeDelta, size differences are silently dropped from the
          // result.
          if (classPolicy.containsAttribute(selveria.cfmu.common.iem.delta.CollectionTypeDelta.Attributes.sizeDelta))
          {
            TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(selveria.cfmu.common.iem.delta.CollectionTypeDelta.Attributes.sizeDelta);
            deltas = AttributeEngine.add(deltas, Engine.instance._sizeDelta.delta(_sizeDelta, that._sizeDelta, algorithm, context));
          }
        }
        
        return deltas;
    }    
    
    /**
     * Attribute enumeration literals which identify all the attributes for this class, ordered by model.
     */
    public static enum Attributes implements Versioned {
               
        /**
         * Enum order follows the model order, so nullDelta, inherited from the parent, comes
         * first.
         */
        nullDelta,
        
        sizeDelta;

        public boolean isSupportedBy(NMVersion version) {
            return true;
        } 
    }
    
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }  
      
    /**
     * StaticEngine for the {@link CollectionTypeDelta} class.
     */
    public static class Engine extends selveria.cfmu.common.iem.delta.TypeDelta.Engine {
        /**
         * Engines are singletons built through the static instance field, which is why the
         * constructor is protected.
         */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        /**
         * StaticEngine for the {@link CollectionTypeDelta} class.
         */
        public static final Engine instance = new Engine(CollectionTypeDelta.class, true, false);
     
        public AttributeEngine<Attributes> _sizeDelta;
          
        protected void initialise(){
          super.initialise();        
          
          HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
          
          // Size deltas are always checked with the IntTypeDelta engine, since the contextual maps
          // below stay empty.
          TypeEngine defaultEngine = new ClassTypeEngine(IntTypeDelta.Engine.instance);

          Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();

          Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
          
          // The second argument is false; judging from the AttributePresence map passed alongside,
          // it marks the attribute as optional.
          _sizeDelta = new AttributeEngine<Attributes>(
          Attributes.sizeDelta,
          false,
          defaultEngine,
          contextualEngines,
          contextualOptionality,
          affectingContexts);        
          
        }
      
        /**
         * The type is abstract, so creation always throws; only concrete subtype engines can
         * create instances.
         */
        public CollectionTypeDelta create() {
            throw new EngineException("Cannot instantiate abstract class '" + selveria.cfmu.common.iem.delta.CollectionTypeDelta.class.getName() +"'");        
        }
    }

}
