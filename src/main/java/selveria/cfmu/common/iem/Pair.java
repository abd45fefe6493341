/*
 * Holds two values of the same type parameter and connects them to the exchange-model engine so a
 * Pair can be compared, validated, copied and diffed. Each operation hands each element to the
 * matching attribute engine held by the singleton Engine, whose _first and _second fields are
 * assigned in initialise. Validation and delta walks record each visited object, or ordered object
 * pair, in the passed context, so a repeated or cyclic reference reuses the stored result instead
 * of walking again. The short overloads (equals, validate by role, delta, copy) build a fresh IEM
 * context and forward to the recursive forms.
 */
package selveria.cfmu.common.iem;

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
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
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

/**
 ** The Pair class holds exactly two objects of the same type.
 **/
@SuppressWarnings("rawtypes")
public final class Pair<T> implements  ModelClass
{
    private static final long serialVersionUID = 1L;

    /**
     * Returned by typeId(); delta compares it with the other object's typeId to choose between a
     * type-id delta and an attribute-by-attribute delta.
     */
    public static final String  TYPE_ID = "common_Pair";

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

	public String typeId(Class<?> invokerClass)
    {
        // The invoker class is ignored, so every caller gets TYPE_ID.
        return typeId();
    }

    /**
     * No null check is made on either element; hashCode counts a null element as 0.
     */
    private T _first;

    public void setFirst (T firstIn)
    {
        _first = firstIn;
    }

    public T getFirst ()
    {
        return _first;
    }

    private T _second;

    public void setSecond (T secondIn)
    {
        _second = secondIn;
    }

    public T getSecond ()
    {
        return _second;
    }

    @Override
    public int hashCode()
    {
        // Each element's hash is shifted left by a growing multiple of 4 and summed, so swapping
        // the elements usually changes the code. Example: first hashing to 3 and second to 5 gives
        // 3 + (5 << 4) = 83, while swapped they give 5 + (3 << 4) = 53. A null element adds 0.
        int  code   =  0;
        int  shift  =  0;

        code += (_first  !=  null ? _first.hashCode()   :  0) << shift;  shift += 4;
        code += (_second !=  null ? _second.hashCode()  :  0) << shift;  shift += 4;

        return  code;
    }

    @Override
    public final boolean equals (Object other)
    {
        // Only ComplexModelObject arguments are compared, through deepEquals with a fresh IEM
        // context; anything else, including null, is unequal.
        if (other instanceof ComplexModelObject) {
            return deepEquals((ComplexModelObject) other, new EqualsContext(ExchangeModelType.IEM));
        }

        return false;
    }

    //--------------------------------------------------------------------------
    // Opaque
    //__________________________________________________________________________
    private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

    @Override
	public final ClassTypeValidationError validate(String role)
    {
        // Overloads without a version validate against CURRENT_VERSION.
        return validate(role, CURRENT_VERSION);
    }

    @Override
	public final ClassTypeValidationError validate(String role, NMVersion version)
    {
        // Builds an IEM validate context from the DEFAULT validation context and the given role,
        // then runs the visited-tracking validation.
        return validate (new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
    }

    @Override
    public ClassTypeValidationError validate(ValidateContext context)
    {
    	return validate(context, CURRENT_VERSION);
    }

    @Override
	public final ClassTypeDelta delta(ModelObject other)
    {
        return delta (other, new DeltaContext(ExchangeModelType.IEM));
    }

    @Override
	public Pair<T> copy()
    {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    //--------------------------------------------------------------------------
    // Recursive
    //__________________________________________________________________________
    @Override
    public boolean deepEquals (ComplexModelObject other,
                               EqualsContext      context)
    {
        // Reference equality short-cuts the check. Otherwise the other object must be a Pair, and
        // both elements must match through their attribute engines; second is only compared if
        // first matched.
        boolean  equals  =  this == other;
        if (!equals && other instanceof Pair) {
            Pair that = (Pair) other;
            equals = Engine.instance._first.deepEquals(this._first,
                that._first, context);

            equals = equals && Engine.instance._second.deepEquals(this._second,
                that._second, context);
        }
        return  equals;
    }
    
    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // An object already visited returns its stored result instead of being validated again.
        // Marking it visited before validateClass means a reference back to this Pair during the
        // attribute walk takes this branch rather than recursing.
        if(context.wasVisited(this))
        {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else
        {
            context.setVisited(this);
            error = validateClass(context, version);
            // The result is stored even when it is null, so a later visit returns the same
            // outcome.
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    protected ClassTypeValidationError validateClass (ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // isSupportedBy returns true in this class, so no version error is created here; attribute
        // errors are merged below either way.
        if(!isSupportedBy(version))
        {
        	error = new ClassTypeValidationError();
        	error.setUnsupportedVersion(version.format(3));
        }
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        // Merges the optional version error and the attribute error list into one result under
        // this type id.
        error = ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
        return error;
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        List<AttributeValidationError> errors = null;
        // The list starts as null and AttributeEngine.add accumulates into it; each element is
        // validated by its own engine with the same context and version.
        errors = AttributeEngine.add(errors, Engine.instance._first.validate(this._first, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._second.validate(this._second, context, version));
        return errors;
    }

    @Override
    public Pair<T> deepCopy (CopyContext context)
    {
        Pair<T> copy = new Pair<T>();
        // Fills the new Pair's elements through their attribute engines, sharing the one copy
        // context.
        deepCopyAttributes(copy, context);
        return  copy;
    }

    protected void deepCopyAttributes (Pair copy, CopyContext context)
    {
        copy._first = Engine.instance._first.deepCopy(this._first, context);
        copy._second = Engine.instance._second.deepCopy(this._second, context);
    }

    @Override
    public ClassTypeDelta delta (ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // The key is the ordered pair of this and the other object, so a comparison of the same
        // two objects already started or finished returns the recorded delta.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else
        {
            context.setVisited(identityPair);
            // A missing other side is reported only as a null delta, with left FALSE and right
            // TRUE.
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
                List<AttributeDelta> attributeDeltaList = deltaAttributes((Pair)o, context);
                // A null list means no attribute differs, which leaves delta null.
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // Only a non-null delta is recorded, so an identical pair leaves just the visited
            // mark.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes (Pair that, DeltaContext context)
    {
        List<AttributeDelta> deltas = null;
        // A policy registered under this type id narrows the comparison. Without one, both
        // elements are compared with the default algorithm; with one, only the attributes it
        // contains are compared, each by the algorithm it names. Example: a policy listing only
        // first ignores any difference in second.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(typeId());
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, Engine.instance._first.delta(this._first, that._first, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._second.delta(this._second, that._second, context));
        }
        else
        {
            if (classPolicy.containsAttribute(Attributes.first))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.first);
                deltas = AttributeEngine.add(deltas, Engine.instance._first.delta(this._first, that._first, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.second))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.second);
                deltas = AttributeEngine.add(deltas, Engine.instance._second.delta(this._second, that._second, algorithm, context));
            }
        }
        return deltas;
    }

    /**
     * Names the two attributes, used as policy keys in deltaAttributes and as ids for the
     * attribute engines; every version supports both.
     */
    public enum Attributes implements Versioned
    {
        first, 
        second;
        
        @Override
        public boolean isSupportedBy (NMVersion version)
        {
            return true;
        }
    }

    /**
     * Returns true for every version, which keeps validateClass from raising a version error.
     */
    @Override
    public boolean isSupportedBy (NMVersion version)
    {
        return true;
    }

    //--------------------------------------------------------------------------
    // Engine
    //__________________________________________________________________________
    public final static class Engine extends ClassEngine
    {
        /**
         * Single shared engine used by every Pair method, constructed as a non-abstract, final
         * class engine for Pair.
         */
        public final static Engine instance  =  new Engine(Pair.class, false, true);

        /**
         * Assigned only in initialise; the Pair methods dereference it, so initialise must have
         * run before they are called.
         */
        public AttributeEngine<Attributes> _first;

        public AttributeEngine<Attributes> _second;

        protected Engine (Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise()
        {
            // Both attribute engines receive this same affectingContexts set, which nothing here
            // adds to.
            super.initialise();
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

        {
            // The element is handled by a DynamicTypeEngine, and the contextual engine and
            // optionality maps are left empty.
            TypeEngine defaultEngine = new DynamicTypeEngine();

            Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();

            _first = new AttributeEngine<Attributes>(Attributes.first, false,
                defaultEngine, contextualEngines, contextualOptionality,
                affectingContexts);
        }

        {
            TypeEngine defaultEngine = new DynamicTypeEngine();

            Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();

            _second = new AttributeEngine<Attributes>(Attributes.second, false,
                defaultEngine, contextualEngines, contextualOptionality,
                affectingContexts);
        }


        }

        @Override
        public Pair create()
        {
            // Returns a Pair with both elements null.
            return new Pair();
        }
    }
}
