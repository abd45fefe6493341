/*
 * SetTypeValidationError adds one attribute to what CollectionTypeValidationError carries: an
 * array of TypeValidationError, one entry for each item of a set. Deep equality, validation,
 * copying and delta each handle the superclass part first. They then pass the array to the shared
 * Engine.instance._itemValidationErrors attribute engine. validate and delta record their results
 * in the context they receive, so an object or pair already seen returns the stored details
 * instead of being processed again. Engine.initialise must have built that attribute engine before
 * any of these methods use it.
 */
package selveria.cfmu.common.iem.validation;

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
 * Final, so the exact-class checks in typeId(Class) and the casts in delta need not allow for
 * subclasses.
 */
public final 
class SetTypeValidationError extends CollectionTypeValidationError
 {
    /** Serial id. */
    private static final long serialVersionUID = 1L;
    /** The type id of this class. */
    public final static String TYPE_ID = "common_validation_SetTypeValidationError";
    /* Attributes. */
    /**
     * Set _itemValidationErrors.
     */
    private TypeValidationError[] _itemValidationErrors;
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
       // Answers TYPE_ID when asked as this class or as its direct superclass, and otherwise
       // defers to the superclass; for example, invokerClass equal to
       // CollectionTypeValidationError.class yields TYPE_ID.
       return (invokerClass==SetTypeValidationError.class || invokerClass==SetTypeValidationError.class.getSuperclass()) ? TYPE_ID : super.typeId(invokerClass);
    }
    
    /**
     * Sets the itemValidationErrors.
     * @param _itemValidationErrors The rules validation errors associated with each item of this Set.
     */
    public
    void setItemValidationErrors(TypeValidationError[] _itemValidationErrors){
        // Stores the caller's array reference itself, so later changes the caller makes to that
        // array show through getItemValidationErrors.
        this._itemValidationErrors = _itemValidationErrors;

    }

    /**
     * Returns the _itemValidationErrors.
     * @return the rules validation errors associated with each item of this Set.
     */
    public
    TypeValidationError[] getItemValidationErrors() {
        return this._itemValidationErrors;

    }

    /**
     * @return the hash code of the superclass.
     */
    public
    int hashCode() {
        // The item errors play no part in the hash, so two objects that differ only in
        // _itemValidationErrors get the same code.
        int code = super.hashCode();
        return code;
    }
    
    public
    SetTypeValidationError copy() {
        // Starts a fresh copy context for the IEM exchange model, so nothing visited in an earlier
        // copy affects this one.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Compares this object to the specified one, attribute by attribute.
     * @param o the object to compare this one.
     * @return true if all attributes are deeply equal, false otherwise.
     */
    public
    boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // The identity check comes first; after that the superclass attributes and the runtime
        // type must both match before the item arrays are compared.
        boolean equals = this==o;
        if (!equals && super.deepEquals(o, context) && o instanceof SetTypeValidationError) {
            SetTypeValidationError that = (SetTypeValidationError)o;
            equals = Engine.instance._itemValidationErrors.deepEquals(this._itemValidationErrors, that._itemValidationErrors, context);
        }
        return equals;
    }

    public
    ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // An object already marked in this context returns its stored error, which keeps shared or
        // cyclic references from being validated twice.
        if (context.wasVisited(this)) {
           error = (ClassTypeValidationError) context.getVisitedDetails(this);
        } else {
          // Marked as visited before validateClass runs, so a cycle that leads back here takes the
          // branch above instead of recursing.
          context.setVisited(this);
          error = validateClass(context, version);
          // memorise visited details
          context.setVisitedDetails(this, error);
        }
        return error;
    }
       
    protected
    ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        // The superclass error is computed first and then merged with this class's attribute
        // errors under this type id; no element errors or error map are supplied, since both are
        // null.
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        // other errors
        String[] emElementErrorsStr = null; 
        Map<String, List<ValidationError>> validationErrorsStr = null; 
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private
    List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        // Starts as null and is replaced by whatever list AttributeEngine.add returns.
        List<AttributeValidationError> errors = null;
        // validates itemValidationErrors
        errors = AttributeEngine.add(errors, Engine.instance._itemValidationErrors.validate(_itemValidationErrors, context, version));
        return errors;
    }

    public 
    SetTypeValidationError deepCopy(CopyContext context) {
        // The new instance is empty until deepCopyAttributes fills it, with the superclass fields
        // first and then the item array.
        SetTypeValidationError copy = new SetTypeValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected 
    void deepCopyAttributes(SetTypeValidationError copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
        // deep copy of itemValidationErrors
        copy._itemValidationErrors = Engine.instance._itemValidationErrors.deepCopy(this._itemValidationErrors, context);

    }
    
    public final
    ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        ClassTypeDelta delta = null;
        // The visited key is the pair (this, o), so comparing this object with two different
        // partners gives two separate entries.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);
            // A null partner gives a null delta with left FALSE and right TRUE, which records that
            // this side is present and the other is null.
            if (o == null) {
               delta = new ClassTypeDelta();
               BooleanTypeDelta nullDelta = new BooleanTypeDelta();
               nullDelta.setLeft(Boolean.FALSE);
               nullDelta.setRight(Boolean.TRUE);
               delta.setNullDelta(nullDelta);
            } else if (!this.typeId().equals(o.typeId())) {
                // types differ, not considering inheritance here
               delta = new ClassTypeDelta();
               StringTypeDelta typeIdDelta = new StringTypeDelta();
               typeIdDelta.setLeft(typeId());
               typeIdDelta.setRight(o.typeId());
               delta.setTypeIdDelta(typeIdDelta);
            } else {
                // same type here, delta using attributes
              List<AttributeDelta> attributeDeltaList = deltaAttributes((SetTypeValidationError)o, context);
              // A null list means no attribute differs, so delta stays null; for example, two
              // objects with deeply equal item arrays return null.
              if (attributeDeltaList != null) {
                 // if some deltas were detected
                 delta = new ClassTypeDelta();
                 delta.setTypeId(typeId());
                 AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                 attributeDeltaList.toArray(attributeDeltas);
                 delta.setAttributeDeltas(attributeDeltas);
              }
            }
            // Only a non-null delta is stored, so an identical pair is marked visited but has no
            // details recorded.
            if (delta != null) {
               context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }
    
    protected
    List<AttributeDelta> deltaAttributes(SetTypeValidationError that, DeltaContext context){
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // With no policy registered for TYPE_ID, the item array is always diffed with the default
        // algorithm. With a policy, it is diffed only if the policy lists itemValidationErrors,
        // and then with that attribute's algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas, Engine.instance._itemValidationErrors.delta(this._itemValidationErrors, that._itemValidationErrors, context));
        } else {
            if (classPolicy.containsAttribute(Attributes.itemValidationErrors)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.itemValidationErrors);
                deltas = AttributeEngine.add(deltas, Engine.instance._itemValidationErrors.delta(this._itemValidationErrors, that._itemValidationErrors, algorithm, context));
            }
        }
        return deltas;
    }
    
    /**
     * Repeats the inherited attribute names next to itemValidationErrors, and every constant
     * reports itself as supported by any version.
     */
    public enum Attributes implements Versioned {
       manualValidationErrorsMap,
       minSizeViolation,
       maxSizeViolation,
       size,
       itemValidationErrors,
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
    class Engine extends CollectionTypeValidationError.Engine {
       /**
        * The one shared engine that every instance method uses, declared as neither abstract nor
        * final-restricted in its own flags beyond those passed here: isAbstract false, isFinal
        * true.
        */
       public final static Engine instance = new Engine(SetTypeValidationError.class, false, true);

       /**
       * Attribute engine associated with the _itemValidationErrors attribute. 
       */
       public AttributeEngine<Attributes> _itemValidationErrors;


       
       /** constructor. */
       protected
       Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
          super(type, isAbstract, isFinal);
       }

       protected
       void initialise() {
            // Runs the superclass initialisation first so the inherited attribute engines exist
            // before this one is added.
            super.initialise();
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
            TypeEngine defaultEngine = null; 
            // The attribute is typed as an array whose elements are handled by a class engine
            // built on TypeValidationError's shared engine.
            defaultEngine = new ArrayTypeEngine(null, null, false, false, false, false, new selveria.cfmu.common.em.engine.ClassTypeEngine(TypeValidationError.Engine.instance) );
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            // The contextual engine and optionality maps and the affecting-context set are all
            // left empty, so the default engine is the one that applies.
            this._itemValidationErrors = new AttributeEngine<Attributes>(Attributes.itemValidationErrors, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
       }
       

       public 
       SetTypeValidationError create() {
          // Returns a new instance with no item errors set; _itemValidationErrors stays null until
          // it is assigned.
          return new SetTypeValidationError();
       }
    }

}
