/*
 * Holds the before and after values of a nullable Long as two attributes, left and right, on top
 * of what PrimitiveTypeDelta holds. Equality, validation, copying and delta computation each run
 * the superclass step first and then handle left followed by right through the two
 * AttributeEngines that the static Engine singleton creates. Validation and delta computation
 * store results in their context keyed on this object or the compared pair, so each object or pair
 * is processed once per walk. A ClassDeltaPolicy registered under TYPE_ID can limit which of left
 * and right are compared and pick the algorithm for each.
 */
package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.LongWrapperTypeEngine;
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
 * LongTypeDelta - delta between two Long values.
 */
public final class LongTypeDelta extends PrimitiveTypeDelta {
    private static final long serialVersionUID = 1L;
    /**
     * Used as this class's type id, as the type check in delta, and as the lookup key for a delta
     * policy.
     */
    public static final String TYPE_ID = "common_delta_LongTypeDelta";
    @Override
    public String typeId() {
        return TYPE_ID;
    }
    @Override
    public Object deltaId() {
        // The delta's identity is the instance itself.
        return this;
    }

    @Override
    public String typeId(Class<?> invokerClass) {
        // Requests from this class or from PrimitiveTypeDelta return this id; any other invoker
        // class falls through to the superclass.
        return (invokerClass == LongTypeDelta.class || invokerClass == LongTypeDelta.class.getSuperclass()) ? TYPE_ID : super.typeId(invokerClass);
    }

    /**
     * Nullable wrapper; null is stored and passed to the engines as is.
     */
    private Long _left;

    

    /**
     * Nullable like left; the two values are independent and either can be set without the other.
     */
    private Long _right;

    

    
    /// Attribute: left 
    public void setLeft( Long _left ) {
        this._left = _left;
    }
    
    /// Attribute: left 
    public Long getLeft() {
        return _left;
    }

    
    /// Attribute: right 
    public void setRight( Long _right ) {
        this._right = _right;
    }
    
    /// Attribute: right 
    public Long getRight() {
        return _right;
    }

    
  //----------------------------------------------------------------------
    /** 
     * Hash code as computed by the superclass.
     */
    @Override
    public int hashCode() {
        // Neither left nor right contributes, so deltas that differ only in their values hash
        // alike.
        int code = super.hashCode();
        return code;
    }
    /** 
     * Copy implementation that delegates to a deep copy
     * using the IEM exchange model type.
     */
    @Override
    public LongTypeDelta copy() {
        // A new IEM CopyContext per call keeps separate copy() calls independent.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    
    /**
     * Compares this {@link LongTypeDelta} and the given {@link ModelObject}.
     * Calls deepequals on parent class.
     */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // Identity short-circuits; any other object must first pass the superclass comparison and
        // be a LongTypeDelta.
        boolean equals = this == o;

        if ( !equals && super.deepEquals(o, context) ) {
            if (o instanceof LongTypeDelta) {
                LongTypeDelta that = (LongTypeDelta) o;
                
                // The && means right is compared only when left already matches, for example left
                // 5 vs 6 returns false without looking at right.
                equals = Engine.instance._left.deepEquals(_left, that._left, context)
                        && 
                    Engine.instance._right.deepEquals(_right, that._right, context)
                        ;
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
        
        // A second visit returns the stored result, which is null if the first visit found no
        // errors.
        if ( context.wasVisited( this ) ) {
            error = (ClassTypeValidationError) context.getVisitedDetails( this );
        }
        else {
            // Marked before validating so that a reference back to this object during validation
            // ends at the visited check.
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
        // Superclass errors are combined with this class's attribute errors into one result.
        ClassTypeValidationError error = super.validateClass( context, version );
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version );
        
        // No element-level or keyed errors are produced here, so null is passed for both.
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
                
        // Errors are gathered from a null start, left first and then right, into one list.
        errors = AttributeEngine.add( errors, Engine.instance._left.validate( _left, context, version ) );
        errors = AttributeEngine.add( errors, Engine.instance._right.validate( _right, context, version ) );
                
        return errors;
    }
    
    //----------------------------------------------------------------------
            
    
     /**
      * Check if this class supports the passed version.
      */
    @Override
    public boolean isSupportedBy(NMVersion version) {
        // No version restricts this class.
        return true;
    }
    
    /**
     * Deep copy of this object
     */
    @Override
    public LongTypeDelta deepCopy( CopyContext context ) {
        LongTypeDelta copy = new LongTypeDelta();
        
        // Copies the superclass attributes and then left and right into the new instance.
        deepCopyAttributes(copy, context);
        
        return copy;
    }
    /** 
     * Deep copy of attributes by calling copy hierarchy
     */
    protected void deepCopyAttributes(LongTypeDelta copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
        
        // Each value is copied through its own attribute engine with the shared context.
        copy._left = Engine.instance._left.deepCopy( _left, context );
        copy._right = Engine.instance._right.deepCopy( _right, context );
    }
        
   
    /**
     * Delta handling
     */
    @Override
    public ClassTypeDelta delta( ModelObject o, DeltaContext context ) {
        // Remains null when both objects are LongTypeDeltas and neither attribute differs.
        ClassTypeDelta delta = null;
        // The pair (this, o) keys the cache, so a repeated comparison of the same two objects
        // reuses the first result.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>( this, o );
        
        if ( context.wasVisited( identityPair ) ) {
            delta = (ClassTypeDelta) context.getVisitedDetails( identityPair );
        }
        else {
            // Setting visited before comparing stops a cycle from recursing back into this pair.
            context.setVisited( identityPair );
        
            // A null other object yields only a null delta with left FALSE and right TRUE.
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
                // The cast depends on the equal typeId checked above.
                List<AttributeDelta> attributeDeltaList = deltaAttributes( (LongTypeDelta) o, context );
           
                // A null list from deltaAttributes means no attribute differed, so the result
                // stays null.
                if ( attributeDeltaList != null ) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[ attributeDeltaList.size() ];
                    attributeDeltaList.toArray( attributeDeltas );
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
        
            // Only non-null results are stored as visited details.
            if ( delta != null ) {
                context.setVisitedDetails( identityPair, delta );
            }
        }
        
        return delta;
    }
       
    /**
     * Delta all attributes of this object
     */
    protected List<AttributeDelta> deltaAttributes( LongTypeDelta that, DeltaContext context ) {
        List<AttributeDelta> deltas = super.deltaAttributes( that, context );
        // Looks up an optional per-class policy; its presence switches between comparing all
        // attributes and comparing only the listed ones.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy( TYPE_ID );
        if ( classPolicy == null ) {
            // Without a policy, left and right are both compared with each engine's default
            // algorithm, in that order.
            deltas = AttributeEngine.add( deltas, Engine.instance._left.delta( _left, that._left, context ) );
            deltas = AttributeEngine.add( deltas, Engine.instance._right.delta( _right, that._right, context ) );
        } else {
            // With a policy, left is compared only if listed, using the algorithm the policy
            // assigns to it.
            if ( classPolicy.containsAttribute( Attributes.left ) ) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm( Attributes.left );
                deltas = AttributeEngine.add( deltas, Engine.instance._left.delta( _left, that._left, algorithm, context ) );
            }
            // Right is checked independently, so a policy may list either attribute, both or
            // neither.
            if ( classPolicy.containsAttribute( Attributes.right ) ) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm( Attributes.right );
                deltas = AttributeEngine.add( deltas, Engine.instance._right.delta( _right, that._right, algorithm, context ) );
            }
        }
        return deltas;
    }
    
    
    
    //----------------------------------------------------------------------
 
    public enum Attributes implements Versioned {
            /**
             * Every constant is accepted by every version.
             */
            nullDelta,
                    
            left,
                    
            right;
    
        @Override public boolean isSupportedBy( NMVersion version ) {
            return true;
        }
    }
    
    public static final class Engine extends PrimitiveTypeDelta.Engine {
        /**
         * Single shared engine for the class, registered as not abstract and final.
         */
        public static final Engine instance = new Engine( LongTypeDelta.class, false, true );
        
        /**
         * Created in initialise, so it is null before that runs.
         */
        public AttributeEngine<Attributes> _left;
        
        public AttributeEngine<Attributes> _right;
                
        protected Engine( Class<?> type, boolean isAbstract, boolean isFinal ) {
            super( type, isAbstract, isFinal );
        }
        
        @Override
        protected void initialise() {
            // Superclass engines are initialised before left and right.
            super.initialise();
                    
            
        // Left empty: no validation context is registered as affecting left or right.
        HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
            
            // Engine for a nullable Long wrapper, used for left in every context since no
            // contextual engines are registered.
            TypeEngine defaultEngine = new LongWrapperTypeEngine( null, null, false, false  );
            
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            
            
            // Empty, so no context changes whether left must be present.
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            
            _left = new AttributeEngine<Attributes>(Attributes.left,
                false,
                defaultEngine,  
                contextualEngines, 
                contextualOptionality, 
                affectingContexts );
        
            
            // A separate engine instance of the same kind as left's, so the two attributes do not
            // share engine objects.
            TypeEngine defaultEngine1 = new LongWrapperTypeEngine( null, null, false, false  );
            
            Map<ValidationContext, TypeEngine> contextualEngines1 = new HashMap<ValidationContext, TypeEngine>();
            
            
            // Empty, so no context changes whether right must be present.
            Map<ValidationContext, AttributePresence> contextualOptionality1 = new HashMap<ValidationContext, AttributePresence>();
            
            // both attributes share the same set of affecting contexts
            _right = new AttributeEngine<Attributes>(Attributes.right,
                false,
                defaultEngine1,  
                contextualEngines1, 
                contextualOptionality1, 
                affectingContexts );
        }


        @Override
        public LongTypeDelta create() {
            // Returns a new instance with left and right both null.
            return new LongTypeDelta();
        }

    }
    
    
}
