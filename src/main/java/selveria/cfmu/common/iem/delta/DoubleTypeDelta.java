/*
 * Records how a Double value differs between a left and a right side, and gives that record the
 * usual model-object behaviour: copying, deep equality, validation and delta computation. Each
 * operation first lets PrimitiveTypeDelta handle inherited state, then runs the shared
 * Engine.instance attribute engines for left and right, which do the per-value work. Validation
 * and delta computation record each visited object or object pair in their context and reuse the
 * stored result, so shared or cyclic graphs are processed once per object. Delta computation can
 * be narrowed by a ClassDeltaPolicy registered under TYPE_ID.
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
import selveria.cfmu.common.em.engine.DoubleWrapperTypeEngine;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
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

public final class DoubleTypeDelta extends PrimitiveTypeDelta {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_ID = "common_delta_DoubleTypeDelta";

    /**
     * Names the attributes for policy lookups and versioning; every constant reports itself as
     * supported by every version.
     */
    public enum Attributes implements Versioned {
        nullDelta, left, right;

        @Override
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
    }

    /**
     * The setters do no checks; comparison, copying and validation of each side all go through the
     * engine attribute of the same name.
     */
    private Double _left;
    private Double _right;

    @Override
    public String typeId() {
        return TYPE_ID;
    }

    /**
     * The instance itself serves as its delta identity.
     */
    @Override
    public Object deltaId() {
        return this;
    }

    /**
     * Answers TYPE_ID when asked on behalf of this class or its direct superclass, and defers to
     * the superclass for any other invoker.
     */
    @Override
    public String typeId(Class<?> invokerClass) {
        if ((invokerClass == DoubleTypeDelta.class)
                || (invokerClass == DoubleTypeDelta.class.getSuperclass())) {
            return TYPE_ID;
        }
        return super.typeId(invokerClass);
    }

    public void setLeft(Double value) {
        this._left = value;
    }

    public Double getLeft() {
        return this._left;
    }

    public void setRight(Double value) {
        this._right = value;
    }

    public Double getRight() {
        return this._right;
    }

    /**
     * Left and right do not contribute to the hash; only superclass state does.
     */
    @Override
    public int hashCode() {
        int code = super.hashCode();
        return code;
    }

    /**
     * Builds a fresh CopyContext for the IEM exchange model on each call, then deep-copies under
     * it.
     */
    @Override
    public DoubleTypeDelta copy() {
        return this.deepCopy(new CopyContext(
                ExchangeModelType.IEM));
    }

    /**
     * The same instance short-circuits to true. Otherwise superclass equality is evaluated before
     * the type test, and only then are left and right compared by their attribute engines under
     * the caller's context.
     */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        boolean equals = (this == o);

        if ((!equals) && super.deepEquals(o, context)
                && (o instanceof DoubleTypeDelta)) {
            DoubleTypeDelta that = (DoubleTypeDelta) o;
            equals = Engine.instance._left.deepEquals(this._left, that._left,
                    context)
                    && Engine.instance._right.deepEquals(this._right,
                            that._right, context);
        }

        return equals;
    }

    @Override
    public ClassTypeValidationError validate(ValidateContext context,
            NMVersion version) {
        ClassTypeValidationError error = null;

        // On a revisit the details stored earlier are returned instead of validating again;
        // marking the object visited before validateClass runs keeps a re-entrant visit from
        // recursing.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError) context
                    .getVisitedDetails(this);
        } else {
            context.setVisited(this);

            // //////////////////////
            // Validate Class
            //
            error = validateClass(context, version);
            // //////////////////////

            context.setVisitedDetails(this, error);
        }

        return error;
    }

    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context,
            NMVersion version) {
        ClassTypeValidationError error = super.validateClass(context, version);

        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(
                context, version);

        // This class produces no element-level or keyed errors, so both are passed as null and
        // only the superclass error and the attribute errors are merged under this type id.
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        error = ClassTypeEngine.add(typeId(), error, attributeValidationErrorList,
                emElementErrorsStr, validationErrorsStr);

        return error;
    }

    private List<AttributeValidationError> validateAttributes(
            ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;

        // //////////////////////
        // Validate Attributes
        //
        errors = AttributeEngine.add(errors, Engine.instance._left.validate(
                this._left, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._right.validate(
                this._right, context, version));
        // //////////////////////

        return errors;
    }

    @Override
    public DoubleTypeDelta deepCopy(CopyContext context) {
        DoubleTypeDelta copy = new DoubleTypeDelta();
        deepCopyAttributes(copy, context);
        return copy;
    }

    /**
     * Superclass state is copied first; each side is then copied through its engine under the same
     * context.
     */
    protected void deepCopyAttributes(DoubleTypeDelta copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
        copy._left = Engine.instance._left.deepCopy(this._left, context);
        copy._right = Engine.instance._right.deepCopy(this._right, context);
    }

    /**
     * Returns a ClassTypeDelta, or null when the attribute comparison yields no list. For example,
     * a null o gives a nullDelta of left FALSE and right TRUE; an o whose type id differs gives
     * only a typeId delta of TYPE_ID against o's id, and its attributes are never compared.
     */
    @Override
    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {

        ClassTypeDelta delta = null;

        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(
                this, o);
        // A pair seen before reuses its recorded delta rather than being compared again.
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta) context
                    .getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);

            if (o == null) {
                // whole object has been deleted
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            } else if (!typeId().equals(o.typeId())) {
                // different types
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            } else {
                // same types

                List<AttributeDelta> attributeDeltaList = deltaAttributes(
                        (DoubleTypeDelta) o, context);

                if (attributeDeltaList != null) {
                    // //////////////////////
                    // Build the new delta object
                    //
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    // The list is copied into an array of exactly its size for the delta object.
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList
                            .size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                    // ////////////////////
                }
            }

            // Only a non-null result is recorded for the pair.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }

        return delta;
    }

    /**
     * Superclass attribute deltas come first, then left, then right. With no policy under TYPE_ID
     * both sides are compared with the engines' plain delta call. With a policy, only the
     * attributes it contains are compared, each with the algorithm the policy names for it, so an
     * attribute left out of the policy never yields a delta.
     */
    protected List<AttributeDelta> deltaAttributes(DoubleTypeDelta that,
            DeltaContext context) {

        // /////////////////////////////
        // Get the initial list of deltas from the parent class.
        //
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // /////////////////////////////

        // ///////////////////////////////
        // Check whether some attributes should be ignored through a policy
        //
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context
                .getPolicy(DoubleTypeDelta.TYPE_ID);
        // ///////////////////////////////

        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas,
                    Engine.instance._left.delta(this._left, that._left, context));
            deltas = AttributeEngine.add(deltas,
                    Engine.instance._right.delta(this._right, that._right, context));
        } else {
            if (classPolicy.containsAttribute(Attributes.left)) {
                TypeDeltaAlgorithm algorithm = classPolicy
                        .getTypeDeltaAlgorithm(Attributes.left);
                deltas = AttributeEngine.add(deltas, Engine.instance._left.delta(
                        this._left, that._left, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.right)) {
                TypeDeltaAlgorithm algorithm = classPolicy
                        .getTypeDeltaAlgorithm(Attributes.right);
                deltas = AttributeEngine.add(deltas, Engine.instance._right.delta(
                        this._right, that._right, algorithm, context));
            }
        }

        return deltas;
    }

    @Override
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }

    /**
     * One shared instance, built as a concrete final type; its two attribute engines are assigned
     * in initialise and are null before it runs.
     */
    public static final class Engine extends PrimitiveTypeDelta.Engine {
        public static final Engine instance = new Engine(
                DoubleTypeDelta.class, false, true);

        public AttributeEngine<Attributes> _left;
        public AttributeEngine<Attributes> _right;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise() {
            super.initialise();

            // Both attributes share this one affecting-contexts set, while each gets its own
            // DoubleWrapperTypeEngine and its own contextual engine and optionality maps, which
            // start empty here.
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            TypeEngine defaultEngine = new DoubleWrapperTypeEngine(
                    null, null, false, false);
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            this._left = new AttributeEngine<Attributes>(Attributes.left,
                    false, defaultEngine, contextualEngines,
                    contextualOptionality, affectingContexts);

            defaultEngine = new DoubleWrapperTypeEngine(null, null,
                    false, false);
            contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            this._right = new AttributeEngine<Attributes>(Attributes.right,
                    false, defaultEngine, contextualEngines,
                    contextualOptionality, affectingContexts);
        }

        /**
         * Returns a new delta with left and right unset.
         */
        @Override
        public DoubleTypeDelta create() {
            return new DoubleTypeDelta();
        }
    }
}
