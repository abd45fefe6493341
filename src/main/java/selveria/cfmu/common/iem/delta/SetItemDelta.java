/*
 * Holds one entry of a set difference: the item itself, a boolean delta for its presence, and a
 * nested delta for the item's contents. It gives that entry the model's common operations of deep
 * equality, validation, deep copy and structural diffing. Each operation walks the three fields in
 * the same order through the per-attribute engines that the nested Engine singleton builds in
 * initialise, so the class never inspects the field types itself. Validation and diffing record
 * each visited object or object pair in the context passed down, so a graph that reaches the same
 * node twice reuses the recorded result. The convenience overloads each create a fresh IEM context
 * and delegate to the context-taking forms.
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
import selveria.cfmu.common.em.engine.DynamicTypeEngine;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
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

public final class SetItemDelta<ITEM> implements ModelClass
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The identifier returned by typeId and compared in delta to decide whether two objects can be
     * diffed attribute by attribute; it is also the key under which a DeltaContext may hold a
     * per-class policy.
     */
    public static final String TYPE_ID = "common_delta_SetItemDelta";

    
    /**
     * Typed by the generic ITEM, so its engine is a dynamic one rather than a class engine bound
     * to a known type.
     */
    private ITEM _item;
    private BooleanTypeDelta _presenceDelta;
    private TypeDelta _itemDelta;


    /**
     * Returns the type identifier for this class
     *
     * @return <code>common_delta_SetItemDelta</code>.
     */
    public String typeId()
    {
        return SetItemDelta.TYPE_ID;
    }

    /**
     * The id is the instance itself rather than a value derived from its fields, so two distinct
     * instances have different ids even when deepEquals holds.
     */
    public Object deltaId()
    {
        return this;
    }

    /**
     * The invoking class is ignored: this final class has one identifier whoever asks.
     */
    public String typeId(Class<?> invokerClass)
    {
        return typeId();
    }


    public void setItem(ITEM _item)
    {
        this._item = _item;
    }

    public ITEM getItem()
    {
        return _item;
    }
    public void setPresenceDelta(BooleanTypeDelta _presenceDelta)
    {
        this._presenceDelta = _presenceDelta;
    }

    public BooleanTypeDelta getPresenceDelta()
    {
        return _presenceDelta;
    }
    public void setItemDelta(TypeDelta _itemDelta)
    {
        this._itemDelta = _itemDelta;
    }

    public TypeDelta getItemDelta()
    {
        return _itemDelta;
    }

    /**
     * Returns 0 for every instance, which keeps the hashCode contract with the content-based
     * equals below because equal objects always share the same code; hash-based collections will
     * put all instances in one bucket.
     */
    public int hashCode()
    {
        int code = 0;
        return code;
    }

    /**
     * Equality is structural: a ComplexModelObject argument goes to deepEquals under a fresh IEM
     * context, and anything else, null included, is unequal.
     */
    public final boolean equals(Object o)
    {
        if (o instanceof ComplexModelObject)
        {
        return deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM));
        }
        else
        {
            return false;
        }
    }

    /**
     * Version assumed by the overloads that take no version, built from the numeric components 24,
     * 0, 0.
     */
    private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});
    public final ClassTypeValidationError validate(String role)
    {
        return validate(role, CURRENT_VERSION);
    }

    public final ClassTypeValidationError validate(String role, NMVersion version)
    {
        // Wraps the role in a new IEM ValidateContext with the default validation context, so each
        // top-level call gets its own context.
        return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
    }

    public ClassTypeValidationError validate(ValidateContext context)
    {
        return validate(context, CURRENT_VERSION);
    }

    public final ClassTypeDelta delta(ModelObject o)
    {
        return delta(o, new DeltaContext(ExchangeModelType.IEM));
    }

    public SetItemDelta<ITEM> copy()
    {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Identity short-circuits to true; otherwise the argument must also be a SetItemDelta and
     * item, presenceDelta and itemDelta must each match under its attribute engine, with &&
     * stopping at the first mismatch.
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        boolean equals = this == o;

        if (!equals)
        {
            if (o instanceof SetItemDelta)
            {
                SetItemDelta that = (SetItemDelta)o;
                equals = Engine.instance._item.deepEquals(_item, that._item, context) &&
                         Engine.instance._presenceDelta.deepEquals(_presenceDelta, that._presenceDelta, context) &&
                         Engine.instance._itemDelta.deepEquals(_itemDelta, that._itemDelta, context);
            }
        }

        return equals;
    }

    /**
     * Marking this object visited before validating its attributes means a cycle leading back here
     * returns whatever details are recorded at that moment instead of recursing without end; once
     * done, the result, null included, is stored so later visits reuse it.
     */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;

        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }

        else
        {
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        
        return error;
    }

    /**
     * isSupportedBy always returns true in this class, so the unsupported-version error is never
     * created here and the result depends only on attribute errors. The two null arguments mean
     * the class adds no element-level or keyed errors of its own.
     */
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        if (!isSupportedBy(version))
        {
            error = new ClassTypeValidationError();
            error.setUnsupportedVersion(version.format(3));
        }

        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        return ClassTypeEngine.add(typeId(),
                                   error,
                                   attributeValidationErrorList,
                                   emElementErrorsStr,
                                   validationErrorsStr);
    }

    /**
     * Errors start as null and are accumulated through AttributeEngine.add in the fixed order
     * item, presenceDelta, itemDelta.
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        List<AttributeValidationError> errors = null;

        errors = AttributeEngine.add(errors, Engine.instance._item.validate(_item, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._presenceDelta.validate(_presenceDelta, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._itemDelta.validate(_itemDelta, context, version));

        return errors;
    }

    /**
     * Builds an empty instance and fills it field by field, so copying goes through the same
     * attribute engines as equality and validation, with one context passed to every nested copy.
     */
    public SetItemDelta<ITEM> deepCopy(CopyContext context)
    {
        SetItemDelta<ITEM> copy = new SetItemDelta<ITEM>();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(SetItemDelta copy, CopyContext context)
    {
        copy._item = Engine.instance._item.deepCopy(_item, context);
        copy._presenceDelta = Engine.instance._presenceDelta.deepCopy(_presenceDelta, context);
        copy._itemDelta = Engine.instance._itemDelta.deepCopy(_itemDelta, context);
    }

    /**
     * Returns null when the two objects show no difference. A null argument gives a null-state
     * delta, a different type id gives a type-id delta, and a matching type gives a delta listing
     * attribute differences only when deltaAttributes reports some.
     */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;

        // The pair, not either object alone, is the visit key, so diffing this object against two
        // different partners is tracked separately.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }

        else
        {
            context.setVisited(identityPair);
            if(o == null)
            {
                delta = new ClassTypeDelta();

                // Left is this object, which is not null, and right is the null argument, hence
                // FALSE then TRUE.
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            else if(!typeId().equals(o.typeId()))
            {
                delta = new ClassTypeDelta();

                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                SetItemDelta that = (SetItemDelta)o;

                List<AttributeDelta> attributeDeltaList = deltaAttributes(that, context);
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());

                    // Copies the list into an array of the same size; for example, two changed
                    // attributes give a two-element array in the order item, presenceDelta,
                    // itemDelta.
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Only a found difference is stored as the pair's details; an equal pair stays marked
            // visited with nothing recorded.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        
        return delta;
    }

    /**
     * With no policy registered under TYPE_ID, every attribute is diffed with its engine's default
     * algorithm. With a policy, only the attributes it names are diffed, each with the algorithm
     * it assigns, so an attribute the policy omits never appears in the result.
     */
    protected List<AttributeDelta> deltaAttributes(SetItemDelta that, DeltaContext context)
    {
        List<AttributeDelta> deltas = null;

        ClassDeltaPolicy classPolicy =
              (ClassDeltaPolicy)context.getPolicy(SetItemDelta.TYPE_ID);
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, Engine.instance._item.delta(_item, that._item, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._presenceDelta.delta(_presenceDelta, that._presenceDelta, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._itemDelta.delta(_itemDelta, that._itemDelta, context));

        }
        else
        {
            if (classPolicy.containsAttribute(Attributes.item))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.item);
                deltas = AttributeEngine.add(deltas, Engine.instance._item.delta(_item, that._item, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.presenceDelta))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.presenceDelta);
                deltas = AttributeEngine.add(deltas, Engine.instance._presenceDelta.delta(_presenceDelta, that._presenceDelta, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.itemDelta))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.itemDelta);
                deltas = AttributeEngine.add(deltas, Engine.instance._itemDelta.delta(_itemDelta, that._itemDelta, algorithm, context));
            }
        }

        return deltas;
    }

    /**
     * Names the three attributes for policies and attribute engines; each is supported in any
     * version.
     */
    public static enum Attributes implements Versioned
    {
        item, presenceDelta, itemDelta;

        public boolean isSupportedBy(NMVersion version)
        {
            return true;
        }
    }

    public boolean isSupportedBy(NMVersion version)
    {
        return true;
    }

    /**
     * Shared descriptor for the class, created once as a final, non-abstract type; its three
     * attribute engines are filled by initialise and used by the instance methods above.
     */
    public static final class Engine extends ClassEngine
    {
        public static final Engine instance = new Engine(SetItemDelta.class, false, true);

        public AttributeEngine<Attributes> _item;
        public AttributeEngine<Attributes> _presenceDelta;
        public AttributeEngine<Attributes> _itemDelta;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        protected void initialise()
        {
            super.initialise();

            // One set of affecting contexts is shared by all three attribute engines, while each
            // gets its own empty maps of contextual engines and optionality, so no per-context
            // override is set up here.
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

            TypeEngine defaultEngine;
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines;
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality;

            // ITEM is only known at run time, so the item uses a dynamic engine, whereas the two
            // delta fields use class engines bound to BooleanTypeDelta and TypeDelta.
            defaultEngine = new DynamicTypeEngine();
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _item =
            new AttributeEngine<Attributes>(Attributes.item, false, defaultEngine,
                                        contextualEngines, contextualOptionality, affectingContexts);
            defaultEngine = new ClassTypeEngine(BooleanTypeDelta.Engine.instance);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _presenceDelta =
            new AttributeEngine<Attributes>(Attributes.presenceDelta, false, defaultEngine,
                                        contextualEngines, contextualOptionality, affectingContexts);
            defaultEngine = new ClassTypeEngine(TypeDelta.Engine.instance);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _itemDelta =
            new AttributeEngine<Attributes>(Attributes.itemDelta, false, defaultEngine,
                                        contextualEngines, contextualOptionality, affectingContexts);
            }

        /**
         * Returns an empty raw-typed instance for the engine to populate.
         */
        public SetItemDelta create()
        {
            return new SetItemDelta();
        }
    }
}
