package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.IntTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.em.engine.ValidationContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The base class for all collection types.
 */
public abstract class CollectionTypeValidationError extends TypeValidationError
{
    private static final long serialVersionUID = 1L;
    public static final String TYPE_ID = "common_validation_CollectionTypeValidationError";

    /**
     * Enumeration that contains all possible typic names of model classes 
     * derived from this class.
     */
    public enum Discriminator
    {
        /**
         * These constants must match the strings returned by the concrete subclasses'
         * typeId(Class), because discriminator resolves them with valueOf.
         */
        common_validation_SetTypeValidationError,
        common_validation_ListTypeValidationError,
        common_validation_ArrayTypeValidationError,
        common_validation_MapTypeValidationError;
    }

    /**
     * Returns the discriminator of specified model object calculated on the
     * basis of the object typeId
     * 
     * @param value model object to return discriminator for
     * @return the discriminator of the specified model object
     * @see #typeId(Class)
     */
    static public CollectionTypeValidationError.Discriminator discriminator( final CollectionTypeValidationError value )
    {
        // valueOf throws IllegalArgumentException if the id returned here is not one of the
        // Discriminator names. Called on a null value, this line throws NullPointerException.
        return CollectionTypeValidationError.Discriminator.valueOf( value.typeId( CollectionTypeValidationError.class ) );
    }

    /**
     * Indicates {@link CollectionTypeValidationError} class type
     */
    @Override
    public String typeId()
    {
        return TYPE_ID;
    }

    /**
     * Returns this object as its delta identifier.
     */
    @Override
    public Object deltaId()
    {
        return this;
    }

    /**
     * Indicates {@link CollectionTypeValidationError} class subtype
     */    
    @Override
    public String typeId(Class<?> invokerClass)
    {
        // Both this class and its direct superclass map to this TYPE_ID. Subclasses that override
        // the method return their own id for their own class.
        if(invokerClass == CollectionTypeValidationError.class || invokerClass == CollectionTypeValidationError.class.getSuperclass())
        {
            return TYPE_ID;
        }
        return super.typeId(invokerClass);
    }

    /**
     * minSizeViolation attribute
     */
    private int _minSizeViolation;
    /**
     * minSizeViolation null flag
     */
    private boolean _minSizeViolationNull = true;
    /**
     * maxSizeViolation attribute
     */
    private int _maxSizeViolation;
    /**
     * maxSizeViolation null flag
     */
    private boolean _maxSizeViolationNull = true;
    /**
     * size attribute
     */
    private int _size;
    /**
     * size null flag
     */
    private boolean _sizeNull = true;

    /**
     * Setter of {@link #_minSizeViolation} attribute, sets 
     * {@link #_minSizeViolationNull} flag to <code>false</code>
     * @param minSizeViolation value to set to {@link #_minSizeViolation} attribute
     */
    public void setMinSizeViolation(int minSizeViolation)
    {
        _minSizeViolation = minSizeViolation;
        // Setting a value also clears the null flag, including when the value is 0, so 0 is a
        // defined value and distinct from unset.
        _minSizeViolationNull = false;
    }

    /**
     * Getter of {@link #_minSizeViolation} attribute
     * @return value of {@link #_minSizeViolation} attribute
     */
    public int getMinSizeViolation()
    {
        // Reading an unset value throws instead of returning the default 0. Callers should check
        // isMinSizeViolationNull first.
        if(_minSizeViolationNull)
        {
            throw new UndefinedPrimitiveFieldException("minSizeViolation");
        }
        return _minSizeViolation;
    }

    /**
     * Sets the {@link #_minSizeViolationNull} flag to <code>true</code>
     */
    public void setMinSizeViolationNull()
    {
        // Only the flag changes and the stale int stays in place. Equality, validation and delta
        // all take the flag into account, and the getter refuses to return the value.
        _minSizeViolationNull = true;
    }

    /**
     * Getter of {@link #_minSizeViolationNull} flag
     * @return value of {@link #_minSizeViolationNull} flag
     */ 
    public boolean isMinSizeViolationNull()
    {
        return _minSizeViolationNull;
    }

    /**
     * Setter of {@link #_maxSizeViolation} attribute, sets 
     * {@link #_maxSizeViolationNull} flag to <code>false</code>
     * @param maxSizeViolation value to set to {@link #_maxSizeViolation} attribute
     */
    public void setMaxSizeViolation(int maxSizeViolation)
    {
        _maxSizeViolation = maxSizeViolation;
        _maxSizeViolationNull = false;
    }

    /**
     * Getter of {@link #_maxSizeViolation} attribute
     * @return value of {@link #_maxSizeViolation} attribute
     */
    public int getMaxSizeViolation()
    {
        // Reading an unset value throws instead of returning 0. Check isMaxSizeViolationNull
        // first.
        if(_maxSizeViolationNull)
        {
            throw new UndefinedPrimitiveFieldException("maxSizeViolation");
        }
        return _maxSizeViolation;
    }

    /**
     * Sets the {@link #_maxSizeViolationNull} flag to <code>true</code>
     */
    public void setMaxSizeViolationNull()
    {
        _maxSizeViolationNull = true;
    }

    /**
     * Getter of {@link #_maxSizeViolationNull} flag
     * @return value of {@link #_maxSizeViolationNull} flag
     */ 
    public boolean isMaxSizeViolationNull()
    {
        return _maxSizeViolationNull;
    }

    /**
     * Setter of {@link #_size} attribute, sets 
     * {@link #_sizeNull} flag to <code>false</code>
     * @param size value to set to {@link #_size} attribute
     */
    public void setSize(int size)
    {
        _size = size;
        _sizeNull = false;
    }

    /**
     * Getter of {@link #_size} attribute
     * @return value of {@link #_size} attribute
     */
    public int getSize()
    {
        // Reading an unset value throws instead of returning 0. Check isSizeNull first.
        if(_sizeNull)
        {
            throw new UndefinedPrimitiveFieldException("size");
        }
        return _size;
    }

    /**
     * Sets the {@link #_sizeNull} flag to <code>true</code>
     */
    public void setSizeNull()
    {
        _sizeNull = true;
    }

    /**
     * Getter of {@link #_sizeNull} flag
     * @return value of {@link #_sizeNull} flag
     */ 
    public boolean isSizeNull()
    {
        return _sizeNull;
    }

    /**
     * Engine for this class encapsulates the meta-data associated with a common_validation.CollectionTypeValidationError.
     * An engine is used to  copy, compare, validate and calculate deltas.
     *
     * @see selveria.cfmu.common.em.engine.TypeEngine
     * @see selveria.cfmu.common.em.engine.ClassTypeEngine
     */
    public static class Engine extends TypeValidationError.Engine
    {
        /**
         * instance of Engine class to store meta information on this class
         */
        public static final Engine instance = new Engine(CollectionTypeValidationError.class, true, false);
        /**
         * instance of minSizeViolation attribute engine
         */
        public AttributeEngine<Attributes> _minSizeViolation;
        /**
         * instance of maxSizeViolation attribute engine
         */
        public AttributeEngine<Attributes> _maxSizeViolation;
        /**
         * instance of size attribute engine
         */
        public AttributeEngine<Attributes> _size;

        /**
         * Creates an instance of the Engine class.
         * 
         * @param type Java class instance of the related model class
         * @param isAbstract Flag indicating whether the related model class is declared as abstract
         * @param isFinal Flag indicating whether the related model class is declared as final
         */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        /**
         * Initialize the Engine.
         * 
         * @see selveria.cfmu.common.em.engine.TypeEngine
         */
        protected void initialise()
        {
            super.initialise();
            Set<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            // Each attribute gets its own engine and its own empty contextual maps. Only the empty
            // affecting-context set is shared among the three attributes.
            TypeEngine defaultEngine = new IntTypeEngine(null, null, false, false);
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            _minSizeViolation = new AttributeEngine<Attributes>(Attributes.minSizeViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

            defaultEngine = new IntTypeEngine(null, null, false, false);
            contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            _maxSizeViolation = new AttributeEngine<Attributes>(Attributes.maxSizeViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

            defaultEngine = new IntTypeEngine(null, null, false, false);
            contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            _size = new AttributeEngine<Attributes>(Attributes.size, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
        }

        /**
         * Creates a new {@link selveria.cfmu.common.iem.validation.CollectionTypeValidationError} object.
         *
         * @return the new object instance
         * @throws EngineException
         */
        public CollectionTypeValidationError create()
        {
            // Instances can only come from concrete subclass engines, so calling this method
            // always throws.
            throw new EngineException("Cannot instantiate abstract class \\'selveria.cfmu.common.iem.validation.CollectionTypeValidationError\\'");
        }
    }

    /**
     * Define the attributes of {@link CollectionTypeValidationError} class
     */
    public enum Attributes implements Versioned
    {

       /**
        * Map of manual validation errors.
        */
       manualValidationErrorsMap,

       /**
        * Minimum size violation attribute.
        */
       minSizeViolation,

       /**
        * Maximum size violation attribute.
        */
       maxSizeViolation,

       /**
        * Collection size attribute.
        */
       size;

        /**
         * indicates whether this attribute belongs to specified NM version.
         * @param version specifies NM version
         * @return <code>true</code> if this attribute belongs to specified NM version
         */
        public boolean isSupportedBy(NMVersion version)
        {
            return true;
        }
    }

    /**
     * indicates whether this attribute belongs to specified NM version.
     * @param version specifies NM version
     * @return <code>true</code> if this attribute belongs to specified NM version
     */
    @Override
    public boolean isSupportedBy(NMVersion version)
    {
        return true;
    }

    /**
     * Invokes the hashCode method from the parent class.
     */
    public int hashCode()
    {
        int code = super.hashCode();
        return code;
    }

    /**
     * Compares this object against the specified object.
     *
     * @param o the object to compare with.
     * @param context must not be <code>null</code>.
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        boolean equals = this == o;

        if(!equals && super.deepEquals(o, context) && (o instanceof CollectionTypeValidationError))
        {
            CollectionTypeValidationError that = (CollectionTypeValidationError) o;

            // Value and null flag are passed as a pair, so the engine can tell an unset field from
            // one whose value is 0. The && chain stops at the first attribute that differs.
            equals = Engine.instance._minSizeViolation.deepEquals(_minSizeViolation, _minSizeViolationNull, that._minSizeViolation, that._minSizeViolationNull, context)
                     && Engine.instance._maxSizeViolation.deepEquals(_maxSizeViolation, _maxSizeViolationNull, that._maxSizeViolation, that._maxSizeViolationNull, context)
                     && Engine.instance._size.deepEquals(_size, _sizeNull, that._size, that._sizeNull, context);
        }
        
        return equals;
    }

    /**
     * Validation for complex EM classes.
     *
     * @param context the current validation context
     * @param version NM version.
     */
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList;
        attributeValidationErrorList = validateAttributes(context, version);
        String emElementErrorsStr[] = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    /**
     * Validates this object's all attributes and return its AttributeValidationErrors.
     * @param context current validation context.
     * @param version NM version.
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        List<AttributeValidationError> errors = null;
        // Each attribute's result is folded into a list that starts as null, in the order min,
        // max, size. The list stays null if no attribute reports an error.
        errors = AttributeEngine.add(errors, Engine.instance._minSizeViolation.validate(_minSizeViolation, _minSizeViolationNull, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._maxSizeViolation.validate(_maxSizeViolation, _maxSizeViolationNull, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._size.validate(_size, _sizeNull, context, version));

        return errors;
    }

    /**
     * This method performs a deep copy of the attributes of this type into the specified destination object.
     * If the context already contains an entry for this object then the copy retrieved from the map is used.
     *
     * @param copy  destination type to place the copied attributes in.
     * @param context  a <code>CopyContext</code> object representing the current
     *        copy operation.
     */
    protected void deepCopyAttributes(CollectionTypeValidationError copy, CopyContext context)
    {
        super.deepCopyAttributes(copy, context);

        // Primitive fields and their flags are copied directly, and the flags are copied together
        // with the values, so an unset field stays unset in the copy.
        copy._minSizeViolation = _minSizeViolation;
        copy._minSizeViolationNull = _minSizeViolationNull;
        copy._maxSizeViolation = _maxSizeViolation;
        copy._maxSizeViolationNull = _maxSizeViolationNull;
        copy._size = _size;
        copy._sizeNull = _sizeNull;
    }

    /**
     * Delta between the attributes of this class and the attributes of the specified object.
     *
     * @param that  the object to delta this one against.
     * @param context <code>DeltaContext</code> must not be <code>null</code>. Used to
     *                keep track of common attributes, allowing self-referential delta results.
     * @return the delta between this object and the specified object.
     */
    protected List<AttributeDelta> deltaAttributes(CollectionTypeValidationError that, DeltaContext context)
    {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        TypeDeltaAlgorithm algorithm;
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy("common_validation_CollectionTypeValidationError");
        if(classPolicy == null)
        {
            // Unset fields are boxed to null before comparison. A field going from unset to 0 is
            // therefore reported as a change, not as equal.
            deltas = AttributeEngine.add(deltas, Engine.instance._minSizeViolation.delta(_minSizeViolationNull ? null : _minSizeViolation, that._minSizeViolationNull ? null : that._minSizeViolation, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._maxSizeViolation.delta(_maxSizeViolationNull ? null : _maxSizeViolation, that._maxSizeViolationNull ? null : that._maxSizeViolation, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._size.delta(_sizeNull ? null : _size, that._sizeNull ? null : that._size, context));
        }
        else
        {
            // With a policy present, only the attributes it lists are compared, each one with the
            // algorithm chosen by the policy.
            if(classPolicy.containsAttribute(Attributes.minSizeViolation))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.minSizeViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._minSizeViolation.delta(_minSizeViolationNull ? null : _minSizeViolation,  that._minSizeViolationNull ? null : that._minSizeViolation, algorithm, context));
            }
            if(classPolicy.containsAttribute(Attributes.maxSizeViolation))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.maxSizeViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._maxSizeViolation.delta(_maxSizeViolationNull ? null : _maxSizeViolation,  that._maxSizeViolationNull ? null : that._maxSizeViolation, algorithm, context));
            }
            if(classPolicy.containsAttribute(Attributes.size))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.size);
                deltas = AttributeEngine.add(deltas, Engine.instance._size.delta(_sizeNull ? null : _size,  that._sizeNull ? null : that._size, algorithm, context));
            }
        }
        return deltas;
    }
}
