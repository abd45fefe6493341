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
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.IntTypeEngine;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds the details of one string validation failure: the length bounds, the pattern checked
 * against and the offending value. The class is final, so the exact-class checks in typeId,
 * deepEquals and delta hold for every instance.
 */
public final class StringTypeValidationError extends PrimitiveTypeValidationError 
{
    private static final long serialVersionUID = 1L;

    public static final String TYPE_ID = "common_validation_StringTypeValidationError";

    public String typeId()
    {   return TYPE_ID;   }

    /**
     * The object is its own delta identity, so two instances are paired in a delta only when they
     * are the same object.
     */
    public Object deltaId()
    {   return this;   }

    public String typeId(Class<?> invokerClass)
    {
        // Answers TYPE_ID both for this class and for its direct superclass as invoker, so a call
        // routed through PrimitiveTypeValidationError still reports this concrete type; any other
        // invoker gets the superclass answer.
        return invokerClass != StringTypeValidationError.class && invokerClass != StringTypeValidationError.class.getSuperclass() ?
               super.typeId(invokerClass) : StringTypeValidationError.TYPE_ID;
    }

    public StringTypeValidationError() 
    {
    }

    /**
     * Represents the integer corresponding to the minimum length allowed.
     */
    private int _minLengthViolation;

    /**
     * A flag indicating whether or not the attribute named <code>minLengthViolation</code>
     * is <code>null</code>.
     * 
     * @see #_minLengthViolation
     */
    private boolean _minLengthViolationNull = true;

    /**
     * Sets the attribute named <code>minLengthViolation</code> to the given value.
     * 
     * @param minLengthViolation the value to assign to the attribute named <code>minLengthViolation</code>
     * 
     * @see #getMinLengthViolation()
     */
    public void setMinLengthViolation(int minLengthViolation) {
        _minLengthViolation = minLengthViolation;
        // The null flag must be cleared after the value is stored, otherwise getMinLengthViolation
        // would keep throwing even though a value is set.
        _minLengthViolationNull = false;
    }

    /**
     * Retrieves the value for the attribute named <code>minLengthViolation</code>.
     * 
     * @return The value of the attribute named <code>minLengthViolation</code> which was previously set using {@link #setMinLengthViolation(int)}.
     * 
     * @throws UndefinedPrimitiveFieldException if the attribute named <code>minLengthViolation</code> is <code>null</code> (i.e. has not been previously set using {@link #setMinLengthViolation(int)} or has been explicitly set to null by using method {@link #setMinLengthViolationNull()}).
     * @see #setMinLengthViolation(int)
     */
    public int getMinLengthViolation() {
        // An int cannot hold null, so the separate flag is the only record of "unset"; the stored
        // int may still hold an old value after setMinLengthViolationNull and must never be read
        // without this check.
        if (_minLengthViolationNull) {
            throw new UndefinedPrimitiveFieldException("minLengthViolation");
        }
        return _minLengthViolation;
    }


    /**
     * Sets the attribute named <code>minLengthViolation</code> to <code>null</code>.
     * Subsequent calls to
     * {@link #isMinLengthViolationNull()} will return <code>true</code>.
     * Subsequent calls to
     * {@link #getMinLengthViolation()} will throw an exception.
     * 
     * @see #isMinLengthViolationNull()
     * @see #getMinLengthViolation()
     */
    public void setMinLengthViolationNull() {
        // Only the flag changes; the previous int stays in the field but is unreachable through
        // the getter until the setter is called again.
        _minLengthViolationNull = true;
    }

    /**
     * Retrieves the nullity of the attribute named <code>minLengthViolation</code>.
     * 
     * @return <code>true</code> if the attribute named <code>minLengthViolation</code> is <code>null</code> (i.e. has not been previously set using {@link #setMinLengthViolation(int)} or has been explicitly set to null by using method {@link #setMinLengthViolationNull()}, <code>false</code> if it has been set.
     */
    public boolean isMinLengthViolationNull() {
        return _minLengthViolationNull;
    }


    /**
     * Represents the integer corresponding to the maximum length allowed.
     */
    private int _maxLengthViolation;

    /**
     * A flag indicating whether or not the attribute named <code>maxLengthViolation</code>
     * is <code>null</code>.
     * 
     * @see #_maxLengthViolation
     */
    private boolean _maxLengthViolationNull = true;

    /**
     * Sets the attribute named <code>maxLengthViolation</code> to the given value.
     * 
     * @param maxLengthViolation the value to assign to the attribute named <code>maxLengthViolation</code>
     * 
     * @see #getMaxLengthViolation()
     */
    public void setMaxLengthViolation(int maxLengthViolation) {
        _maxLengthViolation = maxLengthViolation;
        // Same rule as the minimum: the flag, not the int, decides whether the attribute is
        // present.
        _maxLengthViolationNull = false;
    }

    /**
     * Retrieves the value for the attribute named <code>maxLengthViolation</code>.
     * 
     * @return The value of the attribute named <code>maxLengthViolation</code> which was previously set using {@link #setMaxLengthViolation(int)}.
     * 
     * @throws UndefinedPrimitiveFieldException if the attribute named <code>maxLengthViolation</code> is <code>null</code> (i.e. has not been previously set using {@link #setMaxLengthViolation(int)} or has been explicitly set to null by using method {@link #setMaxLengthViolationNull()}).
     * @see #setMaxLengthViolation(int)
     */
    public int getMaxLengthViolation() {
        // An unset maximum throws instead of returning 0, so callers must test
        // isMaxLengthViolationNull first when the attribute is optional.
        if (_maxLengthViolationNull) {
            throw new UndefinedPrimitiveFieldException("maxLengthViolation");
        }
        return _maxLengthViolation;
    }


    /**
     * Sets the attribute named <code>maxLengthViolation</code> to <code>null</code>.
     * Subsequent calls to
     * {@link #isMaxLengthViolationNull()} will return <code>true</code>.
     * Subsequent calls to
     * {@link #getMaxLengthViolation()} will throw an exception.
     * 
     * @see #isMaxLengthViolationNull()
     * @see #getMaxLengthViolation()
     */
    public void setMaxLengthViolationNull() {
        _maxLengthViolationNull = true;
    }

    /**
     * Retrieves the nullity of the attribute named <code>maxLengthViolation</code>.
     * 
     * @return <code>true</code> if the attribute named <code>maxLengthViolation</code> is <code>null</code> (i.e. has not been previously set using {@link #setMaxLengthViolation(int)} or has been explicitly set to null by using method {@link #setMaxLengthViolationNull()}, <code>false</code> if it has been set.
     */
    public boolean isMaxLengthViolationNull() {
        return _maxLengthViolationNull;
    }


    /**
     * Represents the pattern that the string was checked against.
     */
    private String _patternViolation;

    /**
     * Sets the attribute named <code>patternViolation</code> to the given value.
     * 
     * @param patternViolation the value to assign to the attribute named <code>patternViolation</code>
     * 
     * @see #getPatternViolation()
     */
    public void setPatternViolation(String patternViolation) {
        // Unlike the int attributes, the string attributes use a plain null reference for "unset"
        // and need no flag.
        _patternViolation = patternViolation;
    }

    /**
     * Retrieves the value for the attribute named <code>patternViolation</code>.
     * 
     * @return The value of the attribute named <code>patternViolation</code> which was previously set using {@link #setPatternViolation(String)}.
     * 
     * @see #setPatternViolation(String)
     */
    public String getPatternViolation() {
        return _patternViolation;
    }



    /**
     * Represents the string value that was found invalid.
     */
    private String _value;

    /**
     * Sets the attribute named <code>value</code> to the given value.
     * 
     * @param value the value to assign to the attribute named <code>value</code>
     * 
     * @see #getValue()
     */
    public void setValue(String value) {
        _value = value;
    }

    /**
     * Retrieves the value for the attribute named <code>value</code>.
     * 
     * @return The value of the attribute named <code>value</code> which was previously set using {@link #setValue(String)}.
     * 
     * @see #setValue(String)
     */
    public String getValue() {
        return _value;
    }


    public int hashCode() {
        // Only the superclass hash is used, so instances that differ only in the attributes of
        // this class share a hash code; that stays consistent with any equality that also compares
        // these attributes.
        int code = super.hashCode();
        return code;
    }


    /**
     * Creates a deep copy of this object.
     * @return a new instance of copied object
     */
    public StringTypeValidationError copy() {
        // Uses a fresh IEM copy context, so a top-level copy shares no visited state with other
        // copy operations.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Compares deeply this object with the given object.
     *
     * @param object the object to compare with
     * @return true if the given object is deeply equal to this object
     *         or false if objects are not of the same class or their
     *         corresponding attributes or related objects' attributes
     *         are different
     */
    public boolean deepEquals(ComplexModelObject object, EqualsContext context)
    {
        // Identity short-circuits the comparison; otherwise the superclass attributes are compared
        // first and the exact class is checked before the cast below.
        boolean equals = (this == object);

        if(!equals && super.deepEquals(object, context) && object instanceof StringTypeValidationError)
        {
            StringTypeValidationError typedObject = (StringTypeValidationError)object;
            // Both the value and its null flag are passed for the int attributes, so two unset
            // attributes compare equal whatever stale ints they hold.
            equals = Engine.instance._minLengthViolation.deepEquals(_minLengthViolation, _minLengthViolationNull, typedObject._minLengthViolation, typedObject._minLengthViolationNull, context)
                  && Engine.instance._maxLengthViolation.deepEquals(_maxLengthViolation, _maxLengthViolationNull, typedObject._maxLengthViolation, typedObject._maxLengthViolationNull, context)
                  && Engine.instance._patternViolation.deepEquals(_patternViolation, typedObject._patternViolation, context)
                  && Engine.instance._value.deepEquals(_value, typedObject._value, context);
        }
        return equals;
    }

    /**
     * Creates a copy of this object within the given copy context.
     *
     * @param context the context of the copy
     *
     * @return the new copy of the original object
     */
    public StringTypeValidationError deepCopy(CopyContext context)
    {
        StringTypeValidationError copy = new StringTypeValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(StringTypeValidationError copy, CopyContext context)
    {
        // The superclass attributes are copied first so the copy is complete before this class
        // adds its own fields.
        super.deepCopyAttributes(copy, context);
        copy._minLengthViolation = _minLengthViolation;
        // The flag is copied together with the int; copying the int alone would leave the copy
        // reporting the attribute as unset.
        copy._minLengthViolationNull = _minLengthViolationNull;

        copy._maxLengthViolation = _maxLengthViolation;
        copy._maxLengthViolationNull = _maxLengthViolationNull;

        // Strings go through the attribute engine with the shared context rather than plain
        // assignment, so the copy follows the same rules as every other attribute in the model.
        copy._patternViolation = Engine.instance._patternViolation.deepCopy(_patternViolation, context);
        copy._value = Engine.instance._value.deepCopy(_value, context);
    }

    /**
     * Validate this object.
     *
     * @return the validation errors associated with either the class itself, its attributes, its related objects, or any of its child objects,
     *         <code>null</code> if object is valid.
     */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;

        // The visited check stops endless recursion on cyclic object graphs and makes each object
        // validate only once per context, returning the cached result (possibly null) on later
        // visits.
        if(context.wasVisited(this))
        {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else
        {
            // The object is marked visited before it is validated, so a cycle that leads back here
            // reads the cached details instead of recursing.
            context.setVisited(this);
            error = validateClass(context, version);
            // The result is stored even when it is null, so a later visit sees a valid object
            // rather than validating it again.
            context.setVisitedDetails(this, error);
        }

        return error;
    }

    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        // This class defines no element-level or manual error sets of its own, so null is passed
        // for both.
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        // add errors to list
        return ClassTypeEngine.add(
            typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        // Starts as null; AttributeEngine.add receives and returns the list, so the result stays
        // null when every attribute validates.
        List<AttributeValidationError> errors = null;

        errors = AttributeEngine.add(errors, Engine.instance._minLengthViolation.validate(_minLengthViolation, _minLengthViolationNull, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._maxLengthViolation.validate(_maxLengthViolation, _maxLengthViolationNull, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._patternViolation.validate(_patternViolation, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._value.validate(_value, context, version));

        return errors;
    }

    /**
     * Compares this object against the specified object for equality using the applicable
     * delta policy if it exists.
     *
     * @return <code>null</code> if the objects are deeply equal,
     *         a ClassTypeDelta instance otherwise
     */
    public ClassTypeDelta delta(ModelObject object, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // Visited state is keyed on the ordered pair of objects, so comparing A with B is cached
        // separately from comparing B with A.
        IdentityPair<ModelObject> pair = new IdentityPair<ModelObject>(this, object);
        if(context.wasVisited(pair))
        {
            delta = (ClassTypeDelta)context.getVisitedDetails(pair);
        }
        else
        {
            context.setVisited(pair);
            // A null right-hand side is reported as a null delta with left false and right true,
            // not as an attribute difference.
            if(object == null)
            {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            else if(!typeId().equals(object.typeId()))
            {
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(object.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                StringTypeValidationError that = (StringTypeValidationError)object;
                List<AttributeDelta> attributeDeltaList = deltaAttributes(that, context);
                // A null attribute list means no difference, so delta stays null and the objects
                // count as deeply equal.
                if(attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Only non-null deltas are cached; equal pairs are marked visited but have no stored
            // details, so a revisit returns null, which also means equal.
            if(delta != null)
            {   context.setVisitedDetails(pair, delta);   }
        }

        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(StringTypeValidationError that, DeltaContext context)
    {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // Without a policy for this type every attribute is compared with its default algorithm;
        // with one, only the attributes listed in the policy are compared.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(StringTypeValidationError.TYPE_ID);
        if(classPolicy == null)
        {
            // An unset int is boxed to null instead of its stored int, so the delta engine sees
            // presence changes and ignores stale values.
            deltas = AttributeEngine.add(deltas, Engine.instance._minLengthViolation.delta(this._minLengthViolationNull ? (Integer)null : Integer.valueOf(this._minLengthViolation), that._minLengthViolationNull ? (Integer)null : Integer.valueOf(that._minLengthViolation), context));
            deltas = AttributeEngine.add(deltas, Engine.instance._maxLengthViolation.delta(this._maxLengthViolationNull ? (Integer)null : Integer.valueOf(this._maxLengthViolation), that._maxLengthViolationNull ? (Integer)null : Integer.valueOf(that._maxLengthViolation), context));
            deltas = AttributeEngine.add(deltas, Engine.instance._patternViolation.delta(this._patternViolation, that._patternViolation, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(this._value, that._value, context));
        }
        else
        {
            // Attributes left out of the policy are skipped entirely and can never show up in the
            // delta, even when they differ.
            if(classPolicy.containsAttribute(StringTypeValidationError.Attributes.minLengthViolation))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(StringTypeValidationError.Attributes.minLengthViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._minLengthViolation.delta(this._minLengthViolationNull ? (Integer)null : Integer.valueOf(this._minLengthViolation), that._minLengthViolationNull ? (Integer)null : Integer.valueOf(that._minLengthViolation), algorithm, context));
            }
            if(classPolicy.containsAttribute(StringTypeValidationError.Attributes.maxLengthViolation))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(StringTypeValidationError.Attributes.maxLengthViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._maxLengthViolation.delta(this._maxLengthViolationNull ? (Integer)null : Integer.valueOf(this._maxLengthViolation), that._maxLengthViolationNull ? (Integer)null : Integer.valueOf(that._maxLengthViolation), algorithm, context));
            }
            if(classPolicy.containsAttribute(StringTypeValidationError.Attributes.patternViolation))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(StringTypeValidationError.Attributes.patternViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._patternViolation.delta(this._patternViolation, that._patternViolation, algorithm, context));
            }
            if(classPolicy.containsAttribute(StringTypeValidationError.Attributes.value))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(StringTypeValidationError.Attributes.value);
                deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(this._value, that._value, algorithm, context));
            }
        }

        return deltas;
    }

    /**
     * An enumeration of all attributes in <b>StringTypeValidationError</b> and those that it inherits.
     */
    public enum Attributes implements Versioned
    {
        /**
         * This enum covers inherited attributes as well, so the policy and the engine can name
         * manualValidationErrorsMap even though it is declared in a superclass.
         */
        manualValidationErrorsMap,
        minLengthViolation,
        maxLengthViolation,
        patternViolation,
        value;

        /**
         * Every attribute is supported by every NM version.
         */
        public boolean isSupportedBy(NMVersion version) { return true; }
    }

    public boolean isSupportedBy(NMVersion version) { return true; }

    public static final class Engine extends PrimitiveTypeValidationError.Engine
    {
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        /**
         * A single shared engine per class; instances read their attribute engines through it, so
         * it must be initialised before any validate, deepEquals or delta call.
         */
        public static final Engine instance = new Engine(StringTypeValidationError.class, false, true);

        protected void initialise()
        {
            // Superclass attribute engines are built first, so the inherited attributes are in
            // place before this class adds its own.
            super.initialise();
            // shared by all attribute engines of this class
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
            // The raw AttributeEngine construction needs the unchecked suppression; every
            // attribute is optional and has no contextual engines or presence rules, so the
            // default engine always applies.
            @SuppressWarnings("unchecked")
            AttributeEngine<StringTypeValidationError.Attributes> minLengthViolation_AttributeEngine = new AttributeEngine(
                Attributes.minLengthViolation,                                // name
                true,                                               // optional
                new IntTypeEngine(null, null, false, false), // default engine
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>(),       // contextual engines
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>(),// contextual optionality
                affectingContexts);                                 // all affecting contexts
            this._minLengthViolation = minLengthViolation_AttributeEngine;
            @SuppressWarnings("unchecked")
            AttributeEngine<StringTypeValidationError.Attributes> maxLengthViolation_AttributeEngine = new AttributeEngine(
                Attributes.maxLengthViolation,                                // name
                true,                                               // optional
                new IntTypeEngine(null, null, false, false), // default engine
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>(),       // contextual engines
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>(),// contextual optionality
                affectingContexts);                                 // all affecting contexts
            this._maxLengthViolation = maxLengthViolation_AttributeEngine;
            @SuppressWarnings("unchecked")
            AttributeEngine<StringTypeValidationError.Attributes> patternViolation_AttributeEngine = new AttributeEngine(
                Attributes.patternViolation,                                // name
                true,                                               // optional
                new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null), // default engine
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>(),       // contextual engines
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>(),// contextual optionality
                affectingContexts);                                 // all affecting contexts
            this._patternViolation = patternViolation_AttributeEngine;
            @SuppressWarnings("unchecked")
            AttributeEngine<StringTypeValidationError.Attributes> value_AttributeEngine = new AttributeEngine(
                Attributes.value,                                // name
                true,                                               // optional
                new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null), // default engine
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>(),       // contextual engines
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>(),// contextual optionality
                affectingContexts);                                 // all affecting contexts
            this._value = value_AttributeEngine;

        }

        public AttributeEngine<StringTypeValidationError.Attributes> _minLengthViolation;
        public AttributeEngine<StringTypeValidationError.Attributes> _maxLengthViolation;
        public AttributeEngine<StringTypeValidationError.Attributes> _patternViolation;
        public AttributeEngine<StringTypeValidationError.Attributes> _value;

        /**
         * Factory used by the engine to build empty instances, with every attribute unset.
         */
        public StringTypeValidationError create()
        {   return new StringTypeValidationError();   }
    }
}
