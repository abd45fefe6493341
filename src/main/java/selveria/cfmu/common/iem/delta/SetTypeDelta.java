/*
 * Represents the difference between two sets as the state carried by CollectionTypeDelta plus an
 * array of per-item SetItemDelta entries. It supplies deep equality, validation, deep copy and
 * diffing for that combination. Each operation first runs the superclass's version and then
 * handles the itemDeltas array through the nested Engine's attribute engine, so inherited state is
 * covered before this class's own field. Validation and diffing use the visited-object and
 * visited-pair bookkeeping of the context passed in, recording results so shared or cyclic
 * references are processed once.
 */
package selveria.cfmu.common.iem.delta;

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
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class SetTypeDelta<ITEM> extends CollectionTypeDelta
{
    private static final long serialVersionUID = 1L;
    
    public static final String TYPE_ID = "common_delta_SetTypeDelta";

    
    /**
     * Each element is diffed, copied and validated through a class engine for SetItemDelta wrapped
     * in an array engine.
     */
    private SetItemDelta<ITEM>[] _itemDeltas;


    /**
     * Returns the type identifier for this class
     *
     * @return <code>common_delta_SetTypeDelta</code>.
     */
    public String typeId()
    {
        return SetTypeDelta.TYPE_ID;
    }

    public Object deltaId()
    {
        return this;
    }

    public String typeId(Class<?> invokerClass)
    {
        // This class and its direct superclass resolve to this type id; others defer to the superclass
        return (invokerClass == SetTypeDelta.class || invokerClass == SetTypeDelta.class.getSuperclass())
               ? TYPE_ID
               : super.typeId(invokerClass);
    }


    public void setItemDeltas(SetItemDelta<ITEM>[] _itemDeltas)
    {
        this._itemDeltas = _itemDeltas;
    }

    public SetItemDelta<ITEM>[] getItemDeltas()
    {
        return _itemDeltas;
    }

    /**
     * Only the superclass's hash is used, so itemDeltas does not affect the code.
     */
    public int hashCode()
    {
        int code = super.hashCode();
        return code;
    }

  /**
   * Starts a fresh IEM copy context for a top-level copy.
   */
  public SetTypeDelta<ITEM> copy()
  {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }

    /**
     * Identity gives true at once; otherwise the inherited state must be deep-equal first, then
     * the argument must be a SetTypeDelta whose itemDeltas match as arrays. A superclass match
     * against an object of another type still yields false.
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        boolean equals = this == o;

        if (!equals)
        {
            if (super.deepEquals(o, context))
            {
                if (o instanceof SetTypeDelta)
                {
                    SetTypeDelta that = (SetTypeDelta)o;
                    equals = Engine.instance._itemDeltas.deepEquals(_itemDeltas, that._itemDeltas, context);
                }
            }
        }

        return equals;
    }

    /**
     * Marks this object visited before validating, so a cycle back here returns the details
     * recorded so far rather than recursing; the final result, null included, is stored for later
     * visits.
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
     * Starts from the superclass's error for inherited attributes and merges this class's
     * attribute errors into it under this class's type id.
     */
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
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

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        List<AttributeValidationError> errors = null;

        errors = AttributeEngine.add(errors, Engine.instance._itemDeltas.validate(_itemDeltas, context, version));

        return errors;
    }

    public SetTypeDelta<ITEM> deepCopy(CopyContext context)
    {
        SetTypeDelta<ITEM> copy = new SetTypeDelta<ITEM>();
        deepCopyAttributes(copy, context);
        return copy;
    }

    /**
     * Copies inherited attributes first, then deep-copies the array through the array engine with
     * the same context.
     */
    protected void deepCopyAttributes(SetTypeDelta copy, CopyContext context)
    {
        super.deepCopyAttributes(copy, context);

        copy._itemDeltas = Engine.instance._itemDeltas.deepCopy(_itemDeltas, context);
    }

    /**
     * Returns null when no difference is found. A null argument yields a null-state delta with
     * left FALSE and right TRUE, a different type id yields a type-id delta, and a matching type
     * yields attribute deltas only if deltaAttributes returns a list.
     */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;

        // Visiting is keyed on the pair, so the same object compared against different partners is
        // diffed separately.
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
                SetTypeDelta that = (SetTypeDelta)o;

                List<AttributeDelta> attributeDeltaList = deltaAttributes(that, context);
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());

                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Only a found difference is recorded; an equal pair stays visited without details.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        
        return delta;
    }

    /**
     * The list begins with the superclass's attribute differences, and the itemDeltas difference
     * is appended after them. With no policy under this class's TYPE_ID the array is always
     * diffed; with one, it is diffed only if the policy names itemDeltas, using the algorithm the
     * policy assigns.
     */
    protected List<AttributeDelta> deltaAttributes(SetTypeDelta that, DeltaContext context)
    {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        ClassDeltaPolicy classPolicy =
              (ClassDeltaPolicy)context.getPolicy(SetTypeDelta.TYPE_ID);
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, Engine.instance._itemDeltas.delta(_itemDeltas, that._itemDeltas, context));

        }
        else
        {
            if (classPolicy.containsAttribute(Attributes.itemDeltas))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.itemDeltas);
                deltas = AttributeEngine.add(deltas, Engine.instance._itemDeltas.delta(_itemDeltas, that._itemDeltas, algorithm, context));
            }
        }

        return deltas;
    }

    /**
     * Lists nullDelta and sizeDelta alongside itemDeltas, yet only itemDeltas is handled by the
     * methods in this class; all three are supported in any version.
     */
    public static enum Attributes implements Versioned
    {
        nullDelta, sizeDelta, itemDeltas;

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
     * Extends the collection engine, so inherited attribute engines are set up by super.initialise
     * before the item-delta engine is added.
     */
    public static final class Engine extends CollectionTypeDelta.Engine
    {
        public static final Engine instance = new Engine(SetTypeDelta.class, false, true);

        public AttributeEngine<Attributes> _itemDeltas;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        protected void initialise()
        {
            super.initialise();

            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            TypeEngine defaultEngine;
            Map<ValidationContext, TypeEngine> contextualEngines;
            Map<ValidationContext, AttributePresence> contextualOptionality;

            // Uses the SetItemDelta class engine as the element engine of an array engine, so each
            // array entry is handled as a SetItemDelta.
            defaultEngine = new ArrayTypeEngine(null,
                                                null,
                                                Boolean.FALSE,
                                                Boolean.FALSE,
                                                Boolean.FALSE,
                                                Boolean.FALSE,
                                                new ClassTypeEngine(SetItemDelta.Engine.instance));
            // Fresh empty contextual maps mean no per-context engine or optionality override for
            // itemDeltas.
            contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            _itemDeltas =
            new AttributeEngine<Attributes>(Attributes.itemDeltas, false, defaultEngine,
                                        contextualEngines, contextualOptionality, affectingContexts);
        }

        /**
         * Returns an empty raw-typed instance for the engine to populate.
         */
        public SetTypeDelta create()
        {
            return new SetTypeDelta();
        }
    }
}
