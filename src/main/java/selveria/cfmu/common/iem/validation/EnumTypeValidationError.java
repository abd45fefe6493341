/*
 * A final, concrete validation error for enumeration types that adds two string attributes, _value
 * and _unsupportedVersion, to the inherited _typeId. Validation and delta both mark the object, or
 * the object pair, as visited in their context and store the result. A later visit within the same
 * pass then reuses that result instead of recomputing it. Delta gives a null-delta when the other
 * side is null and a typeId-only delta when the runtime ids differ. Otherwise it gives an
 * attribute delta built from the superclass-first deltaAttributes chain. Copying and equality
 * follow the same superclass-first order, and each attribute is handled by its engine in the
 * Engine singleton.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.em.engine.ValidationContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class EnumTypeValidationError extends EMElementTypeValidationError {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_ID = "common_validation_EnumTypeValidationError";




    @Override
    public String typeId() {
        return TYPE_ID;
    }
    
    @Override
    public Object deltaId() {
        return this;
    }

    /**
     * When called from the Discriminator lookup, the invoker is EMElementTypeValidationError, the
     * direct superclass. That case lands in the else branch and returns this class's TYPE_ID.
     */
    @Override
    public String typeId(Class<?> invokerClass) {
        if (invokerClass != EnumTypeValidationError.class && invokerClass != EnumTypeValidationError.class.getSuperclass()) {
            return super.typeId(invokerClass);
        } else {
            return TYPE_ID;
        }
    }
    /**
     * Both string attributes are stored exactly as set. All engine work on them goes through
     * Engine.instance._value and Engine.instance._unsupportedVersion.
     */
    private String _value;

    public void setValue(String value) {
        _value = value;  
    }
    public String getValue() {
        return _value;
    }

    private String _unsupportedVersion;

    public void setUnsupportedVersion(String unsupportedVersion) {
        _unsupportedVersion = unsupportedVersion;  
    }
    public String getUnsupportedVersion() {
        return _unsupportedVersion;
    }

    /**
     * The hash is the superclass value unchanged, so neither added attribute contributes.
     */
    @Override
    public int hashCode() {
        int code = super.hashCode();
        return code;
    }
    
    /**
     * Each copy gets a fresh IEM CopyContext, so its bookkeeping is not shared with any other copy
     * operation.
     */
    @Override
    public EnumTypeValidationError copy() {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }
    
    /**
     * Both attributes must match after the superclass check. Because of &&, _unsupportedVersion is
     * not compared once _value differs.
     */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        boolean equals = this == o;
        if (!equals && super.deepEquals(o, context) && o instanceof EnumTypeValidationError) {
            EnumTypeValidationError that = (EnumTypeValidationError)o;
            equals = Engine.instance._value.deepEquals(_value, that._value, context) && 
                Engine.instance._unsupportedVersion.deepEquals(_unsupportedVersion, that._unsupportedVersion, context);
        }
        return equals;
    }
    /**
     * The object is marked visited before validateClass runs, so re-entering it during the same
     * pass stops there. Details are stored only after validateClass returns, so such a re-entrant
     * call reads them before they are set.
     */
    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else {
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }
    
    
    
    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        // The superclass result already holds the inherited attribute errors. This level adds the
        // errors for _value and _unsupportedVersion under the same runtime id.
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

    /**
     * Errors are gathered in a fixed order: _value first, then _unsupportedVersion.
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors, Engine.instance._value.validate(_value, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._unsupportedVersion.validate(_unsupportedVersion, context, version));
        return errors;
    }
    
    /**
     * The instance is built directly, then filled through deepCopyAttributes. That method chains
     * up through every superclass level before copying this level's two attributes.
     */
    public EnumTypeValidationError deepCopy(CopyContext context) {
        EnumTypeValidationError copy = new EnumTypeValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }    
    protected void deepCopyAttributes(EnumTypeValidationError copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
                copy._value = Engine.instance._value.deepCopy(_value, context); 
                copy._unsupportedVersion = Engine.instance._unsupportedVersion.deepCopy(_unsupportedVersion, context); 
    }

    @Override
    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        ClassTypeDelta delta = null;
        // The pair (this, o) is the visited key, so the same two objects compared again in one
        // pass reuse the stored delta.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else {
            context.setVisited(identityPair);
            // A null other side gives a null-delta with left false and right true: this side is
            // present, the other is absent.
            if (o == null) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(false);
                nullDelta.setRight(true);
                delta.setNullDelta(nullDelta);
            }
            else 
            if (!typeId().equals(o.typeId())) {
                // Objects are not of the same types, so delta on typeId only
                delta = new ClassTypeDelta();
                // The left side holds this class's id and the right side holds the other object's
                // id; no attributes are compared.
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else {
                // This branch is reached only when both sides report the same type id, and the
                // cast depends on that id belonging to this class alone.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((EnumTypeValidationError)o, context);
                // A null list leaves the result null. In that case no details are stored, although
                // the pair stays marked visited.
                if (attributeDeltaList != null) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }
    
    protected List<AttributeDelta> deltaAttributes(EnumTypeValidationError that, DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // The policy is looked up under this class id, independently of the superclass's own
        // lookup. With no policy, both attributes are always diffed. With a policy, each attribute
        // is diffed only if listed, using its own algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy("common_validation_EnumTypeValidationError");
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(_value, that._value, context)); 
            deltas = AttributeEngine.add(deltas, Engine.instance._unsupportedVersion.delta(_unsupportedVersion, that._unsupportedVersion, context)); 
        }
        else {
            if (classPolicy.containsAttribute(Attributes.value)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.value);
                deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(_value, that._value, algorithm, context)); 
                }
            if (classPolicy.containsAttribute(Attributes.unsupportedVersion)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.unsupportedVersion);
                deltas = AttributeEngine.add(deltas, Engine.instance._unsupportedVersion.delta(_unsupportedVersion, that._unsupportedVersion, algorithm, context)); 
                }
        }
        return deltas;
    }


    /**
     * Keys repeat the inherited attributes and then add value and unsupportedVersion. Every key
     * reports support for any NMVersion.
     */
    public static enum Attributes implements Versioned {
        manualValidationErrorsMap,
        typeId,
        value,
        unsupportedVersion;
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
        
    }
    @Override
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }
    public static final class Engine extends EMElementTypeValidationError.Engine {
        /**
         * The singleton is registered as concrete and final.
         */
        public static final Engine instance = new Engine(EnumTypeValidationError.class, false, true);
        public AttributeEngine<EnumTypeValidationError.Attributes> _value;
        public AttributeEngine<EnumTypeValidationError.Attributes> _unsupportedVersion;
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }
        
        protected void initialise() {
            super.initialise();
            // One affectingContexts set is passed to both attribute engines, so they share it.
            // Each attribute otherwise gets its own string type engine and its own empty maps.
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
{
                TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null);

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();

                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _value = new AttributeEngine<EnumTypeValidationError.Attributes>(EnumTypeValidationError.Attributes.value, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
{
                TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null);

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();

                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _unsupportedVersion = new AttributeEngine<EnumTypeValidationError.Attributes>(EnumTypeValidationError.Attributes.unsupportedVersion, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }

        }
        /**
         * Returns a blank instance whose attributes are all null until set or copied in.
         */
        public EnumTypeValidationError create() {
            return new EnumTypeValidationError();
        }
    }
}
