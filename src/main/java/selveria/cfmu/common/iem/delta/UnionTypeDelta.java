/*
 * UnionTypeDelta holds two attribute values, an EnumTypeDelta discriminant delta and a
 * ChoiceDelta, and implements deep equality, validation, deep copy and delta computation over
 * them. Each operation hands every attribute to its AttributeEngine, held by the shared
 * Engine.instance singleton. Each operation runs the supertype's part first, then the
 * discriminant, then the choice. Validation and delta computation record visited objects or object
 * pairs in their context, so a repeated visit reuses the recorded result instead of recursing. The
 * two attribute engines stay null until Engine.initialise has run.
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
 * Delta of a union type, made of a discriminant delta and a choice delta.
 */
public final class UnionTypeDelta extends ComplexEMElementTypeDelta {
	private static final long serialVersionUID = 1 ;

    /**
     * The type ID under which instances of this class are distinguished.
     */
    public static final String TYPE_ID = "common_delta_UnionTypeDelta";

    public String typeId()
    {
        return TYPE_ID;
    }

    public Object deltaId()
    {
        // The instance itself serves as the identity of this delta.
        return this;
    }

    public String typeId(Class<?> invokerClass)
    {
        // Answers TYPE_ID for this class and for its direct superclass, ComplexEMElementTypeDelta.
        // Any other invoker class is resolved by the superclass implementation.
        if (invokerClass == UnionTypeDelta.class
                || invokerClass == UnionTypeDelta.class.getSuperclass())
        {
            return TYPE_ID;
        }
        else
        {
            return super.typeId(invokerClass);
        }
    }

    /**
     * Null until set. A null value is passed as it is to the attribute engine in equality,
     * validation, copy and delta computation.
     */
    private EnumTypeDelta _discriminantDelta = null;

    public void setDiscriminantDelta(EnumTypeDelta _discriminantDelta)
    {
        this._discriminantDelta = _discriminantDelta;
    }

    public EnumTypeDelta getDiscriminantDelta()
    {
        return _discriminantDelta;
    }

    private ChoiceDelta _choiceDelta = null;

    public void setChoiceDelta(ChoiceDelta _choiceDelta)
    {
        this._choiceDelta = _choiceDelta;
    }

    public ChoiceDelta getChoiceDelta()
    {
        return _choiceDelta;
    }

    /**
     * Overridden Object.hashCode()
     * <p/>
     * 
     * @return the hashCode of the supertype.
     */
    public int hashCode()
    {
        // Neither attribute contributes to the hash, so two instances that differ only in their
        // discriminant or choice delta get the same hash code.
        int hash = super.hashCode();


        return hash;
    }

    public UnionTypeDelta copy()
    {
        // Each call starts a fresh copy context for the IEM exchange model, so no visited state is
        // carried between separate copy() calls.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Deep comparison with another object.
     * <p/>
     * 
     * @return true if {@code o} is this object, or if it is a {@link UnionTypeDelta} equal to this
     *         one in its supertype part and in each of its attributes, otherwise false.
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        boolean equals = (this == o);

        // The same instance returns true at once. Otherwise the supertype comparison must hold and
        // o must be a UnionTypeDelta before the attributes are compared.
        if (!equals && super.deepEquals(o, context))
        {
            if (o instanceof UnionTypeDelta)
            {
                UnionTypeDelta that = (UnionTypeDelta) o;

                equals = true; // and now to test all the attributes...
                // Each attribute comparison is delegated to its engine and short-circuits. A false
                // discriminant result skips the choice comparison.
                equals = equals && UnionTypeDelta.Engine.instance._discriminantDelta.deepEquals(
                        this._discriminantDelta, that._discriminantDelta, context);
                equals = equals && UnionTypeDelta.Engine.instance._choiceDelta.deepEquals(
                        this._choiceDelta, that._choiceDelta, context);
            }
        }

        return equals;
    }

    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // A repeated visit returns whatever details were stored for this object rather than
        // validating again.
        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError) context.<ClassTypeValidationError> getVisitedDetails(this);
        }
        else
        {
            // The object is marked visited before validateClass runs, so a reference cycle that
            // leads back here during its own validation takes the visited branch instead of
            // recursing endlessly.
            context.setVisited(this);
            error = validateClass(context, version);
            // The result is stored even when it is null, so a later visit sees the same outcome.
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

        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        // Merges the supertype error and the attribute errors under this class's type ID. Neither
        // element-level nor named validation errors are supplied; both are passed as null.
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr,
                validationErrorsStr);
    }

    /**
     * Validates the attributes of this object.
     * 
     * @param context to identify if this object has already been visited
     * @param version to check the NMVersion compliancy of the attributes
     * @return the attribute validation errors
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context,
            NMVersion version)
    {
        // The list starts null. Each AttributeEngine.add receives the running list and returns the
        // one to keep, discriminant first, then choice.
        List<AttributeValidationError> errors = null;

        errors = AttributeEngine.add(errors, UnionTypeDelta.Engine.instance._discriminantDelta
                .validate(this._discriminantDelta, context, version));
        errors = AttributeEngine.add(errors, UnionTypeDelta.Engine.instance._choiceDelta.validate(
                this._choiceDelta, context, version));

        return errors;
    }

    /**
     * Creates a deep copy of this object.
     * <p>
     * No null will be returned by this method.
     * 
     * @return a non-null deep copy of this object.
     */
    public UnionTypeDelta deepCopy(CopyContext context)
    {
        UnionTypeDelta copy = new UnionTypeDelta();

        // The supertype's attributes are copied before this class's two attributes, sharing one
        // context.
        deepCopyAttributes(copy, context);

        return copy;
    }

    protected void deepCopyAttributes(UnionTypeDelta copy, CopyContext context)
    {
        super.deepCopyAttributes(copy, context);

        // Each attribute is copied through its engine with the same context, so objects reached
        // from both attributes are handled under one copy state.
        copy._discriminantDelta = UnionTypeDelta.Engine.instance._discriminantDelta.deepCopy(
                this._discriminantDelta, context);
        copy._choiceDelta = UnionTypeDelta.Engine.instance._choiceDelta.deepCopy(this._choiceDelta,
                context);
    }

    /**
     * @param o the object to delta with.
     */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // The visited key is the pair (this, o), so each comparison of the same two objects is
        // computed once within a context.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta) context.<ClassTypeDelta> getVisitedDetails(identityPair);
        }
        else
        {
            // The pair is marked visited before any recursion, so a cycle back to the same pair
            // stops here.
            context.setVisited(identityPair);

            // Comparing against null yields a delta holding only a null-change flag: left FALSE,
            // since this side exists, and right TRUE.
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
                List<AttributeDelta> attributeDeltaList = deltaAttributes((UnionTypeDelta) o, context);

                // A null list means no attribute differed. The delta then stays null, and equal
                // objects yield a null result.
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());

                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Only non-null deltas are stored. An equal pair is marked visited without stored
            // details.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }

        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(UnionTypeDelta that, DeltaContext context)
    {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        // The policy is looked up under TYPE_ID. With no policy, both attributes are compared with
        // the default algorithm. With a policy, only the attributes it names are compared, each
        // with its own algorithm. For example, a policy naming only choiceDelta ignores any
        // discriminant difference.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);

        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, UnionTypeDelta.Engine.instance._discriminantDelta
                    .delta(this._discriminantDelta, that._discriminantDelta, context));
            deltas = AttributeEngine.add(deltas, UnionTypeDelta.Engine.instance._choiceDelta.delta(
                    this._choiceDelta, that._choiceDelta, context));
        }
        else
        {
            if (classPolicy.containsAttribute(Attributes.discriminantDelta))
            {
                TypeDeltaAlgorithm algorithm = classPolicy
                        .getTypeDeltaAlgorithm(Attributes.discriminantDelta);

                deltas = AttributeEngine.add(deltas, UnionTypeDelta.Engine.instance._discriminantDelta
                        .delta(this._discriminantDelta, that._discriminantDelta, algorithm, context));
            }

            if (classPolicy.containsAttribute(Attributes.choiceDelta))
            {
                TypeDeltaAlgorithm algorithm = classPolicy
                        .getTypeDeltaAlgorithm(Attributes.choiceDelta);

                deltas = AttributeEngine.add(deltas, UnionTypeDelta.Engine.instance._choiceDelta.delta(
                        this._choiceDelta, that._choiceDelta, algorithm, context));
            }
        }

        return deltas;
    }

    /**
     * {@link UnionTypeDelta} attribute identifiers.
     */
    public enum Attributes implements Versioned
    {
        /**
         * Of these constants, only discriminantDelta and choiceDelta are used as policy keys and
         * attribute identifiers in this class.
         */
        nullDelta,

        typeIdDelta,

        typeId,

        discriminantDelta,

        choiceDelta;

        /**
         * {@inheritDoc}
         */
        public boolean isSupportedBy(NMVersion version)
        {
            // Every constant reports support for every NMVersion.
            return true;
        }
    }


    /**
     * {@inheritDoc}
     */
    public boolean isSupportedBy(NMVersion version)
    {
        // The class as a whole reports support for every NMVersion.
        return true;
    }

    public static final class Engine extends ComplexEMElementTypeDelta.Engine
    {
        /**
         * The single engine is created as not abstract and final, matching the class declaration.
         */
        public static final UnionTypeDelta.Engine instance = new UnionTypeDelta.Engine(UnionTypeDelta.class,
                false, true);

        public AttributeEngine<UnionTypeDelta.Attributes> _discriminantDelta;

        public AttributeEngine<UnionTypeDelta.Attributes> _choiceDelta;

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
    
            // This set of affecting contexts is shared by both attribute engines. The contextual
            // engine and optionality maps are created separately for each attribute.
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
    
            TypeEngine defaultEngine = new ClassTypeEngine(EnumTypeDelta.Engine.instance);
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
    
            // The discriminant attribute's default type engine wraps EnumTypeDelta's engine. Its
            // contextual maps are left empty, so no context changes its engine or presence.
            this._discriminantDelta = new AttributeEngine<Attributes>(Attributes.discriminantDelta, false,
                    defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
    
            // Fresh maps are made here so that the choice attribute does not share the
            // discriminant's contextual maps. Its default type engine wraps ChoiceDelta's engine.
            defaultEngine = new ClassTypeEngine(ChoiceDelta.Engine.instance);
            contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
    
            this._choiceDelta = new AttributeEngine<Attributes>(Attributes.choiceDelta, false,
                    defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
        }

        /**
         * Returns an instance whose discriminant and choice deltas are both null.
         */
        public UnionTypeDelta create()
        {
            return new UnionTypeDelta();
        }
    }
}
