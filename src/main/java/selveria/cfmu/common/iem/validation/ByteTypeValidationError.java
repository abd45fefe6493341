/*
 * A validation error that carries three optional byte attributes: minViolation, maxViolation and
 * value. Each attribute is kept as a raw byte plus a null flag, and its getter throws
 * UndefinedPrimitiveFieldException while the flag is set. Copying, deep equality, validation and
 * delta building each call the superclass first. They then hand every attribute's byte and null
 * flag to the matching AttributeEngine held by the singleton Engine.instance. validate and delta
 * record visited objects in their context, so an object or pair reached again during one traversal
 * is not processed a second time.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ByteTypeEngine;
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
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ByteTypeValidationError extends PrimitiveTypeValidationError {

    private static final long serialVersionUID = 1L;

    /**
     * Same literal that typeId() returns; deltaAttributes also uses it as the key when it looks up
     * a ClassDeltaPolicy.
     */
    public static final java.lang.String TYPE_ID =
            "common_validation_ByteTypeValidationError";

    @Override
    public java.lang.String typeId() {
        return "common_validation_ByteTypeValidationError";
    }

    /**
     * The object itself serves as its delta identity, so two distinct instances never share an id
     * even when their contents match.
     */
    @Override
    public Object deltaId() {
        return this;
    }

    @Override
    public java.lang.String typeId(Class<?> invokerClass) {
        // Returns this type's id when the caller is this class or its direct superclass; any other
        // invoker class goes to the superclass, which answers for classes higher up the hierarchy.
        if ( invokerClass == ByteTypeValidationError.class || invokerClass == ByteTypeValidationError.class.getSuperclass() ) {
            return "common_validation_ByteTypeValidationError";
        }
        else {
            return super.typeId(invokerClass);
        }
    }

    /**
     * These constants are the keys a ClassDeltaPolicy is asked about in deltaAttributes;
     * isSupportedBy returns true for every version, so no attribute is limited by version.
     */
    public static enum Attributes implements Versioned {
        manualValidationErrorsMap, minViolation, maxViolation, value
        ;

        @Override
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
    }

    private byte _minViolation;
    /**
     * The flag starts true, so a new instance reports minViolation as null until setMinViolation
     * runs; the same holds for the other two attributes.
     */
    private boolean _minViolationNull = true;


    /**
     * Stores the byte and clears the null flag in one step, so a value set here is always readable
     * through the getter.
     */
    public void  setMinViolation(byte data) {
        _minViolation = data;
        _minViolationNull = false;
    }
    /**
     * If the return value of this operation has to be used in a calculation
     * or in order to set the field as primitive on another ModelObject, the calling code must
     * check that it's not null. If its null, retrieving the field triggers an exception.
     * <code>
     * if ( ! yourModelObject.isYourPrimitiveFieldNull() ) {
     *     yourModelObject.setYourPrimitiveField(yourCalculationModelObject.getYourPrimitiveField());
     * }
     * </code>
     */
    public byte getMinViolation() {
        if ( _minViolationNull ) {
            throw new UndefinedPrimitiveFieldException("minViolation");
        }
        return _minViolation;
    }
    /**
     * Reset the value of this attribute to null, e.g. by your 'Parser/Builder/Creator'
     */
    public void setMinViolationNull() {
        // Only the flag changes; the old byte stays in _minViolation and is still passed along
        // with the flag by copy, equality, validation and delta.
        _minViolationNull = true;
    }

    public boolean isMinViolationNull() {
        return _minViolationNull;
    }

    private byte _maxViolation;
    private boolean _maxViolationNull = true;


    public void  setMaxViolation(byte data) {
        _maxViolation = data;
        _maxViolationNull = false;
    }
    /**
     * If the return value of this operation has to be used in a calculation
     * or in order to set the field as primitive on another ModelObject, the calling code must
     * check that it's not null. If its null, retrieving the field triggers an exception.
     * <code>
     * if ( ! yourModelObject.isYourPrimitiveFieldNull() ) {
     *     yourModelObject.setYourPrimitiveField(yourCalculationModelObject.getYourPrimitiveField());
     * }
     * </code>
     */
    public byte getMaxViolation() {
        if ( _maxViolationNull ) {
            throw new UndefinedPrimitiveFieldException("maxViolation");
        }
        return _maxViolation;
    }
    /**
     * Reset the value of this attribute to null, e.g. by your 'Parser/Builder/Creator'
     */
    public void setMaxViolationNull() {
        _maxViolationNull = true;
    }

    public boolean isMaxViolationNull() {
        return _maxViolationNull;
    }

    private byte _value;
    private boolean _valueNull = true;


    public void  setValue(byte data) {
        _value = data;
        _valueNull = false;
    }
    /**
     * If the return value of this operation has to be used in a calculation
     * or in order to set the field as primitive on another ModelObject, the calling code must
     * check that it's not null. If its null, retrieving the field triggers an exception.
     * <code>
     * if ( ! yourModelObject.isYourPrimitiveFieldNull() ) {
     *     yourModelObject.setYourPrimitiveField(yourCalculationModelObject.getYourPrimitiveField());
     * }
     * </code>
     */
    public byte getValue() {
        if ( _valueNull ) {
            throw new UndefinedPrimitiveFieldException("value");
        }
        return _value;
    }
    /**
     * Reset the value of this attribute to null, e.g. by your 'Parser/Builder/Creator'
     */
    public void setValueNull() {
        _valueNull = true;
    }

    public boolean isValueNull() {
        return _valueNull;
    }



  @Override
    public int hashCode() {
        // Adds nothing to the superclass hash, so the three byte attributes here never change the
        // hash code.
        int code = super.hashCode();
        
        return code;
    }

    @Override
    public ByteTypeValidationError copy() {
        // Starts a new CopyContext for the IEM model type; all copying then goes through deepCopy.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }


    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // The identity check comes first. Otherwise the superclass must agree and o must be this
        // type before the attributes are compared. If o is of another class, equals stays false.
        boolean equals = this == o;
        if(!equals) {
            if(super.deepEquals(o, context)) {
                if(o instanceof ByteTypeValidationError) {
                    ByteTypeValidationError that = (ByteTypeValidationError)o;
                    
                    // Each engine compares a byte together with its null flag. Because && stops at
                    // the first false, later attributes are not compared once one differs.
                    equals = Engine.instance._minViolation.deepEquals(this._minViolation, this._minViolationNull, that._minViolation, that._minViolationNull,context)
                    &&
                Engine.instance._maxViolation.deepEquals(this._maxViolation, this._maxViolationNull, that._maxViolation, that._maxViolationNull,context)
                    &&
                Engine.instance._value.deepEquals(this._value, this._valueNull, that._value, that._valueNull,context);
                }
            }
        }
        return equals;
    }

    @Override
    public ClassTypeValidationError validate( ValidateContext context, final NMVersion version) {
        ClassTypeValidationError error = null;
        // Returns the stored result for an object already seen, so an object reached more than
        // once in one validation run is checked only once.
        if ( context.wasVisited(this) ) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else {
            // The object is marked visited before validateClass runs, so a call that comes back to
            // this object during its own validation takes the first branch instead of recursing.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    
    
    @Override
    protected ClassTypeValidationError validateClass(
            ValidateContext context, final NMVersion version) 
    {
        // Merges the superclass errors with this class's attribute errors under this type id. This
        // class passes null for both the element-error strings and the error map.
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        return ClassTypeEngine.add(typeId(), 
                error, attributeValidationErrorList, 
                emElementErrorsStr, validationErrorsStr);
    }
    private List<AttributeValidationError> validateAttributes(ValidateContext context, final NMVersion version) {
        // The list starts as null and goes through AttributeEngine.add once per attribute, in the
        // order minViolation, maxViolation, value.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors, Engine.instance._minViolation.validate(_minViolation, _minViolationNull,context, version));
        errors = AttributeEngine.add(errors, Engine.instance._maxViolation.validate(_maxViolation, _maxViolationNull,context, version));
        errors = AttributeEngine.add(errors, Engine.instance._value.validate(_value, _valueNull,context, version));
        return errors;
    }

    @Override
    public ByteTypeValidationError deepCopy(CopyContext context) {
        // A new instance starts with every null flag true; deepCopyAttributes then overwrites both
        // the bytes and the flags.
        ByteTypeValidationError copy = new ByteTypeValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }
    
    /**
     * Copies this ModelObject's attributes, including those of the super classes, into the given copy.
     * @param copy the ModelObject to copy this ModelObject's attributes into.
     * @param context the copy context passed on to the super class.
     */
    protected void deepCopyAttributes(ByteTypeValidationError copy, CopyContext context) {
        // Inherited attributes are copied first. Each byte is copied together with its flag, so an
        // attribute that is null here is also null in the copy.
        super.deepCopyAttributes(copy, context);
    copy._minViolation = _minViolation;
    copy._minViolationNull = _minViolationNull;
    copy._maxViolation = _maxViolation;
    copy._maxViolationNull = _maxViolationNull;
    copy._value = _value;
    copy._valueNull = _valueNull;
    }
    
    @Override
    public selveria.cfmu.common.iem.delta.ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        selveria.cfmu.common.iem.delta.ClassTypeDelta delta = null;
        // The cache key is the (this, o) pair, so the same comparison reached again in one
        // traversal returns the delta already recorded.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if ( context.wasVisited(identityPair) ) {
            delta = (selveria.cfmu.common.iem.delta.ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else {
            context.setVisited(identityPair);
            // A null argument yields a delta that holds only a null-state difference. Left is
            // false because this object exists; right is true because the other is null.
            if ( o == null ) {
                delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                selveria.cfmu.common.iem.delta.BooleanTypeDelta nullDelta = new selveria.cfmu.common.iem.delta.BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            
            else if ( !typeId().equals(o.typeId())) {
                delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                selveria.cfmu.common.iem.delta.StringTypeDelta typeIdDelta = new selveria.cfmu.common.iem.delta.StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            
            else {
                // A null list means no attribute differed. In that case delta stays null and the
                // method returns null for the pair.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((ByteTypeValidationError)o, context);
                if ( attributeDeltaList != null) {
                    delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                    delta.setTypeId(typeId());
                    selveria.cfmu.common.iem.delta.AttributeDelta[] attributeDeltas = 
                        new selveria.cfmu.common.iem.delta.AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // The context stores details only for a delta that was actually built.
            if ( delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(ByteTypeValidationError that, DeltaContext context) {
        // Superclass attribute deltas come first; this class's deltas are added after them.
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)
            context.getPolicy("common_validation_ByteTypeValidationError");
        // With no policy for this type, all three attributes are compared by each engine's own
        // delta. With a policy, only the attributes it names are compared, each using the
        // algorithm the policy gives.
        if ( classPolicy == null ) {
            // An unset attribute is passed as null instead of its stale byte. For example, if
            // minViolation is unset here and set to 5 on that, the engine receives (null, 5).
            deltas = AttributeEngine.add(deltas, Engine.instance._minViolation.delta(this._minViolationNull ? null : this._minViolation, that._minViolationNull ? null : that._minViolation, context));
            
            deltas = AttributeEngine.add(deltas, Engine.instance._maxViolation.delta(this._maxViolationNull ? null : this._maxViolation, that._maxViolationNull ? null : that._maxViolation, context));
            
            deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(this._valueNull ? null : this._value, that._valueNull ? null : that._value, context));
        }
        else {
            
            if ( classPolicy.containsAttribute(Attributes.minViolation) ) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.minViolation);
                deltas = AttributeEngine.add(deltas,
                    Engine.instance._minViolation.delta(this._minViolationNull ? null : this._minViolation, that._minViolationNull ? null : that._minViolation, algorithm, context));
            }
            
            if ( classPolicy.containsAttribute(Attributes.maxViolation) ) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.maxViolation);
                deltas = AttributeEngine.add(deltas,
                    Engine.instance._maxViolation.delta(this._maxViolationNull ? null : this._maxViolation, that._maxViolationNull ? null : that._maxViolation, algorithm, context));
            }
            
            if ( classPolicy.containsAttribute(Attributes.value) ) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.value);
                deltas = AttributeEngine.add(deltas,
                    Engine.instance._value.delta(this._valueNull ? null : this._value, that._valueNull ? null : that._value, algorithm, context));
            }
        }
        return deltas;
    }

    public static final class Engine extends PrimitiveTypeValidationError.Engine {

        /**
         * The singleton is built for this class, marked not abstract and final. The instance
         * methods above reach their attribute engines only through it.
         */
        public static final Engine instance = new Engine(ByteTypeValidationError.class, false, true);

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }
        /**
         * These fields stay null until initialise runs; the constructor does not set them.
         */
        public AttributeEngine<Attributes> _minViolation;
        public AttributeEngine<Attributes> _maxViolation;
        public AttributeEngine<Attributes> _value;
        @Override
        protected void initialise() {
            super.initialise();
            // Every attribute engine receives this same affectingContexts set. The two maps are
            // replaced with new empty ones before each later attribute, so no attribute shares
            // them.
            final Set<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
            TypeEngine defaultEngine;
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            // Each attribute gets its own ByteTypeEngine built with the same arguments. No
            // contextual engine or optionality entry is added, so the maps stay empty.
            defaultEngine = new ByteTypeEngine(null, null, Boolean.FALSE,Boolean.FALSE);
    _minViolation =
                    new AttributeEngine<Attributes>(Attributes.minViolation, true,
                        defaultEngine, contextualEngines,
                        contextualOptionality, affectingContexts);

            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            defaultEngine = new ByteTypeEngine(null, null, Boolean.FALSE,Boolean.FALSE);
    _maxViolation =
                    new AttributeEngine<Attributes>(Attributes.maxViolation, true,
                        defaultEngine, contextualEngines,
                        contextualOptionality, affectingContexts);

            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            defaultEngine = new ByteTypeEngine(null, null, Boolean.FALSE,Boolean.FALSE);
    _value =
                    new AttributeEngine<Attributes>(Attributes.value, true,
                        defaultEngine, contextualEngines,
                        contextualOptionality, affectingContexts);

        }

        @Override
        public ByteTypeValidationError create() {
            // Returns an instance whose three byte attributes all report null.
            return new ByteTypeValidationError();
        }
        
    }

    @Override
    public boolean isSupportedBy(NMVersion version) {
        // Always true, so this type is accepted for every NMVersion.
        return true;
    }
    
}
