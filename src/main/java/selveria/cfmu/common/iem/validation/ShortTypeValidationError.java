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
import selveria.cfmu.common.em.engine.ShortTypeEngine;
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
 * Validation error for a short value. Each short field has a companion Null flag, because a
 * primitive cannot hold null. All fields start out unset.
 */
public final 
class ShortTypeValidationError extends PrimitiveTypeValidationError
 {
    /** Serial id. */
    private static final long serialVersionUID = 1L;
    /** The type id of this class. */
    public final static String TYPE_ID = "common_validation_ShortTypeValidationError";
    /* Attributes. */
    /**
     * Set _minViolation.
     */
    private short _minViolation;
    /**
     * True means "no value". While it is set, the short field is ignored and the getter throws.
     */
    private boolean _minViolationNull = true;
    /**
     * Set _maxViolation.
     */
    private short _maxViolation;
    private boolean _maxViolationNull = true;
    /**
     * Set _value.
     */
    private short _value;
    private boolean _valueNull = true;
    public
    /** {@inheritDoc} */
    String typeId() { return TYPE_ID; }
    
    /**
    * Returns the delta identifier of this object.
    * @return this object.
    */
    public
    Object deltaId() { return this; }
    
    /**
    * Returns the type id of this class cast as the specified class.
    * @param invokerClass The class of the concrete instance that invoked the method.
    * @return the type id of this class cast as the specified class.
    */
    public
    String typeId(Class<?> invokerClass) {
       // Both this class and its direct superclass resolve to this TYPE_ID. Any other class is
       // passed up the hierarchy.
       return (invokerClass==ShortTypeValidationError.class || invokerClass==ShortTypeValidationError.class.getSuperclass()) ? TYPE_ID : super.typeId(invokerClass);
    }
    
    /**
     * Sets the minViolation.
     * @param _minViolation the value of the violated minimum.
     */
    public
    void setMinViolation(short _minViolation){
        this._minViolation = _minViolation;
        // Setting a value always clears the null flag, so setMinViolation((short)0) counts as
        // defined and is not treated as unset.
        this._minViolationNull = false;

    }

    /**
     * Returns the _minViolation.
     * @return the value of the violated minimum.
     */
    public
    short getMinViolation() {
        if (this._minViolationNull) {
          // An unset field throws instead of returning the default 0, so callers must check
          // isMinViolationNull first.
          throw new UndefinedPrimitiveFieldException("minViolation");
        } else {
           return this._minViolation;
        }

    }

    /**
     * Sets to its null value the _minViolation.
     */
    public
    void setMinViolationNull() {
        // Only the flag is raised. The old short stays in the field but can no longer be read
        // through the getter.
        this._minViolationNull = true;
    }

    /**
     * Checks if is it null.
     * @return true if its value is null, false otherwise.
     */
    public
    boolean isMinViolationNull() {
        return this._minViolationNull;
    }

    /**
     * Sets the maxViolation.
     * @param _maxViolation the value of the violated maximum.
     */
    public
    void setMaxViolation(short _maxViolation){
        this._maxViolation = _maxViolation;
        // Clearing the flag makes the stored maximum readable through getMaxViolation.
        this._maxViolationNull = false;

    }

    /**
     * Returns the _maxViolation.
     * @return the value of the violated maximum.
     */
    public
    short getMaxViolation() {
        if (this._maxViolationNull) {
          // An unset maximum throws instead of returning 0.
          throw new UndefinedPrimitiveFieldException("maxViolation");
        } else {
           return this._maxViolation;
        }

    }

    /**
     * Sets to its null value the _maxViolation.
     */
    public
    void setMaxViolationNull() {
        // Only the flag changes. The stored short is kept but hidden.
        this._maxViolationNull = true;
    }

    /**
     * Checks if is it null.
     * @return true if its value is null, false otherwise.
     */
    public
    boolean isMaxViolationNull() {
        return this._maxViolationNull;
    }

    /**
     * Sets the value.
     * @param _value the validated value.
     */
    public
    void setValue(short _value){
        this._value = _value;
        // Clearing the flag marks the value as defined, including zero and negative values.
        this._valueNull = false;

    }

    /**
     * Returns the _value.
     * @return the validated value.
     */
    public
    short getValue() {
        if (this._valueNull) {
          // An unset value throws instead of returning 0.
          throw new UndefinedPrimitiveFieldException("value");
        } else {
           return this._value;
        }

    }

    /**
     * Sets to its null value the _value.
     */
    public
    void setValueNull() {
        // Only the flag changes. The stored short is kept but hidden.
        this._valueNull = true;
    }

    /**
     * Checks if is it null.
     * @return true if its value is null, false otherwise.
     */
    public
    boolean isValueNull() {
        return this._valueNull;
    }

    /**
     * @return the hash code of the superclass.
     */
    public
    int hashCode() {
        // Only the superclass hash is used, so the three short fields never affect the hash.
        int code = super.hashCode();
        return code;
    }
    
    public
    ShortTypeValidationError copy() {
        // Uses a fresh IEM copy context for a standalone deep copy.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Compares this object to the specified one, attribute by attribute.
     * @param o the object to compare this one.
     * @return true if all attributes are deeply equal, false otherwise.
     */
    public
    boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        boolean equals = this==o;
        if (!equals && super.deepEquals(o, context) && o instanceof ShortTypeValidationError) {
            ShortTypeValidationError that = (ShortTypeValidationError)o;
            // Each field is compared together with its null flag. This lets the engine treat two
            // unset fields as equal whatever shorts they hold. All three comparisons must hold.
            equals = Engine.instance._minViolation.deepEquals(this._minViolation, this._minViolationNull, that._minViolation, that._minViolationNull, context) && 
                     Engine.instance._maxViolation.deepEquals(this._maxViolation, this._maxViolationNull, that._maxViolation, that._maxViolationNull, context) && 
                     Engine.instance._value.deepEquals(this._value, this._valueNull, that._value, that._valueNull, context);
        }
        return equals;
    }

    public
    ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // The cache on visited objects stops repeat validation and cycles. The first result is
        // reused.
        if (context.wasVisited(this)) {
           error = (ClassTypeValidationError) context.getVisitedDetails(this);
        } else {
          // The object is marked visited before validation so re-entry stops at the check above.
          context.setVisited(this);
          error = validateClass(context, version);
          // memorise visited details
          context.setVisitedDetails(this, error);
        }
        return error;
    }
       
    protected
    ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        // other errors
        String[] emElementErrorsStr = null; 
        Map<String, List<ValidationError>> validationErrorsStr = null; 
        // No element-level or free-form errors are added. Only the superclass error and the field
        // errors are merged.
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private
    List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;
        // validates minViolation
        errors = AttributeEngine.add(errors, Engine.instance._minViolation.validate(this._minViolation, this._minViolationNull, context, version));
        // validates maxViolation
        errors = AttributeEngine.add(errors, Engine.instance._maxViolation.validate(this._maxViolation, this._maxViolationNull, context, version));
        // validates value
        errors = AttributeEngine.add(errors, Engine.instance._value.validate(this._value, this._valueNull, context, version));
        return errors;
    }

    public 
    ShortTypeValidationError deepCopy(CopyContext context) {
        ShortTypeValidationError copy = new ShortTypeValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected 
    void deepCopyAttributes(ShortTypeValidationError copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
        // copy minViolation
        copy._minViolation = this._minViolation;
        // The null flag must be copied along with the value, or a copy of an unset field would
        // wrongly read as defined.
        copy._minViolationNull = this._minViolationNull;
        // copy maxViolation
        copy._maxViolation = this._maxViolation;
        copy._maxViolationNull = this._maxViolationNull;
        // copy value
        copy._value = this._value;
        copy._valueNull = this._valueNull;

    }
    
    public final
    ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        ClassTypeDelta delta = null;
        // Identity pairs cache one delta per compared pair of objects in this context.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);
            // A missing other object gives only a null delta: left present, right null.
            if (o == null) {
               delta = new ClassTypeDelta();
               BooleanTypeDelta nullDelta = new BooleanTypeDelta();
               nullDelta.setLeft(Boolean.FALSE);
               nullDelta.setRight(Boolean.TRUE);
               delta.setNullDelta(nullDelta);
            } else if (!this.typeId().equals(o.typeId())) {
                // types differ, not considering inheritance here
               delta = new ClassTypeDelta();
               // Different type ids give a type id delta only, and no attributes are compared.
               StringTypeDelta typeIdDelta = new StringTypeDelta();
               typeIdDelta.setLeft(typeId());
               typeIdDelta.setRight(o.typeId());
               delta.setTypeIdDelta(typeIdDelta);
            } else {
                // same type here, delta using attributes
              List<AttributeDelta> attributeDeltaList = deltaAttributes((ShortTypeValidationError)o, context);
              // A null list means there are no differences. Null is then returned and nothing is
              // cached.
              if (attributeDeltaList != null) {
                 // if some deltas were detected
                 delta = new ClassTypeDelta();
                 delta.setTypeId(typeId());
                 AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                 attributeDeltaList.toArray(attributeDeltas);
                 delta.setAttributeDeltas(attributeDeltas);
              }
            }
            // Only deltas that exist are cached.
            if (delta != null) {
               context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }
    
    protected
    List<AttributeDelta> deltaAttributes(ShortTypeValidationError that, DeltaContext context){
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // With no policy, all three fields are compared. With a policy, only the listed fields are
        // compared, each with its own algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);
        if (classPolicy == null) {
            // An unset field is boxed as null, not as its stale short. For example, an unset
            // minimum against a set minimum of 5 gives a null-to-5 delta rather than 0-to-5.
            deltas = AttributeEngine.add(deltas, Engine.instance._minViolation.delta((this._minViolationNull?null:this._minViolation), (that._minViolationNull?null:that._minViolation), context));
            deltas = AttributeEngine.add(deltas, Engine.instance._maxViolation.delta((this._maxViolationNull?null:this._maxViolation), (that._maxViolationNull?null:that._maxViolation), context));
            deltas = AttributeEngine.add(deltas, Engine.instance._value.delta((this._valueNull?null:this._value), (that._valueNull?null:that._value), context));
        } else {
            if (classPolicy.containsAttribute(Attributes.minViolation)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.minViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._minViolation.delta((this._minViolationNull?null:this._minViolation), (that._minViolationNull?null:that._minViolation), algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.maxViolation)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.maxViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._maxViolation.delta((this._maxViolationNull?null:this._maxViolation), (that._maxViolationNull?null:that._maxViolation), algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.value)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.value);
                deltas = AttributeEngine.add(deltas, Engine.instance._value.delta((this._valueNull?null:this._value), (that._valueNull?null:that._value), algorithm, context));
            }
        }
        return deltas;
    }
    
    /**
     * Every attribute reports support for every NMVersion.
     */
    public enum Attributes implements Versioned {
       manualValidationErrorsMap,
       minViolation,
       maxViolation,
       value,
       ;
       public 
       boolean isSupportedBy(NMVersion version) { return true; }
    }

    public
    boolean isSupportedBy(NMVersion version) { return true; }
          
    /**
     * This static member holds meta information about the associated class. Contrarily to the dynamic JAVA introspection, this class allows fast access to the methods which would
     * require reflection API otherwise.
     */
    public static final
    class Engine extends PrimitiveTypeValidationError.Engine {
       /**
        * An eager singleton for a concrete, final class. The attribute engines are filled in by
        * initialise.
        */
       public final static Engine instance = new Engine(ShortTypeValidationError.class, false, true);

       /**
       * Attribute engine associated with the _minViolation attribute. 
       */
       public AttributeEngine<Attributes> _minViolation;
       /**
       * Attribute engine associated with the _maxViolation attribute. 
       */
       public AttributeEngine<Attributes> _maxViolation;
       /**
       * Attribute engine associated with the _value attribute. 
       */
       public AttributeEngine<Attributes> _value;


       
       /** constructor. */
       protected
       Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
          super(type, isAbstract, isFinal);
       }

       protected
       void initialise() {
            super.initialise();
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
            TypeEngine defaultEngine = null; 
            // Each field gets its own ShortTypeEngine and new empty maps, so no per-context rules
            // apply. The affectingContexts set is shared by all three fields.
            defaultEngine = new ShortTypeEngine(null, null, false, false);
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            this._minViolation = new AttributeEngine<Attributes>(Attributes.minViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            defaultEngine = new ShortTypeEngine(null, null, false, false);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            this._maxViolation = new AttributeEngine<Attributes>(Attributes.maxViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            defaultEngine = new ShortTypeEngine(null, null, false, false);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            this._value = new AttributeEngine<Attributes>(Attributes.value, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
       }
       

       public 
       ShortTypeValidationError create() {
          return new ShortTypeValidationError();
       }
    }

}
