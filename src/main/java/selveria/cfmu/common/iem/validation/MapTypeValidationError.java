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
import selveria.cfmu.common.em.engine.ValidationContext;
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
 * Class representing model details for a map validation errors.
 */
public final class MapTypeValidationError extends CollectionTypeValidationError {
    private static final long serialVersionUID = 1L;

    public String typeId() {
        return TYPE_ID;
    }

    public Object deltaId() {
        return this;
    }

    public String typeId(Class<?> invokerClass)  {
        // Returns this class's TYPE_ID when asked on behalf of this class or its direct superclass
        // (CollectionTypeValidationError). Other invoker classes get the superclass answer.
        return (invokerClass == MapTypeValidationError.class || invokerClass == MapTypeValidationError.class.getSuperclass()) ? TYPE_ID : super.typeId(invokerClass);
    }

    /**
    * Serialization type identifier.
    */
    public static final String TYPE_ID = "common_validation_MapTypeValidationError";

    /**
    * Set a value for attribute entryValidationErrors.
    * @param _entryValidationErrors entryValidationErrors
    */
    public void setEntryValidationErrors(MapEntryValidationError[] _entryValidationErrors) {
        this._entryValidationErrors = _entryValidationErrors;
    }

    /**
    * Gets the entryValidationErrors attribute.
    * @return The entryValidationErrors attribute.
    */
    public MapEntryValidationError[] getEntryValidationErrors() {
        return _entryValidationErrors;
    }

    /**
    * Returns a hash code value for the object.
    * @return a hash code value for this object.
    */
    public int hashCode() {
        // Same as the superclass hash. entryValidationErrors does not contribute, so objects
        // differing only there share a hash code, which is still consistent with deepEquals.
        int code = super.hashCode();
        return code;
    }

    /**
    * Creates a deep copy of this object.
    * @return a deep copy.
    * @see CopyContext
    */
    public MapTypeValidationError copy() {return deepCopy(new CopyContext(ExchangeModelType.IEM)); }

    /**
    * Compares this model object contents with the contents of a given one.
    * <p>
    * This process can be configured by providing an equality policy
    * </p>
    * @param o the object to be compared.
    * @param context the policy to be used.
    * @return <code>true</code> if this object is semantic equivalent;
    * <code>false</code> otherwise.
    */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
        boolean equals = (this == o);
        // The superclass comparison runs first. Only if the inherited attributes match and o is a
        // MapTypeValidationError are the entry errors compared.
        if (!equals && super.deepEquals(o, context) && o instanceof MapTypeValidationError) {
            MapTypeValidationError that = (MapTypeValidationError)o;
            // The entry arrays are compared through the array engine rather than by reference.
            equals = Engine.instance._entryValidationErrors.deepEquals(_entryValidationErrors, that._entryValidationErrors, context);
        }
        return equals;
    }

    /**
    * Validate this instance against a given version.
    * @param context
    * @param version the version to validate this object against.
    * @return a set of errors or <code>null</code> if no errors are found.
     * @see NMVersion
    */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // The visited check prevents repeated or endless validation of shared or cyclic graphs. A
        // repeat visit returns the stored result.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else {
            // Marked visited before validateClass so that references back to this object stop at
            // the check above.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    /**
    * Validate this instance against a given version.
    * @param context
    * @param version the version to validate this object against.
    * @return a set of errors or <code>null</code> if no errors are found.
     * @see NMVersion
    */
    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        // The superclass result, including inherited attribute errors, is kept, and this class's
        // attribute errors are merged into it by ClassTypeEngine.add.
        ClassTypeValidationError error = super.validateClass(context, version);
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList,
            emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;
        // A null result from the engine leaves errors null, which means no entry error was found.
        errors = AttributeEngine.add(errors, Engine.instance._entryValidationErrors.validate(_entryValidationErrors, context, version));
        return errors;
    }

    /**
    * Creates a deep copy of this object.
    * @param context
    * @return a deep copy.
    */
    @Override
    public MapTypeValidationError deepCopy(CopyContext context) {
        MapTypeValidationError copy = new MapTypeValidationError();
        // deepCopyAttributes copies the inherited attributes first, then the entry array.
        deepCopyAttributes(copy, context);
        return copy;
    }

    /**
    * Creates a deep copy of this object attributes.
    * @param copy
    * @param context
    */
    protected void deepCopyAttributes(MapTypeValidationError copy, CopyContext context) {
        super.deepCopyAttributes(copy, context);
        // The array is copied through its engine with the same CopyContext as the inherited
        // attributes.
        copy._entryValidationErrors = Engine.instance._entryValidationErrors.deepCopy(_entryValidationErrors, context);
    }

    /**
    * Computes the delta between this model object and a given model object.
    * <p>
    * This process can be configured by providing a delta policy.
    * </p>
    * @param o The object to compare up with
    * @param context
    * @return the computed delta or <code>null</code> if no differences are found.
    */
    public ClassTypeDelta delta(ModelObject o, DeltaContext context) {
        ClassTypeDelta delta = null;
        // Visits are keyed by the pair of this and o, so one object can be compared against
        // several partners independently.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair)) {
             delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else {
            // Marked visited before the attributes are compared, so cycles terminate.
            context.setVisited(identityPair);
            // A null argument yields only a null flag delta, from FALSE to TRUE.
            if (o == null) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            else if (!typeId().equals(o.typeId())) {
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else {
                // The cast depends on the type ids being equal.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((MapTypeValidationError)o, context);
                if (attributeDeltaList != null) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // Only non-null deltas are recorded in the context.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    /**
    * Computes the delta between attributes of this model object and a given model object.
    * @param that The object to compare up with
    * @param context
    * @return the computed attribute delta or <code>null</code> if no differences are found.
    */
    protected List<AttributeDelta> deltaAttributes(MapTypeValidationError that, DeltaContext context) {
        // Inherited attribute deltas come first in the list. This class's own delta is appended
        // after them.
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // The policy is looked up under this class's TYPE_ID. The superclass call above does its
        // own lookup.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(MapTypeValidationError.TYPE_ID);
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas, Engine.instance._entryValidationErrors.delta(_entryValidationErrors, that._entryValidationErrors, context));
        }
        else {
            // When a policy exists but does not list entryValidationErrors, differences in the
            // entry array are ignored.
            if (classPolicy.containsAttribute(Attributes.entryValidationErrors)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.entryValidationErrors);
                deltas = AttributeEngine.add(deltas, Engine.instance._entryValidationErrors.delta(_entryValidationErrors, that._entryValidationErrors, algorithm, context));
            }
        }
        return deltas;
    }

    /**
    * Enumeration representing model attributes.
    */
    public static enum Attributes implements Versioned {

        /**
         * Lists the inherited attribute names as well as this class's own entryValidationErrors.
         */
        manualValidationErrorsMap,

        minSizeViolation,

        maxSizeViolation,

        size,

        entryValidationErrors;

        /**
        * Return if this constant is supported by the given version.
        * @param version the version to check.
        * @return if this constant is supported by the given version.
        * @see NMVersion
        */
        public boolean isSupportedBy(NMVersion version) {
            // Every constant is accepted for every version.
            return true;
        }
    }

    /**
    * Return if this class is supported by the given version.
    * @param version the version to check.
    * @return if this class is supported by the given version.
    * @see NMVersion
    */
    public boolean isSupportedBy(NMVersion version) {
        // Always true, so this class never adds an unsupported version error of its own.
        return true;
    }

    private MapEntryValidationError[] _entryValidationErrors;

    /**
    * Engine responsible to abstract model transformations for the model class
    * {@link MapTypeValidationError}.
    */
    public static final class Engine extends CollectionTypeValidationError.Engine {

        /**
        * Engine instance.
        */
        public static final Engine instance = new Engine(MapTypeValidationError.class, false, true);
        /**
        * Attribute wrapper.
        */
        public AttributeEngine<Attributes> _entryValidationErrors;

        /**
        * Singleton constructor.
        * @param type the engine type.
        * @param isAbstract return if the engine type is declared abstract.
        * @param isFinal return if the engine type is final.
        */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        protected void initialise() {
            // Inherited attribute engines are set up before this class's own attribute engine.
            super.initialise();
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
            { // entryValidationErrors
                // Array engine whose elements are handled by MapEntryValidationError's engine
                // singleton, so each entry is validated, copied, compared and diffed as a
                // MapEntryValidationError.
                TypeEngine defaultEngine = new ArrayTypeEngine(null, null, false, false, false, false, new ClassTypeEngine(MapEntryValidationError.Engine.instance));
                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                _entryValidationErrors = new AttributeEngine<Attributes>(Attributes.entryValidationErrors, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }
        }

        /**
        * Creates a new model object of the model class represented by this engine instance.
        * @return a new model object.
        */
        public MapTypeValidationError create() {
            return new MapTypeValidationError();
        }
    }
}
