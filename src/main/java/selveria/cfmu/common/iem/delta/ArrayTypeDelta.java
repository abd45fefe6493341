/*
 * Describes the difference between two arrays as a collection delta plus an array of per-index
 * item deltas. It takes part in the same engine-driven equality, validation, copy and delta
 * operations as other model classes. Each operation first runs the CollectionTypeDelta behaviour
 * and then handles _itemDeltas through the attribute engine of the singleton Engine. Validation
 * and delta walks remember visited objects, or ordered object pairs, in the context, so a shared
 * or cyclic reference returns the stored result instead of being walked again.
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

/**
 ** Arrays are a pervasive object type that managing the Delta for them must
 ** cover all of the capabilities provided to the array (e.g. differences in
 ** size and/or type, requirement to replace the entire array with a Delta,
 ** etc. ).
 **/
@SuppressWarnings("rawtypes")
public final class ArrayTypeDelta extends CollectionTypeDelta
{
    private static final long serialVersionUID = 1L;

    /**
     * Also returned from typeId(Class) when the invoker is this class or its superclass.
     */
    public static final String  TYPE_ID = "common_delta_ArrayTypeDelta";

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

    @Override
	public String typeId(Class<?> invokerClass)
    {
        // Example: an invoker of ArrayTypeDelta.class or CollectionTypeDelta.class gets this
        // TYPE_ID; any other class is answered by the superclass.
        String invokerTypeId = (invokerClass == ArrayTypeDelta.class || invokerClass == ArrayTypeDelta.class.getSuperclass()) ? TYPE_ID : super.typeId(invokerClass);
        return invokerTypeId;
    }

    /**
     * Per-index item deltas, compared, validated, copied and diffed through
     * Engine.instance._itemDeltas.
     */
    private IndexedItemDelta[] _itemDeltas;

    public void setItemDeltas (IndexedItemDelta[] itemDeltasIn)
    {
        _itemDeltas = itemDeltasIn;
    }

    public IndexedItemDelta[] getItemDeltas ()
    {
        return _itemDeltas;
    }

    @Override
    public int hashCode()
    {
        // Uses only the inherited hash, so _itemDeltas does not contribute and objects differing
        // only in item deltas share a hash code.
        int  code   =  super.hashCode();

        return  code;
    }

    @Override
	public ArrayTypeDelta copy()
    {
        // Uses a fresh IEM copy context on each call.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    //--------------------------------------------------------------------------
    // Recursive
    //__________________________________________________________________________
    @Override
    public boolean deepEquals (ComplexModelObject other,
                               EqualsContext      context)
    {
        boolean  equals  =  this == other;
        // The && order means the item deltas are compared only when the inherited part is equal
        // and other is an ArrayTypeDelta.
        if (!equals && super.deepEquals(other, context) &&
            other instanceof ArrayTypeDelta) {
            ArrayTypeDelta that = (ArrayTypeDelta) other;
            equals = Engine.instance._itemDeltas.deepEquals(this._itemDeltas,
                that._itemDeltas, context);
        }
        return  equals;
    }

    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // Returns the stored result for an object already visited in this context; marking it
        // visited before validateClass stops a reference back to this object from being validated
        // again mid-walk.
        if(context.wasVisited(this))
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
    
    @Override
    protected ClassTypeValidationError validateClass (ValidateContext context, NMVersion version)
    {
        // Inherited attribute errors come first; this class's item-delta errors are then merged
        // into the same result under this type id.
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        error = ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
        return error;
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        List<AttributeValidationError> errors = null;
        // The list starts as null, and the array engine validates the whole item-delta array
        // against the given context and version.
        errors = AttributeEngine.add(errors, Engine.instance._itemDeltas.validate(this._itemDeltas, context, version));
        return errors;
    }

    @Override
    public ArrayTypeDelta deepCopy (CopyContext context)
    {
        ArrayTypeDelta copy = new ArrayTypeDelta();
        deepCopyAttributes(copy, context);
        return  copy;
    }

    protected void deepCopyAttributes (ArrayTypeDelta copy, CopyContext context)
    {
        // Superclass attributes are copied into the same new object before _itemDeltas.
        super.deepCopyAttributes(copy, context);
        copy._itemDeltas = Engine.instance._itemDeltas.deepCopy(this._itemDeltas, context);
    }
    
    @Override
    public ClassTypeDelta delta (ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // The key is the ordered pair of this and the other object, so the same comparison reached
        // again returns the recorded delta.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else
        {
            context.setVisited(identityPair);
            // A null other yields only a null delta, with left FALSE and right TRUE.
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
                List<AttributeDelta> attributeDeltaList = deltaAttributes((ArrayTypeDelta)o, context);
                // With no attribute differences the result stays null, and nothing is recorded
                // below.
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes (ArrayTypeDelta that, DeltaContext context)
    {
        // Inherited attribute deltas are gathered first, and the item delta is appended to that
        // list.
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // The policy is looked up under this class's type id. Without one, the item deltas are
        // compared with the default algorithm; with one, they are compared only if it lists
        // itemDeltas, using the algorithm it names.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(typeId());
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, Engine.instance._itemDeltas.delta(this._itemDeltas, that._itemDeltas, context));
        }
        else
        {
            if (classPolicy.containsAttribute(Attributes.itemDeltas))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.itemDeltas);
                deltas = AttributeEngine.add(deltas, Engine.instance._itemDeltas.delta(this._itemDeltas, that._itemDeltas, algorithm, context));
            }
        }
        return deltas;
    }

    /**
     * Attribute keys for delta policies; only itemDeltas is used by the code in this class, and
     * every version supports all three.
     */
    public enum Attributes implements Versioned
    {
        nullDelta, 
        sizeDelta, 
        itemDeltas;
        
        @Override
        public boolean isSupportedBy (NMVersion version)
        {
            return true;
        }
    }

    @Override
    public boolean isSupportedBy (NMVersion version)
    {
        return true;
    }

    //--------------------------------------------------------------------------
    // Engine
    //__________________________________________________________________________
    public final static class Engine extends CollectionTypeDelta.Engine
    {
        /**
         * Shared engine for a non-abstract, final ArrayTypeDelta, built on the CollectionTypeDelta
         * engine.
         */
        public final static ArrayTypeDelta.Engine instance  =  new ArrayTypeDelta.Engine(ArrayTypeDelta.class, false, true);

        /**
         * Assigned only in initialise, after super.initialise() has set up the inherited engines.
         */
        public AttributeEngine<Attributes>  _itemDeltas;

        protected Engine (Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise()
        {
            super.initialise();
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

        {
            // The default engine treats the attribute as an array whose elements go through a
            // class engine over IndexedItemDelta's engine.
            TypeEngine defaultEngine = new ArrayTypeEngine(null, null, false, false, 
            false, false, new ClassTypeEngine(IndexedItemDelta.Engine.instance));

            // The contextual engine and optionality maps are left empty, as is affectingContexts.
            Map<ValidationContext,TypeEngine> contextualEngines = new HashMap<ValidationContext,TypeEngine>();
            Map<ValidationContext,AttributePresence> contextualOptionality = new HashMap<ValidationContext,AttributePresence>();

            _itemDeltas = new AttributeEngine<Attributes>(Attributes.itemDeltas, false,
                defaultEngine, contextualEngines, contextualOptionality,
                affectingContexts);
        }


        }

        @Override
        public ArrayTypeDelta create()
        {
            // Returns an ArrayTypeDelta with no item deltas set.
            return new ArrayTypeDelta();
        }
    }
}
