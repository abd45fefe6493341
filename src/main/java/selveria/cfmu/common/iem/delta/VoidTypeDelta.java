package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.List;
import java.util.Map;

/**
 * VoidTypeDelta is a class that represents a delta of a void type.
 * 
 */
public final class VoidTypeDelta extends PrimitiveTypeDelta
{
	/**
	 * Serial form version; raise it whenever the serialized fields change, or older streams will
	 * deserialize into the wrong shape.
	 */
	private static final long serialVersionUID = 1 ;

    /**
     * The type ID under which instances of this class are distinguished.
     */
    public static final String TYPE_ID = "common_delta_VoidTypeDelta";

    public String typeId()
    {
        return TYPE_ID;
    }

    /**
     * A delta has no identity key of its own, so the instance itself serves as its id.
     */
    public Object deltaId()
    {
        return this;
    }

    public String typeId(Class<?> invokerClass)
    {
        // This class and its direct superclass resolve to this type ID; any other invoker is
        // handed up the chain.
        if (invokerClass == VoidTypeDelta.class || invokerClass == VoidTypeDelta.class.getSuperclass())
        {
            return TYPE_ID;
        }

        return super.typeId(invokerClass);
    }

    /**
     * Overridden Object.hashCode()
     * <p/>
     * 
     * @return the hashCode of the supertype.
     */
    public int hashCode()
    {
        // There are no attributes of its own, so the supertype hash is the whole hash.
        int hash = super.hashCode();


        return hash;
    }

    public VoidTypeDelta copy()
    {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Deep comparison with another object.
     * <p/>
     * 
     * @return true if {@code o} is this object, or if it is a {@link VoidTypeDelta} equal to this
     *         one in its supertype part, otherwise false.
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        // Identity short-circuits; otherwise the supertype part must match and the other object
        // must also be a VoidTypeDelta.
        boolean equals = (this == o);

        if (!equals && super.deepEquals(o, context))
        {
            if (o instanceof VoidTypeDelta)
            {
                equals = true;
            }
        }

        return equals;
    }

    /**
     * This method validates the VoidTypeDelta.
     * 
     * @param context for validation
     * @param version to check the NMVersion compliancy against
     * @return a {@code ValidationError} describing the errors in the delta
     */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // Caching the result per object stops cycles from recursing and returns the same error on
        // a repeat visit.
        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError) context.<ClassTypeValidationError> getVisitedDetails(this);
        }
        else
        {
            // Marked visited before validating so a cycle back to this object stops instead of
            // recursing.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        // test supertype(s)
        ClassTypeValidationError error = super.validateClass(context, version);

        // test attributes
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context,
                version);

        // This type contributes no element-level or extra validation errors.
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr,
                validationErrorsStr);
    }

    /**
     * Validates the attributes of this class, which has none.
     * 
     * @param context to identify if this object has already been visited
     * @param version to check the NMVersion compliancy of the attributes
     * @return always null
     */
    private static List<AttributeValidationError> validateAttributes(
            ValidateContext context, NMVersion version)
    {
        List<AttributeValidationError> errors = null;

        return errors;
    }

    /**
     * Creates a deep copy of this object.
     * <p>
     * No null will be returned by this method.
     * 
     * @return a non-null deep copy of this object.
     */
    public VoidTypeDelta deepCopy(CopyContext context)
    {
        VoidTypeDelta copy = new VoidTypeDelta();

        deepCopyAttributes(copy, context);

        return copy;
    }

    protected void deepCopyAttributes(VoidTypeDelta copy, CopyContext context)
    {
        super.deepCopyAttributes(copy, context);
    }

    /**
     * Gets the diff with the given object
     * 
     * @param o
     *            : the object to delta with
     */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // The visited key is the pair of both operands, so one object compared against different
        // partners is tracked separately.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta) context.<ClassTypeDelta> getVisitedDetails(identityPair);
        }
        else
        {
            // Marked before computing so a cycle returning to the same pair finds it visited.
            context.setVisited(identityPair);

            // A null partner gives a delta whose null flag goes from false to true.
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
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                List<AttributeDelta> attributeDeltaList = deltaAttributes((VoidTypeDelta) o, context);

                // Any difference can only come from the supertype part; null means the two objects
                // are equal and the method returns null.
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());

                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Only a non-null delta is cached; an equal pair stays visited without details.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }

        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(VoidTypeDelta that, DeltaContext context)
    {
        // This type adds no attributes, so the supertype result is the full result.
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        return deltas;
    }

    /**
     * {@link VoidTypeDelta} attribute identifiers.
     */
    public enum Attributes implements Versioned
    {
        nullDelta;

        /**
         * {@inheritDoc}
         */
        public boolean isSupportedBy(NMVersion version)
        {
            return true;
        }
    }


    /**
     * {@inheritDoc}
     */
    public boolean isSupportedBy(NMVersion version)
    {
        return true;
    }

    public final static class Engine extends PrimitiveTypeDelta.Engine
    {
        public static final VoidTypeDelta.Engine instance = new VoidTypeDelta.Engine(
                VoidTypeDelta.class, false, true);

        /**
         * Creates an engine for the type specified by {@code type}.
         * 
         * @param type the class of the type.
         * @param isAbstract whether the type is abstract.
         * @param isFinal whether the type is final.
         */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        protected void initialise()
        {
            super.initialise();
        }

        public VoidTypeDelta create()
        {
            return new VoidTypeDelta();
        }
    }
}
