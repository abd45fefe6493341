/*
 * Holds one entry of a map delta: a key, typed only by the KEY parameter, paired with the
 * TypeDelta of the value stored under it. Unlike MapTypeDelta it has no superclass, so it supplies
 * its own convenience overloads for equality, validation and delta. These overloads build an IEM
 * context and, where needed, use the fixed CURRENT_VERSION before calling the full versions. The
 * full versions send both fields through attribute engines held by the shared Engine.instance.
 * Validation and delta computation store results per object or per pair in the context, and a
 * ClassDeltaPolicy under TYPE_ID can limit which of the two fields deltaAttributes compares.
 */
package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.DynamicTypeEngine;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationContext;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Delta of a single map value, recorded by the value of its key
 * together with the delta of the value.
 */
public class MapValueDelta<KEY> implements ModelClass
{
    /* Constants -------------------------------------------------------- */

    /** Default Java Serialisation version ID */
    private static final long serialVersionUID = 1L;

    /** EM type ID of this class. Note that this type may be instantiated. */
    public static final String TYPE_ID = "common_delta_MapValueDelta";

    /* Attributes ------------------------------------------------------- */

    private KEY       _key;
    /**
     * Delta of the value found under _key; it is validated and copied as a TypeDelta class object.
     */
    private TypeDelta _valueDelta;

    public String typeId() {
        return TYPE_ID;
    }

    public Object deltaId()
    {
        return this; 
    }

    /**
     * Ignores the invoker class and always answers TYPE_ID, since there is no superclass to defer
     * to.
     */
    public String typeId(Class<?> invokerClass) {
        return typeId();
    }

    /** Set the key. */
    public void setKey(KEY key)
    {
        _key = key;
    }

    /** @return the key. */
    public KEY getKey()
    {
        return _key; 
    }

    /** Set the value delta. */
    public void setValueDelta(TypeDelta valueDelta)
    {
        _valueDelta = valueDelta;
    }

    /** @return the value delta. */
    public TypeDelta getValueDelta()
    {
        return _valueDelta; 
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Returns 0 for every instance, so hashing agrees with the deep equality in equals
        // whatever the fields hold.
        int code = 0;

        return code;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    public final boolean equals(Object o)
    {
        // Only ComplexModelObject arguments are compared, through deepEquals with a fresh IEM
        // EqualsContext; anything else, including null, is unequal.
        if (o instanceof selveria.cfmu.common.em.ComplexModelObject)
        {
            return deepEquals((ComplexModelObject)o,
                              new EqualsContext(ExchangeModelType.IEM));
        }
        else
        {
            return false;
        }
    }

    /**
     * Fixed version used by the overloads that are not given one.
     */
    private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

    public final ClassTypeValidationError validate(String role)
    {
        return validate(role, CURRENT_VERSION);
    }

    public final ClassTypeValidationError validate(String role, NMVersion version)
    {
        // Builds a ValidateContext for the IEM model with the DEFAULT validation context and the
        // given role; the context is new on each call, so visited state is not kept between calls.
        return validate(new ValidateContext(ExchangeModelType.IEM, 
                                            ValidationContext.DEFAULT, 
                                            role),
                                            version);
    }

    /**
     * Unlike the role-based overloads, this one is not final, and it uses the caller's context, so
     * visited state is shared with the caller.
     */
    public ClassTypeValidationError validate(ValidateContext context) {
        return validate(context, CURRENT_VERSION);
    }

    public final ClassTypeDelta delta(ModelObject o)
    {
        // A fresh IEM DeltaContext is made for each call, so visited pairs are not remembered
        // across calls.
        return delta(o, new DeltaContext(ExchangeModelType.IEM));
    }

    /**
     * @see selveria.cfmu.common.em.ModelObject#copy()
     */
    public MapValueDelta<KEY> copy()
    {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /* Type Equals Methods ---------------------------------------------- */

    /**
     * @see selveria.cfmu.common.em.ComplexModelObject#deepEquals(ComplexModelObject, EqualsContext)
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        // Identity short-circuits the check; otherwise o must be a MapValueDelta, and the key is
        // compared before the value delta, with && skipping the value delta once the keys differ.
        boolean equals = (this == o);
    
        if (! equals) {
            // the object is not the same
            if (o instanceof MapValueDelta) {

                MapValueDelta that = (MapValueDelta)o;
                equals =
                                Engine.instance._key.deepEquals(_key,
                                                                          that._key, context) &&
                                Engine.instance._valueDelta.deepEquals(_valueDelta,
                                                                           that._valueDelta, context);
            }
        }

        return equals;
    }
    /* Type Validation Methods ------------------------------------------- */

    /**
     * @see selveria.cfmu.common.em.ModelObject#validate(ValidateContext, NMVersion)
     */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        
        // The object is marked before it is validated, so a cycle back to it takes this branch;
        // later visits in the same context return the stored error.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        } else {
            context.setVisited(this);

            error = validateClass(context, version);

            context.setVisitedDetails(this, error);
        }

        return error;
    }

    /**
     * @see selveria.cfmu.common.em.ModelClass#validateClass(ValidateContext, NMVersion)
     */
    protected ClassTypeValidationError validateClass(ValidateContext context, 
            NMVersion version) {
        ClassTypeValidationError error = null;

        // isSupportedBy here returns true for every version, so this branch runs only if a
        // subclass overrides it; the error then carries version.format(3).
        if (! isSupportedBy(version)) {
            error = new ClassTypeValidationError();
            error.setUnsupportedVersion(version.format(3));
        }
        
        List<AttributeValidationError> attributeValidationErrorList = 
            validateAttributes(context, version);

        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        
        // Combines the version error, the attribute errors and no element or free-form errors
        // (both null) under this type id.
        return ClassTypeEngine.add(typeId(),
                                       error,
                                       attributeValidationErrorList,
                                       emElementErrorsStr,
                                       validationErrorsStr);
    }


    private List<AttributeValidationError> validateAttributes(ValidateContext context, 
            NMVersion version) {
        // Starts as null and collects results through AttributeEngine.add, key first, then value
        // delta.
        List<AttributeValidationError> errors = null;

        errors = AttributeEngine.add(errors, Engine.instance._key.validate(
                                                              _key, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._valueDelta.validate(
                                                              _valueDelta, context, version));
       
        return errors;
    }

    /**
     * @see selveria.cfmu.common.em.ModelObject#deepCopy(CopyContext)
     */
    public MapValueDelta<KEY> deepCopy(CopyContext context) {
        // The copy is created directly, so because the class is not final, a subclass that does
        // not override this method still gets a plain MapValueDelta.
        MapValueDelta<KEY> copy = new MapValueDelta<KEY>();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(MapValueDelta copy, CopyContext context) {
        // There are no superclass attributes to copy; the key goes through its dynamic type engine
        // and the value delta through the TypeDelta class engine, both sharing the caller's
        // context.
        copy._key = Engine.instance._key.deepCopy(_key, context);
        copy._valueDelta = Engine.instance._valueDelta.deepCopy(_valueDelta, context);
    }

    /**
     * @see selveria.cfmu.common.em.ModelObject#delta(ModelObject, DeltaContext)
     */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        ClassTypeDelta delta = null;
        // The pair (this, o) is the key for stored results within the DeltaContext; it is marked
        // as visited before fields are compared, so a cycle back to the same pair does not
        // recurse.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);

            // Null argument: records only nullDelta, with left FALSE for this side and right TRUE
            // for o.
            if (o == null) {
                // delta between an instance and null
                delta = new ClassTypeDelta();
                
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            } else if (! typeId().equals(o.typeId())) {
                // Delta between two different classes...
                delta = new ClassTypeDelta();
            
                // Different type ids: records only the two ids, left this and right o, without
                // comparing fields.
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            } else {
                // Compare the classes
                List<AttributeDelta> attributeDeltaList = deltaAttributes((MapValueDelta) o, 
                                                                                context);
                // If deltaAttributes yields null, no ClassTypeDelta is created, null is returned
                // and nothing is stored for the pair.
                if (attributeDeltaList != null) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
           
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
    
        return delta;
    }

    /* Protected Methods ------------------------------------------------ */

    protected List<AttributeDelta> deltaAttributes(MapValueDelta that, DeltaContext context) {
        // Starts from null because there is no superclass list to extend.
        List<AttributeDelta> deltas = null;

        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) 
            context.getPolicy(MapValueDelta.TYPE_ID);

        // Without a policy for TYPE_ID, both fields are compared, key first, with the overloads
        // that take no algorithm.
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, Engine.instance._key.delta(
                                                             _key, 
                                                             that._key, 
                                                             context));
            deltas = AttributeEngine.add(deltas, Engine.instance._valueDelta.delta(
                                                             _valueDelta, 
                                                             that._valueDelta, 
                                                             context));
        }
        else
        {
            // With a policy, only the listed fields are compared, each with the algorithm the
            // policy names; for example, a policy listing only valueDelta means a changed key
            // alone contributes nothing here.
            if (classPolicy.containsAttribute(Attributes.key))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.key);
                deltas = AttributeEngine.add(deltas, Engine.instance._key.delta(
                                                                 _key, 
                                                                 that._key, 
                                                                 algorithm, 
                                                                 context));
            }
    
            if (classPolicy.containsAttribute(Attributes.valueDelta))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.valueDelta);
                deltas = AttributeEngine.add(deltas, Engine.instance._valueDelta.delta(
                                                                 _valueDelta, 
                                                                 that._valueDelta, 
                                                                 algorithm, 
                                                                 context));
            }
        }
        return deltas;
    }

    // AttributeIds

    public static enum Attributes implements Versioned {
        /**
         * Ids of the two fields, used by policies and attribute engines; each reports support for
         * every version.
         */
        key,
        valueDelta;

        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
    }


    /**
     * Returns true for every version, so the unsupported-version branch in validateClass is not
     * taken for this class itself.
     */
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }

    public static class Engine extends ClassEngine {
        /**
         * Singleton engine for a concrete, non-final class (the two false flags); its attribute
         * engines are set in initialise.
         */
        public static final Engine instance =
            new Engine(MapValueDelta.class, false, false);

        // Attributes
        public AttributeEngine<Attributes> _key;
        public AttributeEngine<Attributes> _valueDelta;
    
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        protected void initialise() {
            super.initialise();

            // Shared by both attribute engines, while each one gets its own empty contextual
            // engine and optionality maps.
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = 
               new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
 
                
            // The key has no fixed class beyond the KEY parameter, so it gets a DynamicTypeEngine
            // instead of a class-specific engine.
            TypeEngine defaultEngine = new DynamicTypeEngine();
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines =
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _key = new AttributeEngine(Attributes.key, 
                                                 false, 
                                                 defaultEngine, 
                                                 contextualEngines, 
                                                 contextualOptionality, 
                                                 affectingContexts);
 
                
            // The value delta is a single object handled by a class engine over TypeDelta's
            // engine.
            defaultEngine = new ClassTypeEngine(
                                                          TypeDelta.Engine.instance);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            _valueDelta = new AttributeEngine(Attributes.valueDelta, 
                                                 false, 
                                                 defaultEngine, 
                                                 contextualEngines, 
                                                 contextualOptionality, 
                                                 affectingContexts);
        }

        /**
         * Returns an empty entry whose key and value delta are both null.
         */
        public MapValueDelta create() {
            return new MapValueDelta();
        }

    }
}
