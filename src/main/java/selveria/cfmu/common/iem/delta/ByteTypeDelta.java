package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ByteWrapperTypeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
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
 * Delta of a single Byte value, holding the value on each side as left and right. Only equality,
 * validation, copying and delta logic for those two fields live here; the rest comes from
 * PrimitiveTypeDelta.
 */
public final class ByteTypeDelta extends PrimitiveTypeDelta {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_ID = "common_delta_ByteTypeDelta";

    // Attributes for ByteTypeDelta
    public static enum Attributes implements Versioned {
        /**
         * nullDelta is listed as an attribute name but has no field in this class, and is neither
         * validated, copied nor compared here.
         */
        nullDelta,
        left,
        right;

        /**
         * @see selveria.cfmu.common.em.Versioned#isSupportedBy(selveria.cfmu.cua.NMVersion)
        */
        @Override
        public boolean isSupportedBy(final NMVersion version) {
            return true;
        }
    }

    /* Effective attribute values */
    private Byte _left;
    private Byte _right;

    /**
     * Unique getTypeId for ByteTypeDelta
     *
     * @return      unique getTypeId for this object
    */
    public final String typeId() {
        return TYPE_ID;
    }

    public final Object deltaId() {
        // The object itself is its delta identity, so two deltas with equal values still count as
        // distinct.
        return this;
    }

    /**
     * Unique getTypeId for ByteTypeDelta
     *
     * @param invokerClass  calling class
     * @return      unique getTypeId for this object
    */
    public final String typeId(final Class<?> invokerClass) {
        // The superclass is answered with this type id too, so a PrimitiveTypeDelta-level caller
        // sees the concrete id.
        if (invokerClass == ByteTypeDelta.class || invokerClass == ByteTypeDelta.class.getSuperclass()) {
            return TYPE_ID;
        }
        return super.typeId(invokerClass);
    }

    /**
     * @see selveria.cfmu.common.em.Versioned#isSupportedBy(selveria.cfmu.cua.NMVersion)
    */
    public final boolean isSupportedBy(final NMVersion version) {
        return true;
    }

    /**
     * Set left value
     *
     * @param left new value
    */
    public final void setLeft(final Byte left) {
        _left = left;
    }

    /**
     * Get left value
     *
     * @return left
    */
    public final Byte getLeft() {
        return _left;
    }

    /**
     * Set right value
     *
     * @param right new value
    */
    public final void setRight(final Byte right) {
        _right = right;
    }

    /**
     * Get right value
     *
     * @return right
    */
    public final Byte getRight() {
        return _right;
    }

    /**
     * ByteTypeDelta-specific hash code
     *
     * @return      ByteTypeDelta-specific hash code
    */
    public int hashCode() {
        // Uses only the superclass hash; left and right are not mixed in, so instances that differ
        // only in those values collide. This stays consistent with deepEquals, since equal objects
        // still share a hash.
        int code = super.hashCode();

        return code;
    }

    /**
     * Deep copy the current object from root
     *
     * @return      Copy of the object
    */
    public ByteTypeDelta copy() {
        // Copies always run in the IEM model context; use deepCopy directly to pass another
        // context.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Deep equality test for the current object
     *
     * @param o     object to compare with
     * @return      true if and only if this object and object o contain equivalent values
    */
    public final boolean deepEquals(final ComplexModelObject o, final EqualsContext context) {
        // Identity short-circuits the deep comparison. Otherwise equality needs the superclass
        // check to pass and o to be a ByteTypeDelta; any other class yields false.
        boolean equals = this == o;

        if (!equals && super.deepEquals(o, context)) {
            if (o instanceof ByteTypeDelta) {
                ByteTypeDelta that = (ByteTypeDelta) o;

                equals = Engine.instance._left.deepEquals(_left, that._left, context) &&
                         Engine.instance._right.deepEquals(_right, that._right, context);
            }
        }

        return equals;
    }

    public ClassTypeValidationError validate(final ValidateContext context, final NMVersion version) {
        ClassTypeValidationError error = null;

        // Results are memoised per object in the context, so a shared or cyclic reference is
        // validated once and later visits return the stored error, which may be null.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError) context.getVisitedDetails(this);
        } else {
            // Marked visited before validateClass runs, so re-entry during validation reads the
            // details stored so far rather than recursing.
            context.setVisited(this);

            error = validateClass(context, version);

            context.setVisitedDetails(this, error);
        }
        return error;
    }

    /**
     *  Validate the object at this level
     *
     * @param context   Validation Context
     * @param version   NM version against which to carry out the validation
     * @return          ClassTypeValidationError
    */
    protected ClassTypeValidationError validateClass(final ValidateContext context, final NMVersion version) {
        ClassTypeValidationError error = super.validateClass(context, version);

        // Validate own Attributes
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        // Validate EMElements
        String[] emElementErrorsStr = null;

        // Validation Context Validations
        Map<String, List<ValidationError>> validationErrorsStr = null;

        // This class has no element or context-level checks, so those inputs are null and only
        // superclass and attribute errors are merged.
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    /**
     * Validate the class's own attributes
     *
     * @param context       Validate context
     * @param version       NM version against which to carry out the validation
     * @return              List of AttributeValidationError or null
    */
    private List<AttributeValidationError> validateAttributes(final ValidateContext context, final NMVersion version) {
        // Stays null when both attributes are valid; AttributeEngine.add grows the list only for
        // non-null errors.
        List<AttributeValidationError> errors = null;

        // Validate all attributes
        errors = AttributeEngine.add(errors,  Engine.instance._left.validate(_left, context, version));
        errors = AttributeEngine.add(errors,  Engine.instance._right.validate(_right, context, version));

        return errors;
    }

    public ByteTypeDelta deepCopy(final CopyContext context) {
        ByteTypeDelta copy = new ByteTypeDelta();

        deepCopyAttributes(copy, context);

        return copy;
    }

    protected final void deepCopyAttributes(final ByteTypeDelta copy, final CopyContext context) {
        // Superclass state is copied first, then the two Byte fields through their attribute
        // engines.
        super.deepCopyAttributes(copy, context);

        copy._left = Engine.instance._left.deepCopy(_left, context);
        copy._right = Engine.instance._right.deepCopy(_right, context);
    }


    /**
     * Determine the ClassTypeDelta, if any, between this object and a second object. The first object is this copy.
     *
     * @param o                 ModelObject to which we are to delta this object
     * @param context           DeltaContext for this delta
     * @return                  The delta between this object and the input object. Null if the objects are equal
    **/
    public ClassTypeDelta delta(final ModelObject o, final DeltaContext context) {
        ClassTypeDelta delta = null;

        // The visit key is the pair (this, o), so comparing the same object against different
        // partners is tracked separately.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

        // Have we visited this pair of ModelObjects before?
        if (context.wasVisited(identityPair)) {
            // We have analysed this pair before; reuse the stored result to avoid infinite recursion.
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        } else {
            // Register this pair as having been visited
            context.setVisited(identityPair);
            // Handle null pointers
            if (o == null) {
                // The other object is null: record a null delta.
                delta = new ClassTypeDelta();

                // A null partner is recorded as a boolean change from not-null (left false) to
                // null (right true).
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();

                nullDelta.setLeft(false);
                nullDelta.setRight(true);

                delta.setNullDelta(nullDelta);

            } else if (!typeId().equals(o.typeId())) {
                // We're not comparing like with like: record only the type id difference.
                delta = new ClassTypeDelta();

                StringTypeDelta typeIdDelta = new StringTypeDelta();

                typeIdDelta.setLeft(this.typeId());
                typeIdDelta.setRight(o.typeId());

                // On a type mismatch only the type ids are reported; attributes are not compared,
                // because the cast below would fail.
                delta.setTypeIdDelta(typeIdDelta);

            } else {
                // The cast is safe here because equal type ids mean o is a ByteTypeDelta, and the
                // class is final.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((ByteTypeDelta) o, context);

                if (attributeDeltaList != null) {
                    // At least one Attribute is different
                    delta = new ClassTypeDelta();

                    delta.setTypeId(typeId());

                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];

                    attributeDeltaList.toArray(attributeDeltas);

                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // Only non-null results are stored. A pair with no difference is still marked visited,
            // and a repeat visit returns null from the stored details.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    /**
     * Determine the AttributeDeltas, if any, between this object and a second object. The first object is this copy.
     *
     * @param that              ByteTypeDelta to which we are to delta this object
     * @param context           DeltaContext for this delta
     * @return                  The delta between this object and the input object. Null if the objects are equal.
    */
    protected List<AttributeDelta> deltaAttributes(final ByteTypeDelta that, final DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        // The policy is keyed by type id. With no policy, both fields are compared; with a policy,
        // only the attributes it lists are compared, using its algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(typeId());

        if (classPolicy == null) {
            // Default compare
            deltas = AttributeEngine.add(deltas, Engine.instance._left.delta(_left, that._left, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._right.delta(_right, that._right, context));

        } else {
            // Personalised delta policy
            // Attribute: left
            if (classPolicy.containsAttribute(Attributes.left)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.left);

                deltas = AttributeEngine.add(deltas , Engine.instance._left.delta(_left, that._left, algorithm, context));
            }

            // Attribute: right
            if (classPolicy.containsAttribute(Attributes.right)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.right);

                deltas = AttributeEngine.add(deltas , Engine.instance._right.delta(_right, that._right, algorithm, context));
            }
        }
        return deltas;
    }


    /**
     * Engine, type helper for ByteTypeDelta
    */
    public static final class Engine extends PrimitiveTypeDelta.Engine {
        /**
         * Shared singleton holding the attribute metadata used by every instance method above. Its
         * fields are set in initialise, so they must be set before any instance compares, copies
         * or validates.
         */
        public static final Engine instance = new Engine(ByteTypeDelta.class, false, true);

        public AttributeEngine<Attributes> _left;
        public AttributeEngine<Attributes> _right;

        protected Engine(final Class<?> type, final boolean isAbstract, final boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        protected void initialise() {
            super.initialise();

            // Set up ByteTypeDelta's Attributes
            // After this point, Engine carries default attribute static meta-data
            // Shared by all attributes
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
            // ByteTypeDelta: left
            //
            {
                // Both attributes use the same unconstrained Byte engine, with no context-specific
                // engines or optionality overrides.
                TypeEngine defaultEngine = new ByteWrapperTypeEngine(null, null, false, false);

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();

                _left = new AttributeEngine<Attributes>(Attributes.left, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
            // ByteTypeDelta: right
            //
            {
                TypeEngine defaultEngine = new ByteWrapperTypeEngine(null, null, false, false);

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();

                _right = new AttributeEngine<Attributes>(Attributes.right, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
        }

        public ByteTypeDelta create() {
            return new ByteTypeDelta();
        }
    }
}
