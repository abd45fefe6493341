package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ArrayTypeEngine;
import selveria.cfmu.common.em.engine.AttributeEngine;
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
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The validation error tree for a CF model object.
 */
public final class ClassTypeValidationError extends ComplexEMElementTypeValidationError
{
    private static final long serialVersionUID = 1L;
    public static final String TYPE_ID = "common_validation_ClassTypeValidationError";

    /**
     * Indicates {@link ClassTypeValidationError} class type
     */
    @Override
    public String typeId()
    {
        return TYPE_ID;
    }

    /**
     * Returns this object as its delta identifier.
     */
    @Override
    public Object deltaId()
    {
        return this;
    }

    /**
     * Indicates {@link ClassTypeValidationError} class subtype
     */
    @Override
    public String typeId(Class<?> invokerClass)
    {
        // Both this class and its direct superclass map to this TYPE_ID, so a caller asking at
        // either level gets the concrete id. Any other invoker class is resolved by the superclass
        // chain.
        if(invokerClass == ClassTypeValidationError.class || invokerClass == ClassTypeValidationError.class.getSuperclass())
        {
            return TYPE_ID;
        }
        return super.typeId(invokerClass);
    }

    /**
     * attributeValidationErrors attribute
     */
    private AttributeValidationError[] _attributeValidationErrors;

    /**
     * Setter of {@link #_attributeValidationErrors} attribute
     *
     * @param attributeValidationErrors value to set to {@link #_attributeValidationErrors}
     */
    public void setAttributeValidationErrors(AttributeValidationError[] attributeValidationErrors)
    {
        _attributeValidationErrors = attributeValidationErrors;
    }

    /**
     * Getter of {@link #_attributeValidationErrors} attribute
     *
     * @return value of {@link #_attributeValidationErrors} attribute
     */
    public AttributeValidationError[] getAttributeValidationErrors()
    {
        return _attributeValidationErrors;
    }

    /**
     * Engine for this class encapsulates the meta-data associated with a common_validation.ClassTypeValidationError.
     * An engine is used to  copy, compare, validate and calculate deltas.
     *
     * @see selveria.cfmu.common.em.engine.TypeEngine
     * @see selveria.cfmu.common.em.engine.ClassTypeEngine
     */
    public static final class Engine extends ComplexEMElementTypeValidationError.Engine
    {
        /**
         * instance of Engine class to store meta information on this class
         */
        public static final Engine instance = new Engine(ClassTypeValidationError.class, false, true);
        /**
         * instance of attributeValidationErrors attribute engine
         */
        public AttributeEngine<Attributes> _attributeValidationErrors;

        /**
         * Creates an instance of the Engine class.
         *
         * @param type       Java class instance of the related model class
         * @param isAbstract Flag indicating whether the related model class is declared as abstract
         * @param isFinal    Flag indicating whether the related model class is declared as final
         */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        /**
         * Initialize the Engine.
         *
         * @see selveria.cfmu.common.em.engine.TypeEngine
         */
        @Override
        protected void initialise()
        {
            super.initialise();
            Set<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            // The attribute is an array whose elements are validation errors, each handled through
            // the AttributeValidationError engine. The boolean flags passed here describe that
            // array's own constraints.
            TypeEngine defaultEngine = new ArrayTypeEngine(null, null, false, false, false, false, new ClassTypeEngine(AttributeValidationError.Engine.instance));
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            // The maps and the context set are created empty, so no validation context changes how
            // this attribute is treated. The default engine applies in every context.
            _attributeValidationErrors = new AttributeEngine<Attributes>(Attributes.attributeValidationErrors, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
        }

        /**
         * Creates a new {@link ClassTypeValidationError} object.
         *
         * @return the new object instance
         */
        @Override
        public ClassTypeValidationError create()
        {
            return new ClassTypeValidationError();
        }
    }

    /**
     * Define the attributes of {@link ClassTypeValidationError} class
     */
    public enum Attributes implements Versioned
    {

        /**
         * Map of manual validation errors.
         */
        manualValidationErrorsMap,

        /**
         * type id.
         */
        typeId,

        /**
         * Unsupported version attribute.
         */
        unsupportedVersion,

        /**
         * List of manual validation errors.
         */
        manualValidationErrors,

        /**
         * List of attribute validation errors.
         */
        attributeValidationErrors;

        /**
         * indicates whether this attribute belongs to specified NM version.
         *
         * @param version specifies NM version
         * @return <code>true</code> if this attribute belongs to specified NM version
         */
        public boolean isSupportedBy(NMVersion version)
        {
            return true;
        }
    }

    /**
     * indicates whether this attribute belongs to specified NM version.
     *
     * @param version specifies NM version
     * @return <code>true</code> if this attribute belongs to specified NM version
     */
    @Override
    public boolean isSupportedBy(NMVersion version)
    {
        return true;
    }

    /**
     * Invokes the hashCode method from the parent class.
     */
    @Override
    public int hashCode()
    {
        int code = super.hashCode();
        return code;
    }

    /**
     * Makes and returns a copy of this object.
     *
     * @return a copy of the object.
     */
    @Override
    public ClassTypeValidationError copy()
    {
        return this.deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Compares this object against the specified object.
     *
     * @param o       the object to compare with.
     * @param context must not be <code>null</code>.
     */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        // Identity short-circuits the whole comparison, so an object compared with itself is equal
        // without consulting the superclass or the engine.
        boolean equals = this == o;

        // Superclass attributes are compared first. A non-matching type then leaves the result
        // false rather than risking a failed cast.
        if (!equals && super.deepEquals(o, context) && (o instanceof ClassTypeValidationError))
        {
            ClassTypeValidationError that = (ClassTypeValidationError) o;

            // The array comparison is delegated to the attribute engine, which receives the same
            // context as the superclass comparison so that both use one record of visited pairs.
            equals = Engine.instance._attributeValidationErrors.deepEquals(_attributeValidationErrors, that._attributeValidationErrors, context);
        }

        return equals;
    }

    /**
     * Validates this object and return its ValidationError.
     *
     * @param context must not be <code>null</code>.
     * @param version NM version
     */
    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;

        // The visited check makes validation of a cyclic or shared graph finish. A revisited
        // object returns the error already recorded for it, which can be null.
        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError) context.getVisitedDetails(this);
        }
        else
        {
            // The object is marked as visited before its attributes are validated. That way a
            // cycle leading back here finds the mark instead of recursing again.
            context.setVisited(this);
            error = validateClass(context, version);
            // The error is recorded after validation finishes. Until then, a cyclic visit reads
            // whatever details the context held for this object at that point.
            context.setVisitedDetails(this, error);
        }
        return error;
    }


    /**
     * Validation for complex EM classes.
     *
     * @param context the current validation context
     * @param version NM version.
     */
    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList;

        attributeValidationErrorList = validateAttributes(context, version);
        // No element-level or keyed error lists come from this class. Only the attribute errors
        // are merged with the superclass result.
        String emElementErrorsStr[] = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        // The superclass error, this object's type id and the attribute errors are combined into
        // one result, following the engine's merge rules.
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);

    }

    /**
     * Validates this object's all attributes and return its AttributeValidationErrors.
     *
     * @param context current validation context.
     * @param version NM version.
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        List<AttributeValidationError> errors = null;

        // The list begins as null, and the engine's add helper folds in each attribute's result.
        // The list may therefore still be null when nothing was reported.
        errors = AttributeEngine.add(errors, Engine.instance._attributeValidationErrors.validate(_attributeValidationErrors, context, version));
        return errors;
    }

    /**
     * Makes and returns a copy of this object.
     *
     * @param context a <code>CopyContext</code> object representing the current copy operation.
     * @return a copy of this object.
     */
    @Override
    public ClassTypeValidationError deepCopy(CopyContext context)
    {
        // A new instance is always created for the copy. The context is handed down so that nested
        // copies can share its bookkeeping.
        ClassTypeValidationError copy = new ClassTypeValidationError();

        deepCopyAttributes(copy, context);
        return copy;
    }


    /**
     * This method performs a deep copy of the attributes of this type into the specified destination object.
     * If the context already contains an entry for this object then the copy retrieved from the map is used.
     *
     * @param copy    destination type to place the copied attributes in.
     * @param context a <code>CopyContext</code> object representing the current
     *                copy operation.
     */
    protected void deepCopyAttributes(ClassTypeValidationError copy, CopyContext context)
    {
        super.deepCopyAttributes(copy, context);

        // The array is deep-copied through the engine rather than by sharing the reference.
        // Changing the copy's array therefore does not alter this object's array.
        copy._attributeValidationErrors = Engine.instance._attributeValidationErrors.deepCopy(_attributeValidationErrors, context);
    }

    /**
     * Delta between this object and another object.
     *
     * @param o       the object to delta this one against.
     * @param context <code>DeltaContext</code> must not be <code>null</code>. Used to
     *                keep track of common attributes, allowing self-referential delta results.
     * @return the delta between this object and the specified object, or <code>null</code>
     *         if no difference was found.
     */
    @Override
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // Visits are keyed by the ordered pair of this object and o. Comparing the same two
        // objects again returns the recorded delta, which also stops cycles.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        }
        else
        {
            // The pair is marked before the attributes are compared, so a self-referential path
            // back to this pair reads the context instead of recursing.
            context.setVisited(identityPair);

            // A null right-hand side is reported only as a null-flag change, from false on the
            // left to true on the right. No attributes are compared in that case.
            if (o == null)
            {
                delta = new ClassTypeDelta();

                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            else if (!typeId().equals(o.typeId()))
            {
                delta = new ClassTypeDelta();

                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(this.typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                List<AttributeDelta> attributeDeltaList = deltaAttributes((ClassTypeValidationError) o, context);

                // A null list means no attribute differed, so the method returns null when the
                // types match and all attributes are equal.
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());

                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // Only non-null deltas are stored. A pair found equal stays marked as visited without
            // details, so a later lookup of that pair yields null.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    /**
     * Delta between the attributes of this class and the attributes of the specified object.
     *
     * @param that    the object to delta this one against.
     * @param context <code>DeltaContext</code> must not be <code>null</code>. Used to
     *                keep track of common attributes, allowing self-referential delta results.
     * @return the delta between this object and the specified object.
     */
    protected List<AttributeDelta> deltaAttributes(ClassTypeValidationError that, DeltaContext context)
    {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // A class policy registered under this type id limits which attributes take part and which
        // algorithm each one uses. Without a policy, every attribute is compared with the default
        // algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy("common_validation_ClassTypeValidationError");
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, Engine.instance._attributeValidationErrors.delta(_attributeValidationErrors, that._attributeValidationErrors, context));
        }
        else
        {
            // When a policy is present, attributes it does not list are left out of the delta
            // entirely, even if their values differ.
            if (classPolicy.containsAttribute(Attributes.attributeValidationErrors))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.attributeValidationErrors);
                deltas = AttributeEngine.add(deltas, Engine.instance._attributeValidationErrors.delta(_attributeValidationErrors, that._attributeValidationErrors, algorithm, context));
            }
        }
        return deltas;
    }
}
