/*
 * Holds a validation error that wraps another TypeValidationError in one reference field. Each
 * operation (equality, validation, copying and delta) lets the superclass handle inherited
 * attributes first, then passes the wrapped error to the single AttributeEngine held by the shared
 * Engine.instance. Validation and delta keep visited records for each object or object pair in
 * their contexts. As a result, a graph that reaches the same error twice, including a chain that
 * loops back to this one, gets the stored result instead of recursing without end.
 */
package selveria.cfmu.common.iem.validation;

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

public final class DynamicTypeValidationError extends TypeValidationError
{
    private static final long serialVersionUID = 1L;
    public static final String TYPE_ID = "common_validation_DynamicTypeValidationError";

    /**
     * Null until set; every operation hands it, null or not, to the typeValidationError engine.
     */
    private TypeValidationError _typeValidationError;

    @Override
    public String typeId() {  return TYPE_ID; }
    
    @Override
    public Object deltaId() {
        // The delta identity is the object itself, not a key built from the wrapped error.
        return this;
    }
    
    /** @see ModelObject#typeId(Class) */
    @Override
    public String typeId (final Class<?> invokerClass)
    {
        // Answers TYPE_ID when the invoker is this class or its direct superclass,
        // TypeValidationError; other invokers are passed up to an ancestor.
        return
        (invokerClass == DynamicTypeValidationError.class ||
         invokerClass == DynamicTypeValidationError.class.getSuperclass()) ?
         TYPE_ID : super.typeId(invokerClass);
    }

    /** @see DynamicTypeValidationError#_typeValidationError */
    public void setTypeValidationError(final TypeValidationError typeValidationError) {
        // Stores the reference as given, so later changes to the passed object are visible through
        // this error.
        this._typeValidationError = typeValidationError;
    }

    /** @see DynamicTypeValidationError#_typeValidationError */
    public TypeValidationError getTypeValidationError() {
        return this._typeValidationError;
    }

    @Override
    public int hashCode ()
    {
        // The wrapped error adds nothing to the hash; only the inherited value is returned.
        int hashCode = super.hashCode();

        return hashCode;
    }

    @Override
    public DynamicTypeValidationError copy (){
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    @Override
    public boolean deepEquals (final ComplexModelObject complexModelObject,
                               final EqualsContext equalsContext)
    {
        // The same reference is equal at once; otherwise inherited attributes must match and the
        // argument must be this class before the wrapped errors are compared.
        boolean equal = this == complexModelObject;

        if (!equal &&
            super.deepEquals(complexModelObject, equalsContext) &&
            complexModelObject instanceof DynamicTypeValidationError)
        {
            final DynamicTypeValidationError that = (DynamicTypeValidationError)complexModelObject;

            // The engine receives both wrapped errors with the caller's EqualsContext, so the
            // nested comparison shares that context's state.
            equal =
                Engine.instance._typeValidationError.deepEquals(
                this._typeValidationError,
                that._typeValidationError, equalsContext);
        }

        return equal;
    }

    // @see ComplexModelObject#validate
    @Override
    public ClassTypeValidationError validate(final ValidateContext context,
                                             final NMVersion version)
    {
        ClassTypeValidationError classTypeValidationError = null;

        // A visited object returns its stored details, which also ends recursion when wrapped
        // errors lead back here.
        if(context.wasVisited(this))
        {
            classTypeValidationError = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else
        {
            // Marked before validateClass so that a wrapped error pointing back to this one,
            // directly or through others, does not restart validation.
            context.setVisited(this);
            classTypeValidationError = validateClass(context, version);
            context.setVisitedDetails(this, classTypeValidationError);
        }

        return classTypeValidationError;
    }

    /**
     * @see DynamicTypeValidationError#validate
     */
    @Override
    protected ClassTypeValidationError validateClass(final ValidateContext context,
                                                     final NMVersion version)
    {
         // Inherited attribute errors are combined with the wrapped error's result under this type
         // id; the two nulls mean no element-level or keyed errors come from this class.
         ClassTypeValidationError classTypeValidationError = super.validateClass(context, version);

         final List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
         String[] emElementErrorsStr = null;
         Map<String, List<ValidationError>> validationErrorsStr = null;

         return ClassTypeEngine.add(typeId(), classTypeValidationError,
                                    attributeValidationErrorList,
                                    emElementErrorsStr, validationErrorsStr);
    }

    /** @see DynamicTypeValidationError#validate */
    private List<AttributeValidationError> validateAttributes(final ValidateContext context,
                                                              final NMVersion version)
    {
        // Starts null and stays null unless the wrapped error's engine reports something for
        // AttributeEngine.add to collect.
        List<AttributeValidationError> attributeValidationErrorList = null;

        attributeValidationErrorList =
            AttributeEngine.add(attributeValidationErrorList,
                Engine.instance._typeValidationError.validate(_typeValidationError, context, version));

        return attributeValidationErrorList;
    }

    @Override
    public DynamicTypeValidationError deepCopy (final CopyContext copyContext)
    {
        // A blank instance is filled by deepCopyAttributes, which copies inherited attributes
        // before the wrapped error.
        DynamicTypeValidationError copy = new DynamicTypeValidationError();

        deepCopyAttributes(copy, copyContext);

        return copy;
    }

    protected void deepCopyAttributes(final DynamicTypeValidationError copy,
                                      final CopyContext copyContext)
    {
        super.deepCopyAttributes(copy, copyContext);

        // The wrapped error goes through the engine's deepCopy with the caller's CopyContext, so
        // it takes part in the same copy operation instead of starting a new one.
        copy._typeValidationError = Engine.instance._typeValidationError.deepCopy(this._typeValidationError, copyContext);
    }

    @Override
    public ClassTypeDelta delta (final ModelObject modelObject,
                                 final DeltaContext context)
    {
        ClassTypeDelta classTypeDelta = null;
        // Keyed by the identity of both objects, so the same pair reached again through nested
        // errors returns the recorded delta.
        final IdentityPair<ModelObject> pair =
                  new IdentityPair<ModelObject>((ModelObject)this, modelObject);

        if(context.wasVisited(pair))
        {
            classTypeDelta = (ClassTypeDelta)context.getVisitedDetails(pair);
        }
        else
        {
            context.setVisited(pair);
    
            // A null other side yields only a null-delta, left FALSE and right TRUE; the wrapped
            // errors are not compared.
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
                    // The cast relies on the type ids having matched above.
                    List<AttributeDelta> attributeDeltaList = deltaAttributes((DynamicTypeValidationError)modelObject, context);

                    // A null list means no differences were found, and the method then returns
                    // null.
                    if(attributeDeltaList != null)
                    {
                        classTypeDelta = new ClassTypeDelta();
                        classTypeDelta.setTypeId(typeId());
                        AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                        attributeDeltaList.toArray(attributeDeltas);
                        classTypeDelta.setAttributeDeltas(attributeDeltas);
                    }
                }
    
            // Only non-null deltas are stored as the pair's details.
            if (classTypeDelta != null)
            {
                context.setVisitedDetails(pair, classTypeDelta);
            }
        }

        return classTypeDelta;
    }

    /** @see DynamicTypeValidationError#delta */
    protected List<AttributeDelta> deltaAttributes(final DynamicTypeValidationError modelObject,
                                                   final DeltaContext context)
    {
        List<AttributeDelta> attributeDeltaList = super.deltaAttributes(modelObject, context);

        // A policy registered under TYPE_ID decides whether the wrapped error is compared at all
        // and with which TypeDeltaAlgorithm.
        final ClassDeltaPolicy classDeltaPolicy =
            (ClassDeltaPolicy)context.getPolicy(TYPE_ID);

        if(classDeltaPolicy == null)
        {
            // Both wrapped errors go to the engine as they are, null included.
            attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                Engine.instance._typeValidationError.delta(_typeValidationError, modelObject._typeValidationError, context));
        }
        else
        {
            // With a policy that does not list typeValidationError, only the inherited attribute
            // deltas are returned.
            if(classDeltaPolicy.containsAttribute(DynamicTypeValidationError.Attributes.typeValidationError))
            {
                TypeDeltaAlgorithm typeDeltaAlgorithm = 
                    classDeltaPolicy.getTypeDeltaAlgorithm(DynamicTypeValidationError.Attributes.typeValidationError);

                attributeDeltaList = AttributeEngine.add(attributeDeltaList,
                    Engine.instance._typeValidationError.delta(_typeValidationError, modelObject._typeValidationError, typeDeltaAlgorithm, context));
            }
        }
        return attributeDeltaList;
    }

    /**
     * Metadata singleton holding the single AttributeEngine for the wrapped error, set up in
     * initialise.
     */
    public static final class Engine extends TypeValidationError.Engine
    {
        public static final Engine instance =
                         new Engine(DynamicTypeValidationError.class,
                         /* abstract */ false, /* final */ true);

        public AttributeEngine<Attributes> _typeValidationError;

        protected Engine(final Class<?> type,
                         final boolean isAbstract,
                         final boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise()
        {
            // Inherited attribute engines are set up before the wrapped error's engine.
            super.initialise();

            final HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts =
                new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

            // The default engine is a ClassTypeEngine over TypeValidationError's own
            // Engine.instance, so the field is described by that class's metadata.
            final TypeEngine typeValidationErrorDefaultTypeEngine = 
                new ClassTypeEngine(TypeValidationError.Engine.instance);
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> typeValidationErrorContextualTypeEngines = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
                
            final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> typeValidationErrorContextualAttributePresence = 
                new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

            // The second argument is false here, where the double fields of
            // DoubleTypeValidationError pass true; no contextual engine or presence is registered.
            this._typeValidationError =
                 new AttributeEngine<Attributes>(Attributes.typeValidationError,
                                                 false,
                                                 typeValidationErrorDefaultTypeEngine,
                                                 typeValidationErrorContextualTypeEngines,
                                                 typeValidationErrorContextualAttributePresence,
                                                 affectingContexts);
        }

        @Override
        public DynamicTypeValidationError create()
        {
            // Returns an instance with no wrapped error set.
            return new DynamicTypeValidationError();
        }
    }

    /**
     * These are the attribute identifiers for the class identified by
     * {@link #TYPE_ID}
     */
     public static enum Attributes implements Versioned {
        /**
         * The first constant names an attribute with no field declared in this class;
         * typeValidationError keys the engine and the policy lookups.
         */
        manualValidationErrorsMap,
        typeValidationError;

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
