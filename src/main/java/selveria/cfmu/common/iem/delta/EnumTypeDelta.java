/*
 * Holds the difference between two enumeration values as an enumeration name plus a
 * StringTypeDelta for the value, and supplies deep equality, deep copy, validation and delta
 * computation over those two fields. Each operation first runs the superclass version and then
 * handles enumName and valueDelta through the AttributeEngine objects held by the singleton
 * Engine.instance, whose initialise method creates them. Validation results are memoised per
 * object and delta results per identity pair in the caller's context, so an object or pair already
 * visited in that context is not processed again.
 */
package selveria.cfmu.common.iem.delta;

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
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Difference between two enumeration values: the enumeration name and the delta of the value.</p>
 */
public final class EnumTypeDelta extends EMElementTypeDelta {

    /**
     * serialVersionUID identifies the version of the class
     * for the purpose of (de)serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * typeId identifies the type of the class
     */
    public static final String TYPE_ID = "common_delta_EnumTypeDelta";

    /**
     * Get the typeId of the current EM class.
     *
     * @return the typeId of the current EM class.
     */
    public String typeId() {
        return TYPE_ID;
    }

    /**
     * Returns the instance itself, so two deltas are told apart by reference and not by their
     * enumName or valueDelta contents.
     */
    public Object deltaId() {
        return this;
    }

    public String typeId(Class<?> invokerClass) {
        // Gives this class's id when asked for this class or its direct superclass,
        // EMElementTypeDelta; any other invoker class is resolved further up the superclass chain.
        if (invokerClass == EnumTypeDelta.class || invokerClass == EnumTypeDelta.class.getSuperclass()) {
            return TYPE_ID;
        }
        return super.typeId(invokerClass);
    }

    /**
     * ordered list of all attributes exposed by this type
     */
    public static enum Attributes implements Versioned {
        /** Constant for attribute _nullDelta            */
        nullDelta,
        /** Constant for attribute _typeIdDelta            */
        typeIdDelta,
        /** Constant for attribute _typeId            */
        typeId,
        /** Constant for attribute _enumName            */
        enumName,
        /** Constant for attribute _valueDelta            */
        valueDelta;
        /**
         * Every constant, including nullDelta, typeIdDelta and typeId, which have no fields in
         * this class, reports support for any protocol version, so version checks never drop an
         * attribute of this type.
         */
        @SuppressWarnings("unused")
        @Override
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
    }

    /**
     * The type as a whole is also accepted for any version passed in.
     */
    public boolean isSupportedBy(selveria.cfmu.cua.NMVersion version) {
        return true;
    }

    ////////////////////////////////////////
    // Attributes
    // ==========

    /**
     * EMAttribute enumName
     */
    private String _enumName;

    /**
     * EMAttribute valueDelta
     */
    private StringTypeDelta _valueDelta;


    /**
     * The name is stored without any check; null is accepted here and is left for validate to
     * judge through the enumName attribute engine.
     */
    public void setEnumName(String enumName_) {
        _enumName = enumName_;
    }

    public String getEnumName() {
        return _enumName;
    }

    /**
     * Stores the reference as given; deepCopy, deepEquals and delta later reach into it through
     * the valueDelta engine.
     */
    public void setValueDelta(StringTypeDelta valueDelta_) {
        _valueDelta = valueDelta_;
    }

    public StringTypeDelta getValueDelta() {
        return _valueDelta;
    }


    ////////////////////////////////////////////////
    // Methods for Equals, Hashcode & Deep clone/copy

    /**
     * Method hashCode.
     *
     * @return int
     */
    public int hashCode() {
        // Only the superclass hash is returned, so _enumName and _valueDelta have no effect and
        // instances differing only in those fields hash the same.
        int code = super.hashCode();
        return code;
    }

    /**
     * Method copy.
     *
     * @return EnumTypeDelta
     */
    public EnumTypeDelta copy() {
        // Each call makes its own CopyContext for the IEM exchange model and hands it to deepCopy.
        return (deepCopy(new CopyContext(ExchangeModelType.IEM)));
    }

    /**
     * Method deepEquals.
     *
     * @param o ComplexModelObject
     *
     * @return boolean
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // The same reference returns true at once; otherwise the result stays false unless the
        // superclass fields match, o is an EnumTypeDelta, and both fields compare deep-equal.
        boolean equals = (this == o);
        if (!equals) {
            if (super.deepEquals(o, context)) {
                if (o instanceof EnumTypeDelta) {
                    EnumTypeDelta that = (EnumTypeDelta) o;
                    // Because of &&, valueDelta is not compared once the enum names differ; both
                    // checks go through the attribute engines with the shared EqualsContext.
                    equals = Engine.instance._enumName.deepEquals(this._enumName, that._enumName, context) &&
                             Engine.instance._valueDelta.deepEquals(this._valueDelta, that._valueDelta, context);
                }
            }
        }
        return equals;
    }

    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // A second call with the same context returns the stored error instead of validating
        // again.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError) context.getVisitedDetails(this);
        } else {
            // The flag is set before validateClass runs, so a re-entrant call for this same object
            // during that run is treated as visited and reads details that are not stored yet.
            context.setVisited(this);
            error = validateClass(context, version);
            // The result is stored even when null; the visited flag alone already stops a revisit.
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        // The superclass error, the per-attribute errors and this type id are merged by
        // ClassTypeEngine.add; this type adds no element-level or grouped errors, hence the two
        // nulls passed below.
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        return ClassTypeEngine.add(typeId(),
                                   error,
                                   attributeValidationErrorList,
                                   emElementErrorsStr,
                                   validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        // Starts as null; each AttributeEngine.add call takes the running list plus one
        // attribute's validation result and returns the list to carry forward.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors,
                                     Engine.instance._enumName.validate(this._enumName, context, version));
        errors = AttributeEngine.add(errors,
                                     Engine.instance._valueDelta.validate(this._valueDelta, context, version));
        return errors;
    }


    /**
     * Method deepCopy.
     *
     * @param context CopyContext
     *
     * @return EnumTypeDelta
     */
    public EnumTypeDelta deepCopy(CopyContext context) {
        // The new instance is filled by deepCopyAttributes using the same context.
        EnumTypeDelta copy = new EnumTypeDelta();
        deepCopyAttributes(copy, context);
        return copy;
    }

    /**
     * Method deepCopyAttributes.
     *
     * @param copy EnumTypeDelta
     */
    protected void deepCopyAttributes(EnumTypeDelta copy,
                                      CopyContext context) {
        // Superclass attributes are copied first, then each field is copied through its own
        // attribute engine rather than by assigning the reference directly.
        super.deepCopyAttributes(copy, context);
        copy._enumName = Engine.instance._enumName.deepCopy(this._enumName, context);
        copy._valueDelta = Engine.instance._valueDelta.deepCopy(this._valueDelta, context);
    }


    // Deltas
    // ==============

    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        // Stays null when no difference is found, and null is then what the caller receives.
        ClassTypeDelta delta = null;

        // This and o form the memo key, so comparing the same two objects again in one
        // DeltaContext returns the earlier result.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);
            // When the other side is null, the result carries only a nullDelta with left FALSE and
            // right TRUE: this side present, other side null.
            if (o == null) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            } else {
                // Different type ids yield only a typeIdDelta with no attribute comparison;
                // comparing with a FloatTypeDelta, for example, gives left
                // common_delta_EnumTypeDelta and right common_delta_FloatTypeDelta.
                if (!this.typeId().equals(o.typeId())) {
                    delta = new ClassTypeDelta();
                    StringTypeDelta typeIdDelta = new StringTypeDelta();
                    typeIdDelta.setLeft(typeId());
                    typeIdDelta.setRight(o.typeId());
                    delta.setTypeIdDelta(typeIdDelta);
                } else {
                    // Reached only when o reports this same type id, which the cast relies on.
                    List<AttributeDelta> attributeDeltaList = deltaAttributes((EnumTypeDelta) o, context);
                    // When the list comes back null, no ClassTypeDelta is built and delta stays
                    // null.
                    if (attributeDeltaList != null) {
                        delta = new ClassTypeDelta();
                        delta.setTypeId(typeId());
                        AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                        attributeDeltaList.toArray(attributeDeltas);
                        delta.setAttributeDeltas(attributeDeltas);
                    }
                }
            }
            // Only non-null results are recorded, so a pair with no difference is marked visited
            // but has no details stored.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(EnumTypeDelta o, DeltaContext context) {
        // Superclass attribute deltas come first, and this class's fields are added onto that
        // list.
        List<AttributeDelta> deltas = super.deltaAttributes(o, context);

        // The policy is looked up by this type id; when none is registered, both fields are
        // compared with their default algorithms.
        final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(typeId());

        if (classPolicy == null) {
            //Apply the context free strategy
            deltas = AttributeEngine.add(deltas,
                                         Engine.instance._enumName.delta(this._enumName, o._enumName, context));
            deltas = AttributeEngine.add(deltas,
                                         Engine.instance._valueDelta.delta(this._valueDelta, o._valueDelta, context));
        } else {
            //Take in account policies
            if (classPolicy.containsAttribute(Attributes.enumName)) {
                // Under a policy, a field is compared only if the policy lists it, and then with
                // the algorithm the policy names for it; a field missing from the policy adds no
                // delta even when its values differ.
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.enumName);
                deltas = AttributeEngine.add(deltas,
                                             Engine.instance._enumName.delta(this._enumName,
                                                                             o._enumName,
                                                                             algorithm,
                                                                             context));
            }
            // The same rule applies to valueDelta, independently of whether enumName was listed.
            if (classPolicy.containsAttribute(Attributes.valueDelta)) {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.valueDelta);
                deltas = AttributeEngine.add(deltas,
                                             Engine.instance._valueDelta.delta(this._valueDelta,
                                                                               o._valueDelta,
                                                                               algorithm,
                                                                               context));
            }

        }
        return deltas;
    }


    // Engine class for EnumTypeDelta
    // ==============================
    public static final class Engine extends EMElementTypeDelta.Engine {

        /**
         * The single shared engine, built for a non-abstract final class; every instance method
         * above reaches its attribute engines through this field.
         */
        public static final EnumTypeDelta.Engine instance = new EnumTypeDelta.Engine(EnumTypeDelta.class, false, true);

        ////////////////////////////////////////
        // Attributes
        // ==========

        /**
         * Engine for enumName
         */
        public AttributeEngine<Attributes> _enumName;

        /**
         * Engine for valueDelta
         */
        public AttributeEngine<Attributes> _valueDelta;


        /**
         * Constructor Engine.
         *
         * @param type  Class
         * @param abstr boolean
         * @param fin   boolean
         */
        protected Engine(final Class<?> type, final boolean abstr, final boolean fin) {
            super(type, abstr, fin);
        }

        /**
         * initialise engine attribute
         */
        protected void initialise() {
            // Superclass engines are set up first; the affectingContexts set created next is the
            // same HashSet object handed to both attribute engines.
            super.initialise();
            //Contexts shared by all attribute engines
            final HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            //initialisation of the engine for enumName
            TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM,
                                                            null,
                                                            null,
                                                            Boolean.FALSE,
                                                            Boolean.FALSE,
                                                            null,
                                                            null);
            // Both maps are created empty, so enumName starts with only its default
            // StringTypeEngine and no context-specific engine or optionality.
            final Map<ValidationContext, TypeEngine> nullDeltaContextualEngines = new HashMap<ValidationContext, TypeEngine>();
            final Map<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence> nullDeltaContextualOptionality = new HashMap<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence>();

            _enumName =
                    new AttributeEngine<Attributes>(Attributes.enumName,
                                                    false,
                                                    defaultEngine,
                                                    nullDeltaContextualEngines,
                                                    nullDeltaContextualOptionality,
                                                    affectingContexts);

            //initialisation of the engine for valueDelta
            defaultEngine = new ClassTypeEngine(StringTypeDelta.Engine.instance);

            // Just before this, valueDelta's default engine is set to a ClassTypeEngine around the
            // StringTypeDelta engine singleton, so the value is handled as a nested
            // StringTypeDelta object; its contextual maps also start empty.
            final Map<ValidationContext, TypeEngine> valueDeltaContextualEngines = new HashMap<ValidationContext, TypeEngine>();
            final Map<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence> valueDeltaContextualOptionality = new HashMap<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence>();

            _valueDelta =
                    new AttributeEngine<Attributes>(Attributes.valueDelta,
                                                    false,
                                                    defaultEngine,
                                                    valueDeltaContextualEngines,
                                                    valueDeltaContextualOptionality,
                                                    affectingContexts);


        }
        /**
         * Method create.
         *
         * @return EnumTypeDelta
         */
        public EnumTypeDelta create() {
            // Returns a blank instance with both fields null.
            return new EnumTypeDelta();
        }
    }


}
