/*
 * Holds a validation error about a double-valued field as three optional doubles: minViolation,
 * maxViolation and value. Each is stored as a raw double plus a flag marking it undefined. Setters
 * clear the flag, the ...Null setters raise it, and getters throw UndefinedPrimitiveFieldException
 * while it is raised. Equality, validation, copying and delta computation each let the superclass
 * handle inherited attributes first, then pass every own field with its flag to the matching
 * AttributeEngine held by the shared Engine.instance. Validation and delta record each visited
 * object or object pair in their context, so reaching the same one again returns the stored result
 * instead of recomputing.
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
import selveria.cfmu.common.em.engine.DoubleTypeEngine;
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
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class DoubleTypeValidationError extends PrimitiveTypeValidationError
{
    private static final long serialVersionUID = 1L;
    public static final String TYPE_ID = "common_validation_DoubleTypeValidationError";

    /**
     * Raw minViolation; it only means something while _minViolationNull is false, otherwise it
     * keeps whatever was last set, or 0.0 if nothing was.
     */
    private double _minViolation;
    /**
     * Starts true, so a new instance reports minViolation as undefined until setMinViolation runs;
     * the other two flags start the same way.
     */
    private boolean _minViolationNull = true;
    private double _maxViolation;
    private boolean _maxViolationNull = true;
    private double _value;
    private boolean _valueNull = true;

    @Override
    public String typeId() {  return TYPE_ID; }
    
    @Override
    public Object deltaId() {
        // The delta identity is the object itself, not a key built from its field values.
        return this;
    }
    
    /** @see ModelObject#typeId(Class) */
    @Override
    public String typeId (final Class<?> invokerClass)
    {
        // Answers TYPE_ID when the invoker is this class or its direct superclass,
        // PrimitiveTypeValidationError; any other invoker class is passed up so an ancestor
        // answers for it.
        return
        (invokerClass == DoubleTypeValidationError.class ||
         invokerClass == DoubleTypeValidationError.class.getSuperclass()) ?
         TYPE_ID : super.typeId(invokerClass);
    }

    /** @see DoubleTypeValidationError#_minViolation */
    public void setMinViolation(final double minViolation) {
        this._minViolation = minViolation;
        // Clearing the flag is what lets getMinViolation return instead of throwing.
        this._minViolationNull = false;
    }

    /** @see DoubleTypeValidationError#_minViolation */
    public double getMinViolation() {
        // An undefined field throws instead of handing back the stale or default 0.0 left in
        // _minViolation, so callers that may meet undefined values should check isMinViolationNull
        // first.
        if (this._minViolationNull) {
            throw new UndefinedPrimitiveFieldException("minViolation");
        }
        return this._minViolation;
    }

    public void setMinViolationNull() {
        // Only raises the flag; the previous double stays in _minViolation, and copy and equality
        // carry it along with the flag, while delta sees the field as null.
        this._minViolationNull = true;
    }

    public boolean isMinViolationNull() {
        return this._minViolationNull;
    }
    /** @see DoubleTypeValidationError#_maxViolation */
    public void setMaxViolation(final double maxViolation) {
        // Same pattern as minViolation: storing a value also marks the field defined.
        this._maxViolation = maxViolation;
        this._maxViolationNull = false;
    }

    /** @see DoubleTypeValidationError#_maxViolation */
    public double getMaxViolation() {
        // Throws while maxViolation is undefined, whatever double is held in _maxViolation.
        if (this._maxViolationNull) {
            throw new UndefinedPrimitiveFieldException("maxViolation");
        }
        return this._maxViolation;
    }

    public void setMaxViolationNull() {
        this._maxViolationNull = true;
    }

    public boolean isMaxViolationNull() {
        return this._maxViolationNull;
    }
    /** @see DoubleTypeValidationError#_value */
    public void setValue(final double value) {
        // Setting value marks it defined, so getValue returns it from now on.
        this._value = value;
        this._valueNull = false;
    }

    /** @see DoubleTypeValidationError#_value */
    public double getValue() {
        // Throws while value is undefined; isValueNull tells the caller beforehand.
        if (this._valueNull) {
            throw new UndefinedPrimitiveFieldException("value");
        }
        return this._value;
    }

    public void setValueNull() {
        this._valueNull = true;
    }

    public boolean isValueNull() {
        return this._valueNull;
    }

    @Override
    public int hashCode ()
    {
        // Only the inherited hash is returned, so two errors that differ only in their three
        // doubles get the same hash code.
        int hashCode = super.hashCode();

        return hashCode;
    }

    @Override
    public DoubleTypeValidationError copy (){
        // Uses a fresh IEM CopyContext on each call, so no copy state is shared with any other
        // copy operation.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    @Override
    public boolean deepEquals (final ComplexModelObject complexModelObject,
                               final EqualsContext equalsContext)
    {
        // The same reference short-circuits to true. Otherwise the inherited attributes must match
        // and the argument must be a DoubleTypeValidationError before the fields are compared; a
        // different subclass yields false.
        boolean equal = this == complexModelObject;

        if (!equal &&
            super.deepEquals(complexModelObject, equalsContext) &&
            complexModelObject instanceof DoubleTypeValidationError)
        {
            final DoubleTypeValidationError that = (DoubleTypeValidationError)complexModelObject;

            // Each engine receives both doubles together with both null flags, and the && chain
            // stops at the first field that differs, so later engines are not asked.
            equal =
                Engine.instance._minViolation.deepEquals(
                this._minViolation, this._minViolationNull,
                that._minViolation, that._minViolationNull,
                equalsContext) &&
             Engine.instance._maxViolation.deepEquals(
                this._maxViolation, this._maxViolationNull,
                that._maxViolation, that._maxViolationNull,
                equalsContext) &&
             Engine.instance._value.deepEquals(
                this._value, this._valueNull,
                that._value, that._valueNull,
                equalsContext);
        }

        return equal;
    }

    // @see ComplexModelObject#validate
    @Override
    public ClassTypeValidationError validate(final ValidateContext context,
                                             final NMVersion version)
    {
        ClassTypeValidationError classTypeValidationError = null;

        // A visited object returns the details stored for it; this also stops recursion when the
        // object graph loops back here.
        if(context.wasVisited(this))
        {
            classTypeValidationError = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else
        {
            // Marked visited before validateClass runs, so a cycle that reaches this object again
            // during its own validation takes the first branch instead of recursing.
            context.setVisited(this);
            classTypeValidationError = validateClass(context, version);
            context.setVisitedDetails(this, classTypeValidationError);
        }

        return classTypeValidationError;
    }

    /**
     * @see DoubleTypeValidationError#validate
     */
    @Override
    protected ClassTypeValidationError validateClass(final ValidateContext context,
                                                     final NMVersion version)
    {
         // Inherited attribute errors come first, then this class's own attribute errors, and
         // ClassTypeEngine.add combines them under this type id; the two nulls mean this class
         // adds no element-level or keyed errors.
         ClassTypeValidationError classTypeValidationError = super.validateClass(context, version);

         final List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
         String[] emElementErrorsStr = null;
         Map<String, List<ValidationError>> validationErrorsStr = null;

         return ClassTypeEngine.add(typeId(), classTypeValidationError,
                                    attributeValidationErrorList,
                                    emElementErrorsStr, validationErrorsStr);
    }

    /** @see DoubleTypeValidationError#validate */
    private List<AttributeValidationError> validateAttributes(final ValidateContext context,
                                                              final NMVersion version)
    {
        // Starts null; each AttributeEngine.add call receives the list so far plus one field's
        // result and returns the list to carry on with, so a null can come back when no field
        // reports anything.
        List<AttributeValidationError> attributeValidationErrorList = null;

        attributeValidationErrorList =
            AttributeEngine.add(attributeValidationErrorList,
                Engine.instance._minViolation.validate(_minViolation, _minViolationNull, context, version));

        attributeValidationErrorList =
            AttributeEngine.add(attributeValidationErrorList,
                Engine.instance._maxViolation.validate(_maxViolation, _maxViolationNull, context, version));

        attributeValidationErrorList =
            AttributeEngine.add(attributeValidationErrorList,
                Engine.instance._value.validate(_value, _valueNull, context, version));

        return attributeValidationErrorList;
    }

    @Override
    public DoubleTypeValidationError deepCopy (final CopyContext copyContext)
    {
        // A blank instance is filled by deepCopyAttributes, which each level of the hierarchy
        // extends by calling super first.
        DoubleTypeValidationError copy = new DoubleTypeValidationError();

        deepCopyAttributes(copy, copyContext);

        return copy;
    }

    protected void deepCopyAttributes(final DoubleTypeValidationError copy,
                                      final CopyContext copyContext)
    {
        // Inherited attributes are copied first; the doubles and their flags are then assigned
        // directly, flags included, so an undefined field stays undefined in the copy.
        super.deepCopyAttributes(copy, copyContext);

        copy._minViolation = this._minViolation;
        copy._minViolationNull = this._minViolationNull;
        copy._maxViolation = this._maxViolation;
        copy._maxViolationNull = this._maxViolationNull;
        copy._value = this._value;
        copy._valueNull = this._valueNull;
    }

    @Override
    public ClassTypeDelta delta (final ModelObject modelObject,
                                 final DeltaContext context)
    {
        ClassTypeDelta classTypeDelta = null;
        // The pair is keyed by the identity of both sides, so comparing the same two objects again
        // within one DeltaContext returns the stored delta.
        final IdentityPair<ModelObject> pair =
                  new IdentityPair<ModelObject>((ModelObject)this, modelObject);

        if(context.wasVisited(pair))
        {
            classTypeDelta = (ClassTypeDelta)context.getVisitedDetails(pair);
        }
        else
        {
            // Marked before the attributes are compared, so a cycle leading back to this pair
            // takes the first branch instead of recursing.
            context.setVisited(pair);
    
            // A null other side yields only a null-delta, left FALSE and right TRUE, matching this
            // side present and the other absent; no attributes are compared.
            if(modelObject == null)
            {
                classTypeDelta = new ClassTypeDelta();
                final BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                classTypeDelta.setNullDelta(nullDelta);
            }
            else if(!typeId().equals(modelObject.typeId()))
            {
                classTypeDelta = new ClassTypeDelta();
                final StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(modelObject.typeId());
                classTypeDelta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                    // The cast relies on the type ids having matched in the check above.
                    List<AttributeDelta> attributeDeltaList = deltaAttributes((DoubleTypeValidationError)modelObject, context);

                    // A null list leaves classTypeDelta null, which is how this method reports two
                    // objects with no differences.
                    if(attributeDeltaList != null)
                    {
                        classTypeDelta = new ClassTypeDelta();
                        classTypeDelta.setTypeId(typeId());
                        AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                        attributeDeltaList.toArray(attributeDeltas);
                        classTypeDelta.setAttributeDeltas(attributeDeltas);
                    }
                }
    
            // Only non-null deltas are recorded as details for the pair.
            if (classTypeDelta != null)
            {
                context.setVisitedDetails(pair, classTypeDelta);
            }
        }

        return classTypeDelta;
    }

    /** @see DoubleTypeValidationError#delta */
    protected List<AttributeDelta> deltaAttributes(final DoubleTypeValidationError modelObject,
                                                   final DeltaContext context)
    {
        List<AttributeDelta> attributeDeltaList = super.deltaAttributes(modelObject, context);

        // A ClassDeltaPolicy registered under TYPE_ID narrows the comparison to the attributes it
        // lists, each with its own TypeDeltaAlgorithm; without a policy all three fields are
        // compared by the engines' default delta.
        final ClassDeltaPolicy classDeltaPolicy =
            (ClassDeltaPolicy)context.getPolicy(TYPE_ID);

        if(classDeltaPolicy == null)
        {
            // An undefined field is passed as null and a defined one as a boxed Double; for
            // example minViolation 1.5 here and undefined on the other side compares 1.5 against
            // null.
            attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                Engine.instance._minViolation.delta(_minViolationNull ? null : _minViolation,
                                                modelObject._minViolationNull ? null : modelObject._minViolation,
                                                context));
            attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                Engine.instance._maxViolation.delta(_maxViolationNull ? null : _maxViolation,
                                                modelObject._maxViolationNull ? null : modelObject._maxViolation,
                                                context));
            attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                Engine.instance._value.delta(_valueNull ? null : _value,
                                                modelObject._valueNull ? null : modelObject._value,
                                                context));
        }
        else
        {
            // Fields the policy does not list are skipped and never show up in the delta, even
            // when they differ.
            if(classDeltaPolicy.containsAttribute(DoubleTypeValidationError.Attributes.minViolation))
            {
                TypeDeltaAlgorithm typeDeltaAlgorithm = 
                    classDeltaPolicy.getTypeDeltaAlgorithm(DoubleTypeValidationError.Attributes.minViolation);

                attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                    Engine.instance._minViolation.delta(_minViolationNull ? null : _minViolation,
                                                  modelObject._minViolationNull ? null : modelObject._minViolation,
                                                  typeDeltaAlgorithm, context));
            }
            if(classDeltaPolicy.containsAttribute(DoubleTypeValidationError.Attributes.maxViolation))
            {
                TypeDeltaAlgorithm typeDeltaAlgorithm = 
                    classDeltaPolicy.getTypeDeltaAlgorithm(DoubleTypeValidationError.Attributes.maxViolation);

                attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                    Engine.instance._maxViolation.delta(_maxViolationNull ? null : _maxViolation,
                                                  modelObject._maxViolationNull ? null : modelObject._maxViolation,
                                                  typeDeltaAlgorithm, context));
            }
            if(classDeltaPolicy.containsAttribute(DoubleTypeValidationError.Attributes.value))
            {
                TypeDeltaAlgorithm typeDeltaAlgorithm = 
                    classDeltaPolicy.getTypeDeltaAlgorithm(DoubleTypeValidationError.Attributes.value);

                attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                    Engine.instance._value.delta(_valueNull ? null : _value,
                                                  modelObject._valueNull ? null : modelObject._value,
                                                  typeDeltaAlgorithm, context));
            }
        }
        return attributeDeltaList;
    }

    /**
     * Per-class metadata singleton: it holds one AttributeEngine for each own field, set up in
     * initialise, and every instance method reaches its fields' engines through Engine.instance.
     */
    public static final class Engine extends PrimitiveTypeValidationError.Engine
    {
        /**
         * Registered as concrete and final, matching the final class above.
         */
        public static final Engine instance =
                         new Engine(DoubleTypeValidationError.class,
                         /* abstract */ false, /* final */ true);

        public AttributeEngine<Attributes> _minViolation;
        public AttributeEngine<Attributes> _maxViolation;
        public AttributeEngine<Attributes> _value;

        protected Engine(final Class<?> type,
                         final boolean isAbstract,
                         final boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise()
        {
            // Inherited attribute engines are set up before this class's own.
            super.initialise();

            // One empty set of affecting contexts is shared by all three attribute engines.
            final HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts =
                new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

            // Each field gets its own DoubleTypeEngine with both bounds null and both flags false,
            // and its contextual maps stay empty, so no per-context engine or presence is
            // registered.
            final TypeEngine minValueDefaultTypeEngine = 
                new DoubleTypeEngine(null, null, false, false);
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> minValueContextualTypeEngines = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> minValueContextualAttributePresence = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

            // The second argument is true for all three doubles, whereas the object field of
            // DynamicTypeValidationError passes false.
            this._minViolation =
                 new AttributeEngine<Attributes>(Attributes.minViolation,
                                                 true,
                                                 minValueDefaultTypeEngine,
                                                 minValueContextualTypeEngines,
                                                 minValueContextualAttributePresence,
                                                 affectingContexts);

            final TypeEngine maxValueDefaultTypeEngine = 
                new DoubleTypeEngine(null, null, false, false);
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> maxValueContextualTypeEngines = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> maxValueContextualAttributePresence = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

            this._maxViolation =
                 new AttributeEngine<Attributes>(Attributes.maxViolation,
                                                 true,
                                                 maxValueDefaultTypeEngine,
                                                 maxValueContextualTypeEngines,
                                                 maxValueContextualAttributePresence,
                                                 affectingContexts);

            final TypeEngine valueDefaultTypeEngine = 
                new DoubleTypeEngine(null, null, false, false);
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> valueContextualTypeEngines = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> valueContextualAttributePresence = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

            this._value =
                 new AttributeEngine<Attributes>(Attributes.value,
                                                 true,
                                                 valueDefaultTypeEngine,
                                                 valueContextualTypeEngines,
                                                 valueContextualAttributePresence,
                                                 affectingContexts);
        }

        @Override
        public DoubleTypeValidationError create()
        {
            // Returns an instance whose three fields all start undefined.
            return new DoubleTypeValidationError();
        }
    }

    /**
     * These are the attribute identifiers for the class identified by
     * {@link #TYPE_ID}
     */
     public static enum Attributes implements Versioned {
        /**
         * The first constant names an attribute with no field declared in this class;
         * minViolation, maxViolation and value key the three AttributeEngines and the delta policy
         * lookups.
         */
        manualValidationErrorsMap,
        minViolation,
        maxViolation,
        value;

        @Override
        public boolean isSupportedBy(final NMVersion version) {
                // Every attribute is reported as supported in every NMVersion.
                return true;
        }
    }

    @Override
    public boolean isSupportedBy(final NMVersion version) {
            // The class itself is reported as supported in every NMVersion.
            return true;
    }
}
