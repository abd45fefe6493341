/*
 * Describes how one named attribute differs between two model objects. It holds the attribute's
 * name and a TypeDelta for that attribute's value, and it is itself a model object that can be
 * compared, copied, validated and diffed. Each of these operations passes every field to the
 * attribute engines of the singleton Engine, and the class code only fixes the order of the fields
 * and the visited bookkeeping. Validation and diffing record each object or object pair in the
 * supplied context before descending, so shared or cyclic graphs are processed once. A
 * ClassDeltaPolicy registered under TYPE_ID can restrict which attributes are diffed and choose
 * their algorithms.
 */
package selveria.cfmu.common.iem.delta;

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
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationContext;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class AttributeDelta implements ModelClass
{
    private static final long serialVersionUID = 1L;
    /**
     * Returned by typeId, compared with the other object's typeId in delta to detect a type
     * mismatch, and used as the key for this class's ClassDeltaPolicy in deltaAttributes.
     */
    public static final String TYPE_ID = "common_delta_AttributeDelta";
    private String _attributeName;
    private TypeDelta _typeDelta;

    @Override
    public String typeId()
    {
        return TYPE_ID;
    }

    @Override
    public Object deltaId()
    {
        return this;
    }

    /**
     * Ignores invokerClass: every caller gets TYPE_ID.
     */
    public String typeId(Class<?> invokerClass)
    {
        return typeId();
    }

    public void setAttributeName(String _attributeName)
    {
        this._attributeName = _attributeName;
    }

    public String getAttributeName()
    {
        return this._attributeName;
    }

    public void setTypeDelta(TypeDelta _typeDelta)
    {
        this._typeDelta = _typeDelta;
    }

    public TypeDelta getTypeDelta()
    {
        return this._typeDelta;
    }

    @Override
    public int hashCode()
    {
        // Every instance hashes to 0, which keeps hashCode consistent with the field-by-field
        // equals whatever the field values are.
        @SuppressWarnings("hiding")
        int code = 0;
        return code;
    }

    @Override
    public final boolean equals(Object o)
    {
        // Only ComplexModelObject arguments are compared, through deepEquals with a fresh IEM
        // EqualsContext; anything else, including null, gives false.
        if ((o instanceof ComplexModelObject))
            return deepEquals((ComplexModelObject) o, new EqualsContext(ExchangeModelType.IEM));

        return false;
    }

    /**
     * Version assumed by the validate overloads that take no version argument.
     */
    private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[] { 24, 0, 0 });

    @Override
    public final ClassTypeValidationError validate(String role)
    {
        return validate(role, CURRENT_VERSION);
    }

    @Override
    public final ClassTypeValidationError validate(String role, NMVersion version)
    {
        // Builds a context from the IEM model type, the DEFAULT validation context and the given
        // role, then validates against the given version.
        return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
    }

    @Override
    public ClassTypeValidationError validate(ValidateContext context)
    {
        return validate(context, CURRENT_VERSION);
    }

    @Override
    public final ClassTypeDelta delta(ModelObject o)
    {
        return delta(o, new DeltaContext(ExchangeModelType.IEM));
    }

    @Override
    public AttributeDelta copy()
    {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        // The same reference is equal at once; otherwise the other object must be an
        // AttributeDelta and both fields must match.
        boolean equals = (this == o);
        if (!equals && (o instanceof AttributeDelta))
        {
            AttributeDelta that = (AttributeDelta) o;
            // Each field is compared by its own attribute engine, and && skips the typeDelta
            // comparison when the names already differ.
            equals = AttributeDelta.Engine.instance._attributeName.deepEquals(_attributeName, that._attributeName, context) && AttributeDelta.Engine.instance._typeDelta.deepEquals(_typeDelta, that._typeDelta, context);
        }
        return equals;
    }

    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // The context caches one result per object, so a repeat visit returns the stored error
        // without validating again.
        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError) context.getVisitedDetails(this);
        }
        else
        {
            // Marked visited before validateClass runs, so if validation reaches this same object
            // again through a cycle, the nested call takes the cached branch instead of recursing
            // forever.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // isSupportedBy returns true for every version, so error stays null here and the result
        // depends only on the attribute checks.
        if (!isSupportedBy(version))
        {
            error = new ClassTypeValidationError();
            error.setUnsupportedVersion(version.format(3));
        }

        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        // The two extra error sources are passed as null, so only the attribute errors and any
        // version error are combined under this type id.
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        // Starts from null and lets AttributeEngine.add accumulate each attribute's result in
        // turn, attributeName first, then typeDelta.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors, AttributeDelta.Engine.instance._attributeName.validate(_attributeName, context, version));
        errors = AttributeEngine.add(errors, AttributeDelta.Engine.instance._typeDelta.validate(_typeDelta, context, version));
        return errors;
    }

    @Override
    public AttributeDelta deepCopy(CopyContext context)
    {
        // A new instance receives copies of both fields; the same CopyContext is passed down to
        // each nested copy.
        AttributeDelta copy = new AttributeDelta();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(AttributeDelta copy, CopyContext context)
    {
        copy._attributeName = AttributeDelta.Engine.instance._attributeName.deepCopy(this._attributeName, context);
        copy._typeDelta = AttributeDelta.Engine.instance._typeDelta.deepCopy(this._typeDelta, context);
    }

    @Override
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // Results are cached per ordered pair of this and o, so the same comparison met twice, or
        // through a cycle, is computed once.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        }
        else
        {
            context.setVisited(identityPair);

            // Comparing against null records a nullDelta with left false and right true instead of
            // diffing fields.
            if (o == null)
            {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(false);
                nullDelta.setRight(true);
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
                List<AttributeDelta> attributeDeltaList = deltaAttributes((AttributeDelta) o, context);
                // A null list means no attribute differed, so delta stays null and identical
                // objects yield no delta.
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    @SuppressWarnings("hiding")
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Only non-null deltas are stored; for equal objects the pair stays visited with no
            // details.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(AttributeDelta that, DeltaContext context)
    {
        List<AttributeDelta> deltas = null;
        // A policy registered under TYPE_ID switches from diffing every attribute with its default
        // algorithm to diffing only the attributes the policy lists, each with the algorithm it
        // names.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(AttributeDelta.TYPE_ID);
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, AttributeDelta.Engine.instance._attributeName.delta(_attributeName, that._attributeName, context));
            deltas = AttributeEngine.add(deltas, AttributeDelta.Engine.instance._typeDelta.delta(_typeDelta, that._typeDelta, context));
        }
        else
        {
            // Example: a policy that lists only typeDelta skips this block, so two objects that
            // differ only in attributeName give a null list and no delta.
            if (classPolicy.containsAttribute(AttributeDelta.Attributes.attributeName))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(AttributeDelta.Attributes.attributeName);
                deltas = AttributeEngine.add(deltas, AttributeDelta.Engine.instance._attributeName.delta(_attributeName, that._attributeName, algorithm, context));
            }
            if (classPolicy.containsAttribute(AttributeDelta.Attributes.typeDelta))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(AttributeDelta.Attributes.typeDelta);
                deltas = AttributeEngine.add(deltas, AttributeDelta.Engine.instance._typeDelta.delta(_typeDelta, that._typeDelta, algorithm, context));
            }
        }
        return deltas;
    }

    @Override
    public boolean isSupportedBy(NMVersion version)
    {
        // Every version is supported, at the class level and for each attribute below.
        return true;
    }

    /**
     * Attribute keys that a ClassDeltaPolicy is queried with and that each AttributeEngine is
     * built for.
     */
    public static enum Attributes implements Versioned
    {
        attributeName,
        typeDelta;

        @Override
        public boolean isSupportedBy(NMVersion version)
        {
            return true;
        }
    }

    public static final class Engine extends ClassEngine
    {
        /**
         * Shared singleton whose attribute engines every instance method of AttributeDelta calls
         * into.
         */
        public static final Engine instance = new Engine(AttributeDelta.class, false, true);

        /**
         * Assigned in initialise, not in the constructor, so they are null until it has run.
         */
        public AttributeEngine<AttributeDelta.Attributes> _attributeName;
        public AttributeEngine<AttributeDelta.Attributes> _typeDelta;

        @Override
        protected void initialise()
        {
            super.initialise();
            // One set shared by both attribute engines.
            @SuppressWarnings("hiding")
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

            // attributeName is handled as an IEM string; both maps stay empty, so no contextual
            // engine or optionality override applies.
            TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, Boolean.valueOf(false), Boolean.valueOf(false), null, null);
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _attributeName = new AttributeEngine<Attributes>(Attributes.attributeName, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            // typeDelta is handled as a nested class type built around TypeDelta's engine.
            TypeEngine defaultEngine1 = new ClassTypeEngine(TypeDelta.Engine.instance);
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _typeDelta = new AttributeEngine<Attributes>(Attributes.typeDelta, false, defaultEngine1, contextualEngines1, contextualOptionality1, affectingContexts);
        }

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        public AttributeDelta create()
        {
            // Factory for an empty instance with both fields null.
            return new AttributeDelta();
        }
    }
}
