/*
 * Holds the difference between two Float values as a left and a right value, and provides deep
 * equality, deep copy, validation and delta computation over that pair. Every operation first
 * defers to PrimitiveTypeDelta and then treats _left and _right through the two
 * FloatWrapperTypeEngine-based attribute engines that Engine.instance creates in initialise.
 * Validation memoises its result per object, and delta memoises per identity pair, in the context
 * the caller passes, so repeated visits within one run reuse the first result.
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
import selveria.cfmu.common.em.engine.FloatWrapperTypeEngine;
import selveria.cfmu.common.em.engine.IdentityPair;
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
 * Difference between two Float values, held as the left and the right Float value.
 * </p>
 */
public final class FloatTypeDelta extends PrimitiveTypeDelta {

    /**
     * serialVersionUID identifies the version of the class
     * for the purpose of (de)serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * typeId identifies the type of the class
     */
    public static final String TYPE_ID = "common_delta_FloatTypeDelta";

    /**
     * Get the typeId of the current EM class.
     *
     * @return the typeId of the current EM class.
     */
    public String typeId() {
        return TYPE_ID;
    }

    /**
     * The instance itself serves as its delta identity, so equal left and right values in two
     * objects still give two distinct ids.
     */
    public Object deltaId() {
        return this;
    }

    public String typeId(Class<?> invokerClass) {
        // Returns this class's id for this class and for PrimitiveTypeDelta; other invoker classes
        // are answered by the superclass.
        if (invokerClass == FloatTypeDelta.class || invokerClass == FloatTypeDelta.class.getSuperclass()) {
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
        /** Constant for attribute _left            */
        left,
        /** Constant for attribute _right            */
        right;
        /**
         * Each constant, nullDelta included, reports support for every protocol version, so no
         * attribute is dropped by a version check.
         */
        @SuppressWarnings("unused")
        @Override
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
    }

    /**
     * The whole type is accepted for any version passed in.
     */
    public boolean isSupportedBy(selveria.cfmu.cua.NMVersion version) {
        return true;
    }

    ////////////////////////////////////////
    // Attributes
    // ==========

    /**
     * EMAttribute left
     */
    private Float _left;

    /**
     * EMAttribute right
     */
    private Float _right;


    /**
     * Any Float is stored as given, including null and NaN; whether a null value is allowed is
     * decided later by validate through the left engine.
     */
    public void setLeft(Float left_) {
        _left = left_;
    }

    public Float getLeft() {
        return _left;
    }

    /**
     * Stored without checks, like setLeft; validate judges it through the right engine.
     */
    public void setRight(Float right_) {
        _right = right_;
    }

    public Float getRight() {
        return _right;
    }


    ////////////////////////////////////////////////
    // Methods for Equals, Hashcode & Deep clone/copy

    /**
     * Method hashCode.
     *
     * @return int
     */
    public int hashCode() {
        // Only the superclass hash is used, so left and right values play no part; 1.5f against
        // 2.0f and 3.0f against 4.0f hash the same when superclass state matches.
        int code = super.hashCode();
        return code;
    }

    /**
     * Method copy.
     *
     * @return FloatTypeDelta
     */
    public FloatTypeDelta copy() {
        // Builds a fresh CopyContext for the IEM exchange model on every call and passes it to
        // deepCopy.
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
        // A reference to the same object is equal at once; otherwise equality needs a matching
        // superclass part, o being a FloatTypeDelta, and both values matching.
        boolean equals = (this == o);
        if (!equals) {
            if (super.deepEquals(o, context)) {
                if (o instanceof FloatTypeDelta) {
                    FloatTypeDelta that = (FloatTypeDelta) o;
                    // Values are compared through the attribute engines, not with ==, and && skips
                    // the right value once the left values differ.
                    equals = Engine.instance._left.deepEquals(this._left, that._left, context) &&
                             Engine.instance._right.deepEquals(this._right, that._right, context);
                }
            }
        }
        return equals;
    }

    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // Calling again with the same context returns the stored error without revalidating.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError) context.getVisitedDetails(this);
        } else {
            // Set before validateClass runs, so a re-entrant call for this same object during that
            // run sees it as visited while its details are not yet stored.
            context.setVisited(this);
            error = validateClass(context, version);
            // Stored even when the error is null.
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        // ClassTypeEngine.add merges the superclass error and the attribute errors under this type
        // id; no element-level or grouped errors exist for this type, so both are passed as null.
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
        // The list starts null and is threaded through AttributeEngine.add once for the left value
        // and once for the right.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors,
                                     Engine.instance._left.validate(this._left, context, version));
        errors = AttributeEngine.add(errors,
                                     Engine.instance._right.validate(this._right, context, version));
        return errors;
    }


    /**
     * Method deepCopy.
     *
     * @param context CopyContext
     *
     * @return FloatTypeDelta
     */
    public FloatTypeDelta deepCopy(CopyContext context) {
        // A blank instance receives copies of the superclass fields and both values through
        // deepCopyAttributes, with the context passed unchanged.
        FloatTypeDelta copy = new FloatTypeDelta();
        deepCopyAttributes(copy, context);
        return copy;
    }

    /**
     * Method deepCopyAttributes.
     *
     * @param copy FloatTypeDelta
     */
    protected void deepCopyAttributes(FloatTypeDelta copy,
                                      CopyContext context) {
        // Superclass attributes first, then left and right through their own engines.
        super.deepCopyAttributes(copy, context);
        copy._left = Engine.instance._left.deepCopy(this._left, context);
        copy._right = Engine.instance._right.deepCopy(this._right, context);
    }


    // Deltas
    // ==============

    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        // Null means no difference was found.
        ClassTypeDelta delta = null;

        // The memo key is the pair of this and o, so a repeat comparison of the same two objects
        // in one DeltaContext reuses the earlier result.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);
            // A null other side produces a ClassTypeDelta holding only a nullDelta of left FALSE
            // and right TRUE.
            if (o == null) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            } else {
                // Type ids that differ give only a typeIdDelta, with left
                // common_delta_FloatTypeDelta and, for an EnumTypeDelta as o, right
                // common_delta_EnumTypeDelta; no values are compared.
                if (!this.typeId().equals(o.typeId())) {
                    delta = new ClassTypeDelta();
                    StringTypeDelta typeIdDelta = new StringTypeDelta();
                    typeIdDelta.setLeft(typeId());
                    typeIdDelta.setRight(o.typeId());
                    delta.setTypeIdDelta(typeIdDelta);
                } else {
                    // The cast is reached only after o reported this type id.
                    List<AttributeDelta> attributeDeltaList = deltaAttributes((FloatTypeDelta) o, context);
                    // A null list leaves delta null, so no ClassTypeDelta is built for this pair.
                    if (attributeDeltaList != null) {
                        delta = new ClassTypeDelta();
                        delta.setTypeId(typeId());
                        AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                        attributeDeltaList.toArray(attributeDeltas);
                        delta.setAttributeDeltas(attributeDeltas);
                    }
                }
            }
            // Nothing is recorded for a pair with no difference, although it stays marked as
            // visited.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(FloatTypeDelta o, DeltaContext context) {
        // The superclass attribute deltas start the list, and the left and right deltas are added
        // onto it.
        List<AttributeDelta> deltas = super.deltaAttributes(o, context);

        // Without a policy registered for this type id, both values are compared using the
        // engines' own default algorithm.
        final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(typeId());

        if (classPolicy == null) {
            //Apply the context free strategy
            deltas = AttributeEngine.add(deltas,
                                         Engine.instance._left.delta(this._left, o._left, context));
            deltas = AttributeEngine.add(deltas,
                                         Engine.instance._right.delta(this._right, o._right, context));
        } else {
            //Take in account policies
            if (classPolicy.containsAttribute(Attributes.left)) {
                // With a policy, the left value is compared only when the policy lists it, and
                // then with the algorithm the policy gives; an unlisted value yields no delta even
                // if it changed.
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.left);
                deltas = AttributeEngine.add(deltas,
                                             Engine.instance._left.delta(this._left,
                                                                         o._left,
                                                                         algorithm,
                                                                         context));
            }
            // The right value follows the same rule on its own, whatever was decided for left.
            if (classPolicy.containsAttribute(Attributes.right)) {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.right);
                deltas = AttributeEngine.add(deltas,
                                             Engine.instance._right.delta(this._right,
                                                                          o._right,
                                                                          algorithm,
                                                                          context));
            }

        }
        return deltas;
    }


    // Engine class for FloatTypeDelta
    // ==============================
    public static final class Engine extends PrimitiveTypeDelta.Engine {

        /**
         * The shared engine singleton for this non-abstract final class; the instance methods
         * reach _left and _right only through it.
         */
        public static final FloatTypeDelta.Engine instance = new FloatTypeDelta.Engine(FloatTypeDelta.class, false, true);

        ////////////////////////////////////////
        // Attributes
        // ==========

        /**
         * Engine for left
         */
        public AttributeEngine<Attributes> _left;

        /**
         * Engine for right
         */
        public AttributeEngine<Attributes> _right;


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
            // Superclass engines are set up first; the one affectingContexts set is then passed to
            // both attribute engines.
            super.initialise();
            //Contexts shared by all attribute engines
            final HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            //initialisation of the engine for left
            TypeEngine defaultEngine = new FloatWrapperTypeEngine(null,
                                                                  null,
                                                                  Boolean.FALSE,
                                                                  Boolean.FALSE);
            // These maps stay empty, so left is governed only by its default
            // FloatWrapperTypeEngine.
            final Map<ValidationContext, TypeEngine> nullDeltaContextualEngines = new HashMap<ValidationContext, TypeEngine>();
            final Map<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence> nullDeltaContextualOptionality = new HashMap<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence>();

            _left =
                    new AttributeEngine<Attributes>(Attributes.left,
                                                    false,
                                                    defaultEngine,
                                                    nullDeltaContextualEngines,
                                                    nullDeltaContextualOptionality,
                                                    affectingContexts);

            //initialisation of the engine for right
            defaultEngine = new FloatWrapperTypeEngine(null,
                                                       null,
                                                       Boolean.FALSE,
                                                       Boolean.FALSE);

            // Right gets its own FloatWrapperTypeEngine built with the same arguments as left, and
            // likewise empty contextual maps.
            final Map<ValidationContext, TypeEngine> valueDeltaContextualEngines = new HashMap<ValidationContext, TypeEngine>();
            final Map<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence> valueDeltaContextualOptionality = new HashMap<ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence>();

            _right =
                    new AttributeEngine<Attributes>(Attributes.right,
                                                    false,
                                                    defaultEngine,
                                                    valueDeltaContextualEngines,
                                                    valueDeltaContextualOptionality,
                                                    affectingContexts);


        }
        /**
         * Method create.
         *
         * @return FloatTypeDelta
         */
        public FloatTypeDelta create() {
            // Returns an instance with left and right both null.
            return new FloatTypeDelta();
        }
    }


}
