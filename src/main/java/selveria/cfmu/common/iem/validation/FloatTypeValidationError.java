/*
 * A final model class that holds three optional floats: minViolation, maxViolation and value. Each
 * float is paired with a flag marking it unset, and because the flags start true, a new object has
 * all three unset. Deep equality, validation, copying and delta computation each run the
 * superclass step first, then handle the three fields through the per-attribute engines held by
 * the static Engine.instance. Validation and delta both record what they visit in their context,
 * so reaching the same object, or the same pair, a second time returns the stored result. These
 * methods read Engine.instance fields, so they depend on Engine.initialise having filled them.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.FloatTypeEngine;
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

public final class FloatTypeValidationError extends PrimitiveTypeValidationError
{
    /**
     * The float is meaningful only while _minViolationNull is false; the same pairing holds for
     * the other two fields below.
     */
    private float _minViolation;
    /**
     * Starts true, so getMinViolation throws until setMinViolation has been called at least once.
     */
    private boolean _minViolationNull = true;
    private float _maxViolation;
    private boolean _maxViolationNull = true;
    private float _value;
    private boolean _valueNull = true;
    /**
     * Returned by typeId(), and also used by deltaAttributes as the key for looking up a
     * ClassDeltaPolicy.
     */
    public static final String TYPE_ID = "common_validation_FloatTypeValidationError";
    private static final long serialVersionUID = 1;

    public String typeId()
    {
        return TYPE_ID;
    }

    /**
     * The delta identity is the instance itself, not any value derived from its fields.
     */
    public Object deltaId()
    {
        return this;
    }

    /**
     * Returns TYPE_ID when the invoker is this class or its direct superclass; any other invoker
     * class gets the superclass answer.
     */
    public String typeId(Class<?> invokerClass)
    {
        if(invokerClass == FloatTypeValidationError.class
                || invokerClass == FloatTypeValidationError.class.getSuperclass())
        {
            return TYPE_ID;
        }
        return super.typeId(invokerClass);
    }

    /**
     * Storing a number also clears the unset flag, so the getter returns it from then on.
     */
    public void setMinViolation(float minViolation)
    {
        _minViolation = minViolation;
        _minViolationNull = false;
    }

    /**
     * Callers should test isMinViolationNull first, because reading an unset field throws instead
     * of returning a default 0.0.
     */
    public float getMinViolation()
    {
        if(_minViolationNull)
        {
            throw new UndefinedPrimitiveFieldException("minViolation");
        }
        else
        {
            return _minViolation;
        }
    }

    /**
     * Only the flag changes; the previous number stays in _minViolation and is still copied by
     * deepCopyAttributes.
     */
    public void setMinViolationNull()
    {
        _minViolationNull = true;
    }

    public boolean isMinViolationNull()
    {
        return _minViolationNull;
    }

    public void setMaxViolation(float maxViolation)
    {
        _maxViolation = maxViolation;
        _maxViolationNull = false;
    }

    public float getMaxViolation()
    {
        if(_maxViolationNull)
        {
            throw new UndefinedPrimitiveFieldException("maxViolation");
        }
        else
        {
            return _maxViolation;
        }
    }

    public void setMaxViolationNull()
    {
        _maxViolationNull = true;
    }

    public boolean isMaxViolationNull()
    {
        return _maxViolationNull;
    }

    public void setValue(float value)
    {
        _value = value;
        _valueNull = false;
    }

    /**
     * Same rule as the other getters: after setValueNull, this throws
     * UndefinedPrimitiveFieldException("value") even though the old float is still stored.
     */
    public float getValue()
    {
        if(_valueNull)
        {
            throw new UndefinedPrimitiveFieldException("value");
        }
        else
        {
            return _value;
        }
    }

    public void setValueNull()
    {
        _valueNull = true;
    }

    public boolean isValueNull()
    {
        return _valueNull;
    }

    /**
     * None of the three float fields enter the hash; the result is exactly the superclass hash.
     */
    public int hashCode()
    {
        int code = super.hashCode();
        return code;
    }

    /**
     * Starts a new IEM CopyContext, so every copy begins with no shared copy state.
     */
    public FloatTypeValidationError copy()
    {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        // Identity decides at once. Otherwise the superclass must agree and o must be this class,
        // and then each float is compared together with its null flag by that attribute's engine.
        boolean equals = (this == o);
        if(!equals && super.deepEquals(o, context) && (o instanceof FloatTypeValidationError))
        {
            FloatTypeValidationError that = (FloatTypeValidationError)o;
            equals = Engine.instance._minViolation.deepEquals(_minViolation, _minViolationNull, that._minViolation, that._minViolationNull, context) && Engine.instance._maxViolation.deepEquals(_maxViolation, _maxViolationNull, that._maxViolation, that._maxViolationNull, context) && Engine.instance._value.deepEquals(_value, _valueNull, that._value, that._valueNull, context);
        }
        return equals;
    }

    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // A repeat visit in the same context returns the error stored by the first visit rather
        // than validating again.
        if(context.wasVisited(this))
        {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else
        {
            // The object is marked visited before validateClass runs, so a cycle that leads back
            // here takes the first branch instead of recursing.
            context.setVisited(this);

            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        // Merges the superclass result with this class's attribute errors under TYPE_ID; the
        // element-error and map arguments are passed as null.
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        // The list starts null and is replaced by each add call's return value, so it collects
        // errors from all three attributes in order.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors,
                                     Engine.instance._minViolation.validate(_minViolation, _minViolationNull, context, version));
        errors = AttributeEngine.add(errors,
                                     Engine.instance._maxViolation.validate(_maxViolation, _maxViolationNull, context, version));
        errors = AttributeEngine.add(errors,
                                     Engine.instance._value.validate(_value, _valueNull, context, version));
        return errors;
    }

    public FloatTypeValidationError deepCopy(CopyContext context)
    {
        FloatTypeValidationError copy = new FloatTypeValidationError();
        // deepCopyAttributes fills both superclass and local fields on the new instance.
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(FloatTypeValidationError copy, CopyContext context)
    {
        super.deepCopyAttributes(copy, context);
        // Both the number and its flag are copied, so an unset field stays unset in the copy and
        // keeps its stored number.
        copy._minViolation = _minViolation;
        copy._minViolationNull = _minViolationNull;
        copy._maxViolation = _maxViolation;
        copy._maxViolationNull = _maxViolationNull;
        copy._value = _value;
        copy._valueNull = _valueNull;
    }

    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // The visited key combines both objects, so comparing the same two objects again in this
        // context reuses the earlier result.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if(context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else
        {
            context.setVisited(identityPair);

            // Handles three cases. A null other side gives a null delta of left false, right true.
            // A different typeId gives a type-id delta. Otherwise an attribute-level delta is
            // built, but only if some attribute differs.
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
                // The cast is valid because typeId() is a constant, and the typeIds matched in the
                // previous branch.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((FloatTypeValidationError)o, context);
                // If no attribute reports a difference, delta stays null, and null is what the
                // caller receives for equal objects.
                if(attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // Only non-null deltas are stored as visited details.
            if(delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(FloatTypeValidationError that, DeltaContext context)
    {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        // With no policy for TYPE_ID, all three fields are compared using the engines' default
        // algorithm. With a policy, only the attributes it contains are compared, each with the
        // algorithm it names.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
        if(classPolicy == null)
        {
            // An unset field is passed as a null Float. For example, a local value of 2.5 against
            // an unset value on the other side is passed as (2.5, null), not (2.5, 0.0).
            deltas = AttributeEngine.add(deltas,
                                         Engine.instance._minViolation.delta(_minViolationNull ? null : Float.valueOf(_minViolation), that._minViolationNull ? null : Float.valueOf(that._minViolation), context));
            deltas = AttributeEngine.add(deltas,
                                         Engine.instance._maxViolation.delta(_maxViolationNull ? null : Float.valueOf(_maxViolation), that._maxViolationNull ? null : Float.valueOf(that._maxViolation), context));
            deltas = AttributeEngine.add(deltas,
                                         Engine.instance._value.delta(_valueNull ? null : Float.valueOf(_value), that._valueNull ? null : Float.valueOf(that._value), context));
        }
        else
        {
            TypeDeltaAlgorithm algorithm;
            // Attributes missing from the policy add nothing, so a policy listing only value
            // yields at most one delta from this class.
            if(classPolicy.containsAttribute(FloatTypeValidationError.Attributes.minViolation))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(FloatTypeValidationError.Attributes.minViolation);
                deltas = AttributeEngine.add(deltas,
                                             Engine.instance._minViolation.delta(_minViolationNull ? null : Float.valueOf(_minViolation), that._minViolationNull ? null : Float.valueOf(that._minViolation), algorithm, context));
            }
            if(classPolicy.containsAttribute(FloatTypeValidationError.Attributes.maxViolation))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(FloatTypeValidationError.Attributes.maxViolation);
                deltas = AttributeEngine.add(deltas,
                                             Engine.instance._maxViolation.delta(_maxViolationNull ? null : Float.valueOf(_maxViolation), that._maxViolationNull ? null : Float.valueOf(that._maxViolation), algorithm, context));
            }
            if(classPolicy.containsAttribute(FloatTypeValidationError.Attributes.value))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(FloatTypeValidationError.Attributes.value);
                deltas = AttributeEngine.add(deltas,
                                             Engine.instance._value.delta(_valueNull ? null : Float.valueOf(_value), that._valueNull ? null : Float.valueOf(that._value), algorithm, context));
            }
        }
        return deltas;
    }

    /**
     * Returns true for every version, including null.
     */
    public boolean isSupportedBy(NMVersion version)
    {
        boolean isSupported = true;
        return isSupported;
    }

    /**
     * Keys used for delta policies; manualValidationErrorsMap is listed alongside the three float
     * fields.
     */
    public enum Attributes
        implements Versioned
    {
        manualValidationErrorsMap,
        minViolation,
        maxViolation,
        value;

        /**
         * Every constant reports support for every version.
         */
        public boolean isSupportedBy(NMVersion version)
        {
            boolean isSupported = true;
            return isSupported;
        }
    }

    /**
     * Per-class metadata singleton that holds one AttributeEngine for each float field and creates
     * new instances.
     */
    public static final class Engine extends PrimitiveTypeValidationError.Engine
    {
        public AttributeEngine<FloatTypeValidationError.Attributes> _minViolation;
        public AttributeEngine<FloatTypeValidationError.Attributes> _maxViolation;
        public AttributeEngine<FloatTypeValidationError.Attributes> _value;

        /**
         * Constructed as a non-abstract, final type, matching the final modifier of the outer
         * class.
         */
        public static final FloatTypeValidationError.Engine instance = new FloatTypeValidationError.Engine(FloatTypeValidationError.class, false, true);

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        protected void initialise()
        {
            // The superclass fields are set up first, then one engine is built for each local
            // field.
            super.initialise();

            // the affecting contexts set is shared by all three attributes
            Set<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            // minViolation
            TypeEngine typeEngine;
            // Each attribute gets its own FloatTypeEngine instance, constructed with the same
            // arguments each time.
            typeEngine = new FloatTypeEngine(null, null, false, false);
            Map<ValidationContext, TypeEngine> localEngines = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> presenceMap = new HashMap<ValidationContext, AttributePresence>();
            _minViolation = new AttributeEngine<FloatTypeValidationError.Attributes>(
                    FloatTypeValidationError.Attributes.minViolation,
                    true,
                    typeEngine,
                    localEngines,
                    presenceMap,
                    affectingContexts);

            // maxViolation
            typeEngine = new FloatTypeEngine(null, null, false, false);
            // New maps are created here rather than reusing minViolation's maps, so entries added
            // for one attribute never appear under another.
            localEngines = new HashMap<ValidationContext, TypeEngine>();
            presenceMap = new HashMap<ValidationContext, AttributePresence>();
            _maxViolation = new AttributeEngine<FloatTypeValidationError.Attributes>(
                    FloatTypeValidationError.Attributes.maxViolation,
                    true,
                    typeEngine,
                    localEngines,
                    presenceMap,
                    affectingContexts);

            // value
            typeEngine = new FloatTypeEngine(null, null, false, false);
            // The value attribute likewise gets its own maps; the first argument true is passed to
            // all three attribute engines.
            localEngines = new HashMap<ValidationContext, TypeEngine>();
            presenceMap = new HashMap<ValidationContext, AttributePresence>();
            _value = new AttributeEngine<FloatTypeValidationError.Attributes>(
                    FloatTypeValidationError.Attributes.value,
                    true,
                    typeEngine,
                    localEngines,
                    presenceMap,
                    affectingContexts);
        }

        /**
         * A new instance has minViolation, maxViolation and value all unset.
         */
        public FloatTypeValidationError create()
        {
            return new FloatTypeValidationError();
        }
    }
}
