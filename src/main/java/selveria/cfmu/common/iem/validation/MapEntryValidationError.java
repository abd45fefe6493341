package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.BooleanWrapperTypeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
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

/**
 * Class representing validation details for a single map entry.
 */
public final class MapEntryValidationError implements ModelClass {
    private static final long serialVersionUID = 1L;

    public String typeId() {
        return TYPE_ID;
    }

    public Object deltaId() {
        return this;
    }

    public String typeId(Class<?> invokerClass) {
        return typeId();
    }

    /**
    * Serialization type identifier.
    */
    public static final String TYPE_ID = "common_validation_MapEntryValidationError";

    /**
    * Set a value for attribute keyNullViolation.
    * @param _keyNullViolation keyNullViolation
    */
    public void setKeyNullViolation(Boolean _keyNullViolation) {
        this._keyNullViolation = _keyNullViolation;
    }

    /**
    * Gets the keyNullViolation attribute.
    * @return The keyNullViolation attribute.
    */
    public Boolean getKeyNullViolation() {
        return _keyNullViolation;
    }

    /**
    * Set a value for attribute valueNullViolation.
    * @param _valueNullViolation valueNullViolation
    */
    public void setValueNullViolation(Boolean _valueNullViolation) {
        this._valueNullViolation = _valueNullViolation;
    }

    /**
    * Gets the valueNullViolation attribute.
    * @return The valueNullViolation attribute.
    */
    public Boolean getValueNullViolation() {
        return _valueNullViolation;
    }

    /**
    * Set a value for attribute keyValidationError.
    * @param _keyValidationError keyValidationError
    */
    public void setKeyValidationError(TypeValidationError _keyValidationError) {
        this._keyValidationError = _keyValidationError;
    }

    /**
    * Gets the keyValidationError attribute.
    * @return The keyValidationError attribute.
    */
    public TypeValidationError getKeyValidationError() {
        return _keyValidationError;
    }

    /**
    * Set a value for attribute valueValidationError.
    * @param _valueValidationError valueValidationError
    */
    public void setValueValidationError(TypeValidationError _valueValidationError) {
        this._valueValidationError = _valueValidationError;
    }

    /**
    * Gets the valueValidationError attribute.
    * @return The valueValidationError attribute.
    */
    public TypeValidationError getValueValidationError() {
        return _valueValidationError;
    }

    /**
    * Returns a hash code value for the object.
    * @return a hash code value for this object.
    */
    public int hashCode() {
        // Always 0, so instances that deepEquals treats as equal share a hash code whatever their
        // contents. It also stays valid after setters change fields while the object sits in a
        // hash collection.
        int code = 0;
        return code;
    }

    /**
    * Indicates whether some other object is equal to this one.
    * @param o the reference object with which to compare.
    * @return <code>true</code> if this object is the same as the obj argument;
    * <code>false</code> otherwise.
    * @see #deepEquals(ComplexModelObject,EqualsContext)
    */
    public final boolean equals(Object o) {
        // Only ComplexModelObject arguments can compare equal. Everything else, null included, is
        // unequal. The comparison uses a fresh IEM EqualsContext, so callers cannot supply a
        // policy here.
        if (o instanceof ComplexModelObject) {
            return deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM));
        }
        return false;
    }

    /**
     * Default version used by the validate overloads that take no version: 24.0.0.
     */
    private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24,0,0});

    /**
    * Validates this instance against its version constrains.
    * <p>Validation takes into account all reference attributes.</p>
    * @param role The validation role
    * @return a validation error object or <code>null</code> if no errors are found.
    * @see NMVersion
    * @see ClassTypeValidationError
    */
    public final ClassTypeValidationError validate(String role) { return validate(role, CURRENT_VERSION); }

    /**
    * Validates this instance against a given version constrains.
    * <p>Validation takes into account all reference attributes.</p>
    * @param version The version used to validate the object against the version constraints.
    * @param role The validation role
    * @return a validation error object or <code>null</code> if no errors are found.
    * @see NMVersion
    * @see ClassTypeValidationError
    */
    public final ClassTypeValidationError validate(String role, NMVersion version) { return validate(new ValidateContext(ExchangeModelType.IEM, selveria.cfmu.common.iem.validation.ValidationContext.DEFAULT, role), version); }

    /**
    * Validates this instance against its version constrains using a validation policy.
    * <p>Validation takes into account all reference attributes.</p>
    * @param context The context object contains all information for validation behaviour
    * @return a validation error object or <code>null</code> if no errors are found.
    * @see NMVersion
    * @see ClassTypeValidationError
    */
    public ClassTypeValidationError validate(ValidateContext context) { return validate(context, CURRENT_VERSION); }

    /**
    * Computes the delta between this model object and a given model object.
    * @param o The object to compare up with
    * @return the computed delta or <code>null</code> if no differences are found.
    */
    public final ClassTypeDelta delta(ModelObject o) {return delta(o, new DeltaContext(ExchangeModelType.IEM)); }

    /**
    * Creates a deep copy of this object.
    * @return a deep copy.
    * @see CopyContext
    */
    public MapEntryValidationError copy() {return deepCopy(new CopyContext(ExchangeModelType.IEM)); }

    /**
    * Compares this model object contents with the contents of a given one.
    * <p>
    * This process can be configured by providing an equality policy
    * </p>
    * @param o the object to be compared.
    * @param context the policy to be used.
    * @return <code>true</code> if this object is semantic equivalent;
    * <code>false</code> otherwise.
    */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // A reference to itself is equal without comparing fields. Any type other than
        // MapEntryValidationError is unequal.
        boolean equals = (this == o);
        if (!equals && o instanceof MapEntryValidationError) {
            MapEntryValidationError that = (MapEntryValidationError)o;
            // Each attribute is compared through its AttributeEngine rather than Object.equals, so
            // the context's policy applies. The && chain stops at the first differing attribute.
            equals = Engine.instance._keyNullViolation.deepEquals(_keyNullViolation, that._keyNullViolation, context) &&
                Engine.instance._valueNullViolation.deepEquals(_valueNullViolation, that._valueNullViolation, context) &&
                Engine.instance._keyValidationError.deepEquals(_keyValidationError, that._keyValidationError, context) &&
                Engine.instance._valueValidationError.deepEquals(_valueValidationError, that._valueValidationError, context);
        }
        return equals;
    }

    /**
    * Validate this instance against a given version.
    * @param context
    * @param version the version to validate this object against.
    * @return a set of errors or <code>null</code> if no errors are found.
     * @see NMVersion
    */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // The context records visited objects so cyclic or shared object graphs are validated
        // once. A later visit returns the stored result, which may be null when nothing failed.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else {
            // Marked visited before validating its attributes, so a reference that leads back here
            // takes the visited branch instead of recursing without end.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    /**
    * Validate this instance against a given version.
    * @param context
    * @param version the version to validate this object against.
    * @return a set of errors or <code>null</code> if no errors are found.
     * @see NMVersion
    */
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // isSupportedBy always returns true, so this branch never runs for this class.
        if (!isSupportedBy(version)) {
            error = new ClassTypeValidationError();
            error.setUnsupportedVersion(version.format(3));
        }
        // Attribute errors are collected even when the version is unsupported. Both sets of
        // results go to ClassTypeEngine.add.
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        // Both errors and the attribute list may be null here. ClassTypeEngine.add receives null
        // for the element and map error arguments because this class has none.
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList,
            emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        // Starts as null and is only assigned from AttributeEngine.add results. A null return
        // therefore means no attribute reported an error, and the list order follows the order of
        // the calls below.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors, Engine.instance._keyNullViolation.validate(_keyNullViolation, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._valueNullViolation.validate(_valueNullViolation, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._keyValidationError.validate(_keyValidationError, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._valueValidationError.validate(_valueValidationError, context, version));
        return errors;
    }

    /**
    * Creates a deep copy of this object.
    * @param context
    * @return a deep copy.
    */
    public MapEntryValidationError deepCopy(CopyContext context) {
        // The new instance is filled attribute by attribute, so that nested TypeValidationError
        // values are copied through the CopyContext rather than shared by reference.
        MapEntryValidationError copy = new MapEntryValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }

    /**
    * Creates a deep copy of this object attributes.
    * @param copy
    * @param context
    */
    protected void deepCopyAttributes(MapEntryValidationError copy, CopyContext context) {
        // Every attribute is copied through its engine with the same context, so the copy follows
        // one consistent policy.
        copy._keyNullViolation = Engine.instance._keyNullViolation.deepCopy(_keyNullViolation, context);
        copy._valueNullViolation = Engine.instance._valueNullViolation.deepCopy(_valueNullViolation, context);
        copy._keyValidationError = Engine.instance._keyValidationError.deepCopy(_keyValidationError, context);
        copy._valueValidationError = Engine.instance._valueValidationError.deepCopy(_valueValidationError, context);
    }

    /**
    * Computes the delta between this model object and a given model object.
    * <p>
    * This process can be configured by providing a delta policy.
    * </p>
    * @param o The object to compare up with
    * @param context
    * @return the computed delta or <code>null</code> if no differences are found.
    */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        ClassTypeDelta delta = null;
        // Visits are keyed by the pair of this and o, so the same object compared against
        // different partners is tracked separately.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair)) {
             delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else {
            // Marked visited before the comparison starts, so cycles reached through attributes
            // return at the visited check.
            context.setVisited(identityPair);
            // A null argument gives a delta whose null flag goes from FALSE (this side) to TRUE
            // (other side), and no attributes are compared.
            if (o == null) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            else if (!typeId().equals(o.typeId())) {
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else {
                // The cast relies on the equal type ids checked above.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((MapEntryValidationError)o, context);
                // When no attribute differs, delta stays null, meaning no difference.
                if (attributeDeltaList != null) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // Only non-null results are stored. For a pair with no difference, getVisitedDetails
            // is therefore never given a value by this method.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    /**
    * Computes the delta between attributes of this model object and a given model object.
    * @param that The object to compare up with
    * @param context
    * @return the computed attribute delta or <code>null</code> if no differences are found.
    */
    protected List<AttributeDelta> deltaAttributes(MapEntryValidationError that, DeltaContext context) {
        List<AttributeDelta> deltas = null;
        // With no policy registered under this TYPE_ID, all four attributes are compared with
        // their default algorithms. With a policy, only the attributes it lists are compared, each
        // with the algorithm the policy assigns.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(MapEntryValidationError.TYPE_ID);
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas, Engine.instance._keyNullViolation.delta(_keyNullViolation, that._keyNullViolation, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._valueNullViolation.delta(_valueNullViolation, that._valueNullViolation, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._keyValidationError.delta(_keyValidationError, that._keyValidationError, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._valueValidationError.delta(_valueValidationError, that._valueValidationError, context));
        }
        else {
            if (classPolicy.containsAttribute(Attributes.keyNullViolation)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.keyNullViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._keyNullViolation.delta(_keyNullViolation, that._keyNullViolation, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.valueNullViolation)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.valueNullViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._valueNullViolation.delta(_valueNullViolation, that._valueNullViolation, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.keyValidationError)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.keyValidationError);
                deltas = AttributeEngine.add(deltas, Engine.instance._keyValidationError.delta(_keyValidationError, that._keyValidationError, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.valueValidationError)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.valueValidationError);
                deltas = AttributeEngine.add(deltas, Engine.instance._valueValidationError.delta(_valueValidationError, that._valueValidationError, algorithm, context));
            }
        }
        return deltas;
    }

    /**
    * Enumeration representing model attributes.
    */
    public static enum Attributes implements Versioned {

        keyNullViolation,

        valueNullViolation,

        keyValidationError,

        valueValidationError;

        /**
        * Return if this constant is supported by the given version.
        * @param version the version to check.
        * @return if this constant is supported by the given version.
        * @see NMVersion
        */
        public boolean isSupportedBy(NMVersion version) {
            // Every constant is accepted for every version.
            return true;
        }
    }

    /**
    * Return if this class is supported by the given version.
    * @param version the version to check.
    * @return if this class is supported by the given version.
    * @see NMVersion
    */
    public boolean isSupportedBy(NMVersion version) {
        // Always true, so validateClass never reports an unsupported version for this class.
        return true;
    }

    private Boolean _keyNullViolation;

    private Boolean _valueNullViolation;

    private TypeValidationError _keyValidationError;

    private TypeValidationError _valueValidationError;

    /**
    * Engine responsible to abstract model transformations for the model class
    * {@link MapEntryValidationError}.
    */
    public static final class Engine extends ClassEngine {

        /**
        * Engine instance.
        */
        public static final Engine instance = new Engine(MapEntryValidationError.class, false, true);
        /**
        * Attribute wrapper.
        */
        public AttributeEngine<Attributes> _keyNullViolation;
        /**
        * Attribute wrapper.
        */
        public AttributeEngine<Attributes> _valueNullViolation;
        /**
        * Attribute wrapper.
        */
        public AttributeEngine<Attributes> _keyValidationError;
        /**
        * Attribute wrapper.
        */
        public AttributeEngine<Attributes> _valueValidationError;

        /**
        * Singleton constructor.
        * @param type the engine type.
        * @param isAbstract return if the engine type is declared abstract.
        * @param isFinal return if the engine type is final.
        */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        protected void initialise() {
            super.initialise();
            // One set is shared by all four attribute engines built below.
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
            { // keyNullViolation
                TypeEngine defaultEngine = new BooleanWrapperTypeEngine();
                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _keyNullViolation = new AttributeEngine<Attributes>(Attributes.keyNullViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
            { // valueNullViolation
                TypeEngine defaultEngine = new BooleanWrapperTypeEngine();
                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _valueNullViolation = new AttributeEngine<Attributes>(Attributes.valueNullViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
            { // keyValidationError
                // Both validation error attributes share TypeValidationError's engine singleton as
                // their nested type engine.
                TypeEngine defaultEngine = new ClassTypeEngine(TypeValidationError.Engine.instance);
                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _keyValidationError = new AttributeEngine<Attributes>(Attributes.keyValidationError, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
            { // valueValidationError
                TypeEngine defaultEngine = new ClassTypeEngine(TypeValidationError.Engine.instance);
                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _valueValidationError = new AttributeEngine<Attributes>(Attributes.valueValidationError, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
        }

        /**
        * Creates a new model object of the model class represented by this engine instance.
        * @return a new model object.
        */
        public MapEntryValidationError create() {
            return new MapEntryValidationError();
        }
    }
}
