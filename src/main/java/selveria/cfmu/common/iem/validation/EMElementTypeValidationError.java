/*
 * An abstract validation-error type that adds one string attribute, _typeId, to
 * TypeValidationError and plugs it into the model engine's copy, equality, validation and delta
 * steps. Each instance step runs the superclass step first and then handles _typeId through the
 * matching AttributeEngine held by the singleton Engine. Because of this order, subclasses inherit
 * a chain that fills attributes from the root of the hierarchy down. Discriminator turns the id
 * that a concrete subclass reports for this level into one of three subclass constants.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.em.engine.ValidationContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class EMElementTypeValidationError extends TypeValidationError {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_ID = "common_validation_EMElementTypeValidationError";


    public enum Discriminator {
        common_validation_TypedefTypeValidationError,
        common_validation_EnumTypeValidationError,
        common_validation_ComplexEMElementTypeValidationError
        
    }
    
    /**
     * The lookup passes this class as the invoker, so a subclass override answers with its own
     * TYPE_ID. For example, an EnumTypeValidationError returns
     * common_validation_EnumTypeValidationError, and valueOf maps that to the constant of the same
     * name. An id outside the three constants makes valueOf throw IllegalArgumentException.
     */
    public static Discriminator discriminator(EMElementTypeValidationError value) {
        return Discriminator.valueOf(value.typeId(EMElementTypeValidationError.class));
    }

    @Override
    public String typeId() {
        return TYPE_ID;
    }
    
    /**
     * Delta matching keys on the object itself rather than on any attribute value.
     */
    @Override
    public Object deltaId() {
        return this;
    }

    /**
     * This level answers only when the invoker is this class or its direct superclass. Any other
     * invoker is passed up, so each level answers for itself and for the level just above it.
     */
    @Override
    public String typeId(Class<?> invokerClass) {
        if (invokerClass != EMElementTypeValidationError.class && invokerClass != EMElementTypeValidationError.class.getSuperclass()) {
            return super.typeId(invokerClass);
        } else {
            return TYPE_ID;
        }
    }
    /**
     * This stored attribute is separate from the class id that typeId() returns. It is compared,
     * validated, copied and diffed only through Engine.instance._typeId.
     */
    private String _typeId;

    public void setTypeId(String typeId) {
        _typeId = typeId;  
    }
    public String getTypeId() {
        return _typeId;
    }

    /**
     * The hash is the superclass value unchanged, so _typeId plays no part in it.
     */
    @Override
    public int hashCode() {
        int code = super.hashCode();
        return code;
    }
    
    /**
     * Identity returns true at once. Otherwise the superclass comparison must pass and the other
     * object must be of this type before _typeId is compared, with the same context passed on.
     */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        boolean equals = this == o;
        if (!equals && super.deepEquals(o, context) && o instanceof EMElementTypeValidationError) {
            EMElementTypeValidationError that = (EMElementTypeValidationError)o;
            equals = Engine.instance._typeId.deepEquals(_typeId, that._typeId, context);
        }
        return equals;
    }
    
    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        return ClassTypeEngine.add(
            typeId(),
            error,
            attributeValidationErrorList,
            emElementErrorsStr,
            validationErrorsStr
        );
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors, Engine.instance._typeId.validate(_typeId, context, version));
        return errors;
    }
    
    /**
     * Superclass attributes are copied before _typeId, so a subclass that calls this fills every
     * inherited field.
     */
    protected void deepCopyAttributes(EMElementTypeValidationError copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
                copy._typeId = Engine.instance._typeId.deepCopy(_typeId, context); 
    }

    /**
     * With no ClassDeltaPolicy registered under this class id, _typeId is always diffed with the
     * default algorithm. With a policy, _typeId is diffed only if the policy lists it, and then
     * with the algorithm the policy assigns.
     */
    protected List<AttributeDelta> deltaAttributes(EMElementTypeValidationError that, DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy("common_validation_EMElementTypeValidationError");
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas, Engine.instance._typeId.delta(_typeId, that._typeId, context)); 
        }
        else {
            if (classPolicy.containsAttribute(Attributes.typeId)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.typeId);
                deltas = AttributeEngine.add(deltas, Engine.instance._typeId.delta(_typeId, that._typeId, algorithm, context)); 
                }
        }
        return deltas;
    }


    /**
     * Attribute keys for this level, including the inherited manualValidationErrorsMap. Every key
     * reports support for any NMVersion, as the class does.
     */
    public static enum Attributes implements Versioned {
        manualValidationErrorsMap,
        typeId;
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
        
    }
    @Override
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }
    public static class Engine extends TypeValidationError.Engine {
        /**
         * The singleton is registered as abstract and not final.
         */
        public static final Engine instance = new Engine(EMElementTypeValidationError.class, true, false);
        public AttributeEngine<EMElementTypeValidationError.Attributes> _typeId;
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }
        
        /**
         * The _typeId engine is built after the superclass has set up its own. It uses an IEM
         * string type engine with empty context-engine and optionality maps.
         */
        protected void initialise() {
            super.initialise();
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
{
                TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null);

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();

                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _typeId = new AttributeEngine<EMElementTypeValidationError.Attributes>(EMElementTypeValidationError.Attributes.typeId, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }

        }
        /**
         * Always throws, since the engine must not build an instance of an abstract type.
         */
        public EMElementTypeValidationError create() {
            throw new EngineException("Cannot instantiate abstract class \\'selveria.cfmu.common.iem.validation.EMElementTypeValidationError\\'");
        }
    }
}
