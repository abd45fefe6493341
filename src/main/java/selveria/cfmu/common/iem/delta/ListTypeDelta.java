/*
 * Holds the difference between two lists as an array of per-item deltas, alongside the null and
 * size attributes that the Attributes enum also names. Each operation (equality, validation, deep
 * copy and delta computation) first runs the superclass step and then passes the item array to the
 * itemDeltas AttributeEngine owned by the static Engine singleton. Validation and delta
 * computation record their results in the passed context, keyed on this object or on the pair of
 * compared objects. An object graph revisited during one walk is therefore handled only once, and
 * a cycle does not recurse forever.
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
 * ListTypeDelta - delta between two lists, held as per-item deltas.
 */
public final class ListTypeDelta extends CollectionTypeDelta {
    private static final long serialVersionUID = 1L;
    /**
     * Returned by typeId(), compared with the other object's typeId in delta to detect a type
     * mismatch, and used as the key for this class's delta policy.
     */
    public static final String TYPE_ID = "common_delta_ListTypeDelta";
    @Override
    public String typeId() {
        return TYPE_ID;
    }
    @Override
    public Object deltaId() {
        // The delta is identified by the instance itself, not by any of its values.
        return this;
    }

    @Override
    public String typeId(Class<?> invokerClass) {
        // Calls from this class or from its direct superclass resolve to this class's id; any
        // other invoker class is resolved by the superclass.
        return (invokerClass == ListTypeDelta.class || invokerClass == ListTypeDelta.class.getSuperclass()) ? TYPE_ID : super.typeId(invokerClass);
    }

    /**
     * Has no default, so it stays null until setItemDeltas is called; every method hands it to the
     * engine as it stands.
     */
    private IndexedItemDelta[] _itemDeltas;
    

    
    /// Attribute: itemDeltas 
    public void setItemDeltas( IndexedItemDelta[] _itemDeltas ) {
        // Stores the caller's array reference, so later writes to that array are seen by this
        // object.
        this._itemDeltas = _itemDeltas;
    }
    
    /// Attribute: itemDeltas 
    public IndexedItemDelta[] getItemDeltas() {
        return _itemDeltas;
    }
    
  //----------------------------------------------------------------------
    /** 
     * Hash code as computed by the superclass.
     */
    @Override
    public int hashCode() {
        // The item deltas are not mixed in, so two objects that differ only in their items get the
        // same hash.
        int code = super.hashCode();
        return code;
    }
    /** 
     * Copy implementation that delegates to a deep copy
     * using the IEM exchange model type.
     */
    @Override
    public ListTypeDelta copy() {
        // Each call builds a fresh CopyContext, so no copy state is shared between separate copy()
        // calls.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    
    /**
     * Compares this {@link ListTypeDelta} and the given {@link ModelObject}.
     * Calls deepequals on parent class.
     */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // Identity is a shortcut; otherwise equals stays false unless the superclass comparison
        // passes and o is also a ListTypeDelta.
        boolean equals = this == o;

        if ( !equals && super.deepEquals(o, context) ) {
            if (o instanceof ListTypeDelta) {
                ListTypeDelta that = (ListTypeDelta) o;
                
                // The array engine built in Engine.initialise compares the two arrays under the
                // same context as the superclass check.
                equals = Engine.instance._itemDeltas.deepEquals(_itemDeltas, that._itemDeltas, context);
            } 
        }
        return equals;
    }
    
    
    
     /**
     * Validates this object by validating the current object as well
     * as those in the object subtree. Uses the provided
     * {@link ValidateContext} to avoid validating objects more than once.
     * 
     * @param context the {@link ValidateContext} instance to allow us to 
     * keep track of the validation running on this object
     * 
     *  @param version the {@link NMVersion} to use to guide validation
     */
    @Override
    public ClassTypeValidationError validate( ValidateContext context, NMVersion version ) {
        ClassTypeValidationError error = null;
        
        // A repeat visit returns the stored result (null when no errors were found) instead of
        // validating again.
        if ( context.wasVisited( this ) ) {
            error = (ClassTypeValidationError) context.getVisitedDetails( this );
        }
        else {
            // Marking before validating means a subtree that refers back to this object stops here
            // rather than recursing.
            context.setVisited( this );
           
            error = validateClass( context, version );
            
            context.setVisitedDetails( this, error );
        }
        return error;
    }
    
    
    /** 
     * Engine Validation of this class
     */
    @Override
    protected ClassTypeValidationError validateClass( ValidateContext context, NMVersion version ) {
        // Superclass errors and this class's attribute errors are merged into one
        // ClassTypeValidationError by ClassTypeEngine.add.
        ClassTypeValidationError error = super.validateClass( context, version );
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version );
        
        // This class adds no element-level or keyed validation errors, so both are passed as null.
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        
        return ClassTypeEngine.add( typeId(), error, 
                attributeValidationErrorList, 
                emElementErrorsStr,
                validationErrorsStr );
    }
    /**
     * Validate attributes 
     */
    private List<AttributeValidationError> validateAttributes( ValidateContext context, NMVersion version ) {
        List<AttributeValidationError> errors = null;
                
        // Starts from a null list; AttributeEngine.add merges in whatever the item array
        // validation returns.
        errors = AttributeEngine.add( errors, Engine.instance._itemDeltas.validate( _itemDeltas, context, version ) );
                
        return errors;
    }
    
    //----------------------------------------------------------------------
            
    
     /**
      * Check if this class supports the passed version.
      */
    @Override
    public boolean isSupportedBy(NMVersion version) {
        // Every protocol version is accepted.
        return true;
    }
    
    /**
     * Deep copy of this object
     */
    @Override
    public ListTypeDelta deepCopy( CopyContext context ) {
        ListTypeDelta copy = new ListTypeDelta();
        
        deepCopyAttributes(copy, context);
        
        return copy;
    }
    /** 
     * Deep copy of attributes by calling copy hierarchy
     */
    protected void deepCopyAttributes(ListTypeDelta copy, CopyContext context) {
        // Superclass attributes are copied first, into the same copy object, before the item
        // array.
        super.deepCopyAttributes(copy, context);
        
        // The engine copies the array through the shared context rather than assigning the
        // reference.
        copy._itemDeltas = Engine.instance._itemDeltas.deepCopy(_itemDeltas, context);
    }
        
   
    /**
     * Delta handling
     */
    @Override
    public ClassTypeDelta delta( ModelObject o, DeltaContext context ) {
        // Stays null when the objects are the same type and no attribute differs; a null result
        // means "no difference".
        ClassTypeDelta delta = null;
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>( this, o );
        
        // The pair (this, o) is the cache key, so the same two objects compared again reuse the
        // earlier delta.
        if ( context.wasVisited( identityPair ) ) {
            delta = (ClassTypeDelta) context.getVisitedDetails( identityPair );
        }
        else {
            // Marked before the attributes are compared so that a cycle back to this pair ends at
            // the visited check.
            context.setVisited( identityPair );
        
            // A null other object gives a delta holding only a null delta with left FALSE and
            // right TRUE; no attributes are compared.
            if ( o == null ) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft( Boolean.FALSE );
                nullDelta.setRight( Boolean.TRUE );
                delta.setNullDelta(nullDelta);
            }
            else if ( !typeId().equals( o.typeId() ) ) {
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight( o.typeId() ); // right is different type
                delta.setTypeIdDelta(typeIdDelta);
            }
            else {
                // The cast rests on the matching typeId checked just above.
                List<AttributeDelta> attributeDeltaList = deltaAttributes( (ListTypeDelta) o, context );
           
                // deltaAttributes returns null when nothing differs, so no ClassTypeDelta is
                // built.
                if ( attributeDeltaList != null ) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[ attributeDeltaList.size() ];
                    attributeDeltaList.toArray( attributeDeltas );
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
        
            // Only a non-null delta is stored as details; the pair stays marked visited either
            // way.
            if ( delta != null ) {
                context.setVisitedDetails( identityPair, delta );
            }
        }
        
        return delta;
    }
       
    /**
     * Delta all attributes of this object
     */
    protected List<AttributeDelta> deltaAttributes( ListTypeDelta that, DeltaContext context ) {
        List<AttributeDelta> deltas = super.deltaAttributes( that, context );
        // The policy registered under TYPE_ID, if any, selects which attributes are compared and
        // with which algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy( TYPE_ID );
        if ( classPolicy == null ) {
            // With no policy, the item arrays are always compared using the engine's default
            // algorithm.
            deltas = AttributeEngine.add( deltas, Engine.instance._itemDeltas.delta( _itemDeltas, that._itemDeltas, context ) );
        } else {
            // With a policy, itemDeltas is compared only if the policy lists it; otherwise only
            // the superclass deltas are returned.
            if ( classPolicy.containsAttribute( Attributes.itemDeltas ) ) {
        		TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm( Attributes.itemDeltas );
                deltas = AttributeEngine.add( deltas, Engine.instance._itemDeltas.delta( _itemDeltas, that._itemDeltas, algorithm, context ) );
            }
        }
        return deltas;
    }
    
    
    
    //----------------------------------------------------------------------
 
    public enum Attributes implements Versioned {
            /**
             * Every constant is accepted by every version, as isSupportedBy always returns true.
             */
            nullDelta,
                    
            sizeDelta,
                    
            itemDeltas;
    
        @Override public boolean isSupportedBy( NMVersion version ) {
            return true;
        }
    }
    
    public static final class Engine extends CollectionTypeDelta.Engine {
        /**
         * Single shared engine for the class, registered as not abstract and final.
         */
        public static final Engine instance = new Engine( ListTypeDelta.class, false, true );
        
        /**
         * Assigned in initialise, so it is null until that has run.
         */
        public AttributeEngine<Attributes> _itemDeltas;
                
        protected Engine( Class<?> type, boolean isAbstract, boolean isFinal ) {
            super( type, isAbstract, isFinal );
        }
        
        @Override
        protected void initialise() {
            // Superclass attribute engines are set up before this class's own.
            super.initialise();
                    
            
        // Left empty, so no validation context is registered as affecting itemDeltas.
        HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
            
            // Array engine whose element engine is the class engine of IndexedItemDelta, so each
            // item is handled as an IndexedItemDelta.
            TypeEngine defaultEngine = new ArrayTypeEngine( null, null, false, false, false, false, new ClassTypeEngine( IndexedItemDelta.Engine.instance )  );
            
            // No context-specific engines are registered, so the default engine applies in every
            // context.
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            
            
            // No context-specific presence rules are registered.
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            
            _itemDeltas = new AttributeEngine<Attributes>(Attributes.itemDeltas,
                false,
                defaultEngine,  
                contextualEngines, 
                contextualOptionality, 
                affectingContexts );
        }


        @Override
        public ListTypeDelta create() {
            // Returns a new instance with no item deltas set.
            return new ListTypeDelta();
        }

    }
    
    
}
