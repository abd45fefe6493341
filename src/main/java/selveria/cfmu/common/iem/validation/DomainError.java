/*
 * Holds one validation error as five attributes: a category, a type string, a message, an optional
 * string-to-string parameter map and an optional list of attribute paths. Equality, copying,
 * validation and delta computation all work field by field, in the fixed order category, type,
 * message, parameters, attributes. Each field is handed to its own AttributeEngine, kept on the
 * static Engine singleton. Validation and delta record each object, or each object pair, in the
 * supplied context, so an object reached again is answered from the recorded result instead of
 * being processed a second time. Delta computation can be narrowed per attribute by a
 * ClassDeltaPolicy registered under TYPE_ID.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EnumTypeEngine;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.ListTypeEngine;
import selveria.cfmu.common.em.engine.MapTypeEngine;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DomainError implements ModelClass {

    private static final long serialVersionUID = 1L;

    /**
     * Type identifier for class {@link DomainError}.
     */
    public static final String TYPE_ID = "common_validation_DomainError";

    /* ***********************************************************************
    * Attributes
    *
    */

    /**
     * A specific category to identify and differentiate groups of validation errors
     */
    private DomainErrorCategory _category;

    /**
     * The type of the Error occurrence. This should help to identify the kind of error raised.
     */
    private java.lang.String _type;

    /**
     * A human readable representation of the occured validation error raised
     */
    private java.lang.String _message;

    /**
     * Optional map of parameters that could be added to the error (eg: parameters for the error message format)
     */
    private java.util.Map<java.lang.String, java.lang.String> _parameters;

    /**
     * Optional list of attribute paths that caused the validation error
     */
    private java.util.List<java.lang.String> _attributes;

    /* ***********************************************************************
    * Object interface and base class implementation
    *
    */

    /**
     * @inheritDoc
     */
    @Override
    public String typeId() {
        // The same constant is returned for every instance; delta() compares it with the other
        // object's typeId to decide whether both sides are of the same model type.
        return TYPE_ID;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object deltaId() {
        // The instance itself serves as its delta identity, so delta matching depends on this
        // object's equals and hashCode.
        return this;
    }

    /* ***********************************************************************
    * Polymorphic interface and base class implementation
    *
    */

    /**
     * @inheritDoc
     */
    public String typeId(Class<?> invokerClass) {
        // The invoking class is ignored, so every caller gets the same TYPE_ID.
        return typeId();
    }

    /* ***********************************************************************
    * Accessors for Attributes
    *
    */

    public void setCategory(DomainErrorCategory _category) {
        this._category = _category;
    }
    public DomainErrorCategory getCategory() {
        return this._category;
    }

    public void setType(java.lang.String _type) {
        this._type = _type;
    }
    public java.lang.String getType() {
        return this._type;
    }

    public void setMessage(java.lang.String _message) {
        this._message = _message;
    }
    public java.lang.String getMessage() {
        return this._message;
    }

    public void setParameters(java.util.Map<java.lang.String, java.lang.String> _parameters) {
        // The map is stored as given, without copying, so the caller and this object share it
        // afterwards.
        this._parameters = _parameters;
    }
    public java.util.Map<java.lang.String, java.lang.String> getParameters() {
        return this._parameters;
    }

    public void setAttributes(java.util.List<java.lang.String> _attributes) {
        // The list is stored as given, without copying, so later changes made by the caller show
        // up in this object.
        this._attributes = _attributes;
    }
    public java.util.List<java.lang.String> getAttributes() {
        return this._attributes;
    }

    /* ***********************************************************************
    * (public) Public Identifying object interface implementation
    *
    */

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // A constant hash code still keeps the equals/hashCode contract, because any two objects
        // that are deepEquals-equal share the value 0. Every instance lands in the same hash
        // bucket.
        int code = 0;
        return code;
    }

    /* ***********************************************************************
    * (public) Public Identifying object interface implementation
    *
    */

    /**
     * {@inheritDoc}
     */
    public final boolean equals(Object o) {
        // Objects that are not ComplexModelObject are never equal. Everything else goes through
        // deepEquals with a fresh IEM context, which also returns false for a ComplexModelObject
        // that is not a DomainError.
        if (o instanceof ComplexModelObject) {
            return deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM));
        } else return false;
    }


    /* ***********************************************************************
    * (public) Validation interface implementation
    *
    */

    private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

    /**
     * {@inheritDoc}
     */
    public final ClassTypeValidationError validate(String role) {
        // Validates against CURRENT_VERSION (24.0.0) when the caller gives no version.
        return validate(role, CURRENT_VERSION);
    }

    /**
     * {@inheritDoc}
     */
    public final ClassTypeValidationError validate(String role, NMVersion version) {
        // Builds a fresh IEM context with the DEFAULT validation context and the given role, so no
        // visited state is carried over from other validations.
        return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
    }

    /**
     * @inheritDoc
     */
    public ClassTypeValidationError validate(ValidateContext context) {
        // Reuses the caller's context, and with it any visited objects it has already recorded,
        // and applies CURRENT_VERSION.
        return validate(context, CURRENT_VERSION);
    }

    /* ***********************************************************************
    * (public) ModelObject interface implementation
    *
    */

    /**
     * {@inheritDoc}
     */
    public final ClassTypeDelta delta(ModelObject o) {
        // A fresh DeltaContext has no class policy registered, so unless the context is changed
        // elsewhere all five attributes are compared with their default algorithms.
        return delta(o, new DeltaContext(ExchangeModelType.IEM));
    }

    /**
     * @inheritDoc
     */
    public DomainError copy() {
        // Copying goes through deepCopy, so every attribute value passes through its attribute
        // engine rather than being assigned by reference here.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }



    /**
     * {@inheritDoc}
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // Identity short-circuits the field comparison. A non-DomainError argument that is not
        // this same object leaves equals false.
        boolean equals = this == o;
        if (!equals && (o instanceof DomainError)) {
            DomainError that = (DomainError)o;
            // The && chain stops at the first differing attribute, so later attribute engines are
            // not consulted once one comparison fails.
            equals = Engine.instance._category.deepEquals(this._category, that._category, context) &&
                     Engine.instance._type.deepEquals(this._type, that._type, context) &&
                     Engine.instance._message.deepEquals(this._message, that._message, context) &&
                     Engine.instance._parameters.deepEquals(this._parameters, that._parameters, context) &&
                     Engine.instance._attributes.deepEquals(this._attributes, that._attributes, context);
        }
        return equals;
    }


    public ClassTypeValidationError validate(ValidateContext context,
                                             NMVersion version) {
        ClassTypeValidationError error = null;

        // The visited record lets shared or cyclic references be validated once, with the stored
        // result reused on every later encounter within the same context.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        } else {
            // The object is marked visited before its attributes are validated, so a reference
            // that leads back here during validateClass finds it visited and returns before its
            // details are stored, rather than recursing.
            context.setVisited(this);
            error = validateClass(context, version);
            // Stores the result, which may be null, so later visits in this context return the
            // same result.
            context.setVisitedDetails(this, error);
        }

        return error;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context,
                                                     NMVersion version) {
        ClassTypeValidationError error = null;

        // isSupportedBy always returns true for this class, so this branch never runs here and
        // error starts as null.
        if (!isSupportedBy(version)) {
            error = new ClassTypeValidationError();
            error.setUnsupportedVersion(version.format(3));
        }

        // Attribute errors are collected whether or not the version check failed, so one result
        // can carry both kinds of problem.
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        // This class supplies no element-level errors or named validation errors; both are passed
        // on as null.
        String[] emElementErrorsStr = null;

        Map<String, List<ValidationError>> validationErrorsStr = null;

        // ClassTypeEngine.add combines the optional version error and the attribute error list
        // into the single result returned for this object.
        return ClassTypeEngine.add(typeId(), error,
            attributeValidationErrorList, emElementErrorsStr,
            validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(
        ValidateContext context,
        NMVersion version) {
        // The list starts null and is threaded through each AttributeEngine.add call, whose return
        // value replaces it, so it may still be null at the end.
        List<AttributeValidationError> errors = null;

        // Each attribute is validated by its own engine from Engine.instance, in declaration
        // order, and that order also fixes the order of the returned errors.
        errors = AttributeEngine.add(errors, Engine.instance._category.validate(_category, context, version));

        errors = AttributeEngine.add(errors, Engine.instance._type.validate(_type, context, version));

        errors = AttributeEngine.add(errors, Engine.instance._message.validate(_message, context, version));

        errors = AttributeEngine.add(errors, Engine.instance._parameters.validate(_parameters, context, version));

        errors = AttributeEngine.add(errors, Engine.instance._attributes.validate(_attributes, context, version));

        return errors;
    }

    /**
     * @inheritDoc
     */
    public DomainError deepCopy(CopyContext context) {
        // A plain new instance is filled by deepCopyAttributes, which is a separate protected step
        // so a subclass can add its own fields to the copy.
        DomainError copy = new DomainError();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(DomainError copy, CopyContext context) {
        // Each field is produced by its attribute engine's deepCopy with the shared context,
        // rather than being assigned by reference here.
        copy._category = Engine.instance._category.deepCopy(this._category, context);

        copy._type = Engine.instance._type.deepCopy(this._type, context);

        copy._message = Engine.instance._message.deepCopy(this._message, context);

        copy._parameters = Engine.instance._parameters.deepCopy(this._parameters, context);

        copy._attributes = Engine.instance._attributes.deepCopy(this._attributes, context);
    }

    /**
     * @inheritDoc
     */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        ClassTypeDelta delta = null;
        // The pair (this, o) is the key that deltas are memoized under, so comparing the same two
        // objects again in one context reuses the first answer.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        } else {
            // The pair is marked visited before attribute deltas are computed, so a cycle that
            // leads back to the same pair stops here instead of recursing.
            context.setVisited(identityPair);

            // A null counterpart gives a delta holding only a null flag, left FALSE (this side
            // present) and right TRUE (other side null), and no attributes are compared.
            if (o == null) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            } else if (!typeId().equals(o.typeId())) {
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            } else {
                // The cast relies on the typeId check above, which has just found both ids equal.
                List<AttributeDelta> attributeDeltaList = deltaAttributes(
                        (DomainError) o, context);

                // A null list means no attribute differed, and delta then stays null, meaning no
                // difference.
                if (attributeDeltaList != null) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Only a non-null delta is stored, so an equal pair is recorded as visited but has no
            // stored details.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }

        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(DomainError that,
                                                   DeltaContext context) {
        List<AttributeDelta> deltas = null;
        // The policy is looked up by this class's TYPE_ID. Without one, every attribute is
        // compared with its default algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(DomainError.TYPE_ID);

        TypeDeltaAlgorithm algorithm;
        // The default branch compares all five attributes in a fixed order, and that order becomes
        // the order of the attribute deltas.
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas,
                    Engine.instance._category.delta(this._category, that._category, context));

            deltas = AttributeEngine.add(deltas,
                    Engine.instance._type.delta(this._type, that._type, context));

            deltas = AttributeEngine.add(deltas,
                    Engine.instance._message.delta(this._message, that._message, context));

            deltas = AttributeEngine.add(deltas,
                    Engine.instance._parameters.delta(this._parameters, that._parameters, context));

            deltas = AttributeEngine.add(deltas,
                    Engine.instance._attributes.delta(this._attributes, that._attributes, context));
        } else {
            // With a policy, only the attributes it names are compared, each with the algorithm
            // the policy assigns. An attribute the policy leaves out never appears in the result,
            // even if its values differ.
            if (classPolicy.containsAttribute(DomainError.Attributes.category)) {
                algorithm = classPolicy.getTypeDeltaAlgorithm(
                        DomainError.Attributes.category);

                deltas = AttributeEngine.add(deltas,
                        Engine.instance._category.delta(this._category, that._category,
                                                    algorithm, context));
            }

            if (classPolicy.containsAttribute(DomainError.Attributes.type)) {
                algorithm = classPolicy.getTypeDeltaAlgorithm(
                        DomainError.Attributes.type);

                deltas = AttributeEngine.add(deltas,
                        Engine.instance._type.delta(this._type, that._type,
                                                    algorithm, context));
            }

            if (classPolicy.containsAttribute(DomainError.Attributes.message)) {
                algorithm = classPolicy.getTypeDeltaAlgorithm(
                        DomainError.Attributes.message);

                deltas = AttributeEngine.add(deltas,
                        Engine.instance._message.delta(this._message, that._message,
                                                    algorithm, context));
            }

            if (classPolicy.containsAttribute(DomainError.Attributes.parameters)) {
                algorithm = classPolicy.getTypeDeltaAlgorithm(
                        DomainError.Attributes.parameters);

                deltas = AttributeEngine.add(deltas,
                        Engine.instance._parameters.delta(this._parameters, that._parameters,
                                                    algorithm, context));
            }

            if (classPolicy.containsAttribute(DomainError.Attributes.attributes)) {
                algorithm = classPolicy.getTypeDeltaAlgorithm(
                        DomainError.Attributes.attributes);

                deltas = AttributeEngine.add(deltas,
                        Engine.instance._attributes.delta(this._attributes, that._attributes,
                                                    algorithm, context));
            }
        }

        // Null means no compared attribute produced a delta.
        return deltas;
    }

	/* ***********************************************************************
	 * Attribute name enumeration.
	 * 
	 */

    public enum Attributes implements Versioned {
                /**
                 * These constants name the attributes for the per-attribute engines and act as
                 * keys for ClassDeltaPolicy lookups.
                 */
                category, 
                type, 
                message, 
                parameters, 
                attributes;

        /**
         * @inheritDoc
         */
        public boolean isSupportedBy(NMVersion version) {
            // Every attribute is supported in every version, so no attribute is filtered by
            // version.
            return true;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isSupportedBy(NMVersion version) {
        // Always true, so validateClass never reports an unsupported version for this class.
        return true;
    }

	/* ***********************************************************************
	 * Engine helper class.
	 *
	 * Object of this class should be used for the following:
	 *   - model object instance creation
	 *   - delta computing
	 *   - equality testing
	 *   - model object validation
	 *   - copying objects
	 */

    public static class Engine extends ClassEngine {
        /**
         * This shared singleton is the only way the instance methods reach the attribute engines,
         * through Engine.instance.
         */
        public static final Engine instance = new Engine(DomainError.class, false, false);

        /**
         * Constructor.
         * @param type the Class of the object this engine is to generate/process
         */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type,
                    isAbstract, isFinal);
        }

        /**
         * These public engine fields are null until initialise assigns them, so the instance
         * methods of DomainError need an initialised engine.
         */
        public AttributeEngine<Attributes> _category;
        public AttributeEngine<Attributes> _type;
        public AttributeEngine<Attributes> _message;
        public AttributeEngine<Attributes> _parameters;
        public AttributeEngine<Attributes> _attributes;


        @Override
        protected void initialise() {
            // The superclass setup runs before the attribute engines are built.
            super.initialise();
            // One set object is passed to all five attribute engines, so they share it, while each
            // engine gets its own new, empty contextual maps.
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
            TypeEngine defaultEngine;
            java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines;
            java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality;


            // The category is validated, compared and copied through the engine of the
            // DomainErrorCategory enumeration.
            defaultEngine = new EnumTypeEngine(DomainErrorCategory.Engine.instance);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _category = new AttributeEngine<Attributes>(DomainError.Attributes.category,
                                                       true,
                                                       defaultEngine,
                                                       contextualEngines,
                                                       contextualOptionality, affectingContexts);
            // The type and message attributes each get their own StringTypeEngine with the same
            // settings.
            defaultEngine = new StringTypeEngine(ExchangeModelType.IEM,
                                                     null,
                                                     null,
                                                     false,
                                                     false,
                                                     null,
                                                     null);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _type = new AttributeEngine<Attributes>(DomainError.Attributes.type,
                                                       true,
                                                       defaultEngine,
                                                       contextualEngines,
                                                       contextualOptionality, affectingContexts);
            defaultEngine = new StringTypeEngine(ExchangeModelType.IEM,
                                                     null,
                                                     null,
                                                     false,
                                                     false,
                                                     null,
                                                     null);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _message = new AttributeEngine<Attributes>(DomainError.Attributes.message,
                                                       true,
                                                       defaultEngine,
                                                       contextualEngines,
                                                       contextualOptionality, affectingContexts);
            // The parameters map uses string engines for both its keys and its values.
            defaultEngine = new MapTypeEngine(null,
                                                 null,
                                                 false,
                                                 false,
                                                 false,
                                                 false,
                                                 new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null),
                                                 new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null));
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _parameters = new AttributeEngine<Attributes>(DomainError.Attributes.parameters,
                                                       true,
                                                       defaultEngine,
                                                       contextualEngines,
                                                       contextualOptionality, affectingContexts);
            // The attribute path list uses a string engine for each element.
            defaultEngine = new ListTypeEngine(null,
                                                 null,
                                                 false,
                                                 false,
                                                 false,
                                                 false,
                                                 new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null));
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _attributes = new AttributeEngine<Attributes>(DomainError.Attributes.attributes,
                                                       true,
                                                       defaultEngine,
                                                       contextualEngines,
                                                       contextualOptionality, affectingContexts);
        }
        /**
         * @inheritDoc
         */
        public DomainError create() {
            // Creates a new, empty instance with every attribute null.
            return new DomainError();
        }
    }
}
