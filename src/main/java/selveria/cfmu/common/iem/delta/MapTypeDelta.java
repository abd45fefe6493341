/*
 * Represents the difference between two maps as a delta of the key set plus an array of per-value
 * deltas, on top of whatever the collection-delta superclass records. Equality, validation,
 * copying and delta computation each let the superclass handle its part first. Each then sends the
 * two fields through the matching attribute engines held by the shared Engine.instance. Validation
 * and delta computation store results in their context, so an object or object pair is processed
 * once per context even when the graph reaches it again. A ClassDeltaPolicy registered under
 * TYPE_ID can limit which fields are compared, and with which algorithm.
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
 * MapTypeDelta
 */
public final class MapTypeDelta<KEY> extends CollectionTypeDelta
{

    /* Constants -------------------------------------------------------- */

    /** Default Java Serialisation version ID */
    private static final long serialVersionUID = 1L;

    /** EM type ID of this class. Note that this type may be instantiated. */
    public static final String TYPE_ID = "common_delta_MapTypeDelta";

    /* Attributes ------------------------------------------------------- */

    private SetTypeDelta<KEY>      _keySetDelta;
    /**
     * One entry per value delta, validated and copied as an array whose elements go through the
     * MapValueDelta class engine.
     */
    private MapValueDelta<KEY>[] _valueDeltas;

    public String typeId()
    {
        return TYPE_ID; 
    }

    public Object deltaId()
    {
        return this; 
    }

    /**
     * Answers TYPE_ID when asked on behalf of this class or its direct superclass, so an invoker
     * at the CollectionTypeDelta level sees the concrete map type; any other invoker class is
     * resolved by the superclass.
     */
    public String typeId(Class<?> invokerClass) {
        return (invokerClass == MapTypeDelta.class ||
                invokerClass == MapTypeDelta.class.getSuperclass()) ?
            TYPE_ID : super.typeId(invokerClass);
    }


    /** Set the delta in the key set. */
    public void setKeySetDelta(SetTypeDelta<KEY> keySetDelta)
    {
        _keySetDelta = keySetDelta;
    }

    /** @return the key set delta. */
    public SetTypeDelta<KEY> getKeySetDelta()
    {
        return _keySetDelta; 
    }

    /** Set the deltas in the values. */
    public void setValueDeltas(MapValueDelta<KEY>[] valueDeltas)
    {
        _valueDeltas = valueDeltas;
    }

    /** @return the value deltas. */
    public MapValueDelta<KEY>[] getValueDeltas()
    {
        return _valueDeltas;
    }

    /**
     * @see TypeDelta#hashCode()
     */
    public int hashCode()
    {
        // Adds nothing beyond the superclass hash, so two map deltas that differ only in
        // keySetDelta or valueDeltas hash alike.
        int code = super.hashCode();

        // No extra code to add for delta of a map

        return code;
    }

    /**
     * @see selveria.cfmu.common.em.ModelObject#copy()
     */
    public MapTypeDelta<KEY> copy()
    {
        // Delegates to deepCopy with a new CopyContext for the IEM model.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /* Type Equals Methods ---------------------------------------------- */

    /**
     * @see selveria.cfmu.common.em.ComplexModelObject#deepEquals(ComplexModelObject, EqualsContext)
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) 
    {
        // Identity short-circuits the check; otherwise the superclass must agree and o must be a
        // map delta before the two fields are compared.
        boolean equals = (this == o);
    
        if ((! equals) &&
            super.deepEquals(o, context) &&
            (o instanceof MapTypeDelta))
        {
            MapTypeDelta that = (MapTypeDelta)o;

            // The key-set deltas are compared first, and because of && the value deltas are
            // compared only if the key-set deltas matched.
            equals =
                Engine.instance._keySetDelta.deepEquals(_keySetDelta,
                                                        that._keySetDelta, context) &&
                Engine.instance._valueDeltas.deepEquals(_valueDeltas,
                                                        that._valueDeltas, context);
        }

        return equals;
    }

    /* Type Validation Methods ------------------------------------------- */

    /**
     * @see selveria.cfmu.common.em.ModelObject#validate(ValidateContext, NMVersion)
     */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;

        // The object is marked before it is validated, so a cycle that leads back here takes this
        // branch instead of recursing again; later visits in the same context return the stored
        // error.
        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else
        {
            context.setVisited(this);

            error = validateClass(context, version);

            // Stores the result for later visits, whether or not it is null.
            context.setVisitedDetails(this, error);
        }

        return error;
    }

    /**
     * @see selveria.cfmu.common.em.ModelClass#validateClass(ValidateContext, NMVersion)
     */
    protected ClassTypeValidationError validateClass(ValidateContext context, 
            NMVersion version) {
        // Superclass findings come first; this class then adds its two attribute results and
        // passes no element or free-form errors (the two nulls) to ClassTypeEngine.add, which
        // combines them under this type id.
        ClassTypeValidationError error = super.validateClass(context, version);
        
        List<AttributeValidationError> attributeValidationErrorList = 
            validateAttributes(context, version);
    
        String[]              emElementErrorsStr  = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        
        return ClassTypeEngine.add(typeId(),
                                   error,
                                   attributeValidationErrorList,
                                   emElementErrorsStr,
                                   validationErrorsStr);
    }


    private List<AttributeValidationError> validateAttributes(ValidateContext context, 
            NMVersion version)    {
        // Begins as null and is handed to AttributeEngine.add with each attribute's result,
        // key-set delta first, so the list is built only from what the engines return.
        List<AttributeValidationError> errors = null;

        errors = AttributeEngine.add(errors, Engine.instance._keySetDelta.validate(
                                                              _keySetDelta, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._valueDeltas.validate(
                                                              _valueDeltas, context, version));
       
        return errors;
    }

    /**
     * @see selveria.cfmu.common.em.ModelObject#deepCopy(CopyContext)
     */
    public MapTypeDelta<KEY> deepCopy(CopyContext context)
    {
        // Built directly rather than through the engine; the class is final, so the copy always
        // has exactly this type.
        MapTypeDelta<KEY> copy = new MapTypeDelta<KEY>();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(MapTypeDelta copy,
                                      CopyContext  context)
    {
        // Superclass attributes are copied first, then both fields through their attribute
        // engines, sharing one CopyContext.
        super.deepCopyAttributes(copy, context);
        
        copy._keySetDelta = Engine.instance._keySetDelta.deepCopy(_keySetDelta, context);
        copy._valueDeltas = Engine.instance._valueDeltas.deepCopy(_valueDeltas, context);

        // No extra code to add for delta of a map

    }

    /**
     * @see selveria.cfmu.common.em.ModelObject#delta(ModelObject, DeltaContext)
     */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // Keyed by the pair (this, o), so comparing the same two objects again within one
        // DeltaContext reuses the first result.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else
        {
            // Marked before the fields are compared, so a cyclic path back to this same pair takes
            // the visited branch instead of recursing.
            context.setVisited(identityPair);

            if (o == null) {
                // delta between an instance and null
                delta = new ClassTypeDelta();

                // Records the null state of each side: left is FALSE for this non-null instance,
                // right is TRUE for the null argument.
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            } else if (! typeId().equals(o.typeId())) {
                // Delta between two different classes...
                delta = new ClassTypeDelta();

                // Records only the two type ids, left this and right o; fields of different types
                // are not compared.
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            } else {
                // Compare the classes ...
                List<AttributeDelta> attributeDeltaList = deltaAttributes((MapTypeDelta) o, 
                                                                            context);
                // When deltaAttributes returns null, no ClassTypeDelta is built and null is
                // returned for this pair.
                if (attributeDeltaList != null) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());


                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            
            // Only non-null results are stored, so a pair with no delta leaves no details behind,
            // though it stays marked as visited.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }

        return delta;
    }

    /* Protected Methods ------------------------------------------------ */

    protected List<AttributeDelta> deltaAttributes(MapTypeDelta that,
                                                   DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        // A policy registered under this type id switches from comparing every field to comparing
        // only the fields it names.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) 
            context.getPolicy(MapTypeDelta.TYPE_ID);

        if (classPolicy == null)
        {
            // With no policy, both fields are compared through the overloads that take no
            // algorithm, key-set delta first.
            deltas = AttributeEngine.add(deltas, Engine.instance._keySetDelta.delta(
                                                             _keySetDelta, 
                                                             that._keySetDelta, 
                                                             context));
            deltas = AttributeEngine.add(deltas, Engine.instance._valueDeltas.delta(
                                                             _valueDeltas, 
                                                             that._valueDeltas, 
                                                             context));
        }
        else
        {
            // With a policy, each field is compared only if the policy lists it, using the
            // algorithm the policy gives for it; for example, a policy naming only keySetDelta
            // leaves the value deltas out of the result entirely.
            if (classPolicy.containsAttribute(Attributes.keySetDelta))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.keySetDelta);
                deltas = AttributeEngine.add(deltas, Engine.instance._keySetDelta.delta(
                                                                 _keySetDelta, 
                                                                 that._keySetDelta, 
                                                                 algorithm, 
                                                                 context));
            }
    
            if (classPolicy.containsAttribute(Attributes.valueDeltas))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.valueDeltas);
                deltas = AttributeEngine.add(deltas, Engine.instance._valueDeltas.delta(
                                                                 _valueDeltas, 
                                                                 that._valueDeltas, 
                                                                 algorithm, 
                                                                 context));
            }
        }

        return deltas;
    }

    // AttributeIds

    public static enum Attributes implements Versioned {
        /**
         * Attribute ids used by delta policies; keySetDelta and valueDeltas name this class's own
         * fields, and every id reports support for any version.
         */
        nullDelta,
        sizeDelta,
        keySetDelta,
        valueDeltas;

        public boolean isSupportedBy(NMVersion version) {
            return true;
        }

    }

    /**
     * Reports support for every NMVersion.
     */
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }

    public static final class Engine extends CollectionTypeDelta.Engine
    {
        /**
         * Singleton engine for a concrete, final class; its two attribute engines are set in
         * initialise.
         */
        public static final MapTypeDelta.Engine instance = new MapTypeDelta.Engine(MapTypeDelta.class,
                                                                                       false,
                                                                                       true);

        public AttributeEngine<MapTypeDelta.Attributes> _keySetDelta;
        public AttributeEngine<MapTypeDelta.Attributes> _valueDeltas;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        protected void initialise() {
            super.initialise();

            // A single set of affecting contexts is shared by both attribute engines, while each
            // engine gets its own empty contextual engine and optionality maps.
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            // The key-set delta is a single SetTypeDelta object, handled by a class engine over
            // SetTypeDelta's engine.
            TypeEngine defaultEngine = new ClassTypeEngine(
                    SetTypeDelta.Engine.instance);
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            _keySetDelta = new AttributeEngine(Attributes.keySetDelta,
                    false, defaultEngine, contextualEngines,
                    contextualOptionality, affectingContexts);

            // Value deltas form an array whose elements are handled by MapValueDelta's class
            // engine.
            defaultEngine = new ArrayTypeEngine(null, null,
                    Boolean.valueOf(false), Boolean.valueOf(false),
                    Boolean.valueOf(false), Boolean.valueOf(false),
                    new ClassTypeEngine(MapValueDelta.Engine.instance));
            contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            _valueDeltas = new AttributeEngine(Attributes.valueDeltas,
                    false, defaultEngine, contextualEngines,
                    contextualOptionality, affectingContexts);
        }

        /**
         * Returns a new map delta with both of its own fields null.
         */
        public MapTypeDelta create()
        {
            return new MapTypeDelta();
        }
    }
}
