/*
 * Holds the array-specific part of a validation result: per-item errors, plus two tri-state flags
 * for duplicate items and null items, on top of the size fields inherited from the collection
 * error. Each boolean has a companion null flag, so an unset value can be told apart from false,
 * and every operation passes both values on together. Equality, validation, copying and delta
 * computation each handle the inherited attributes first, then delegate each local attribute to
 * its AttributeEngine held by the singleton nested Engine. Validation and delta results are
 * memoised in their contexts, so cyclic object graphs are walked only once per object or object
 * pair.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ArrayTypeEngine;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.BooleanTypeEngine;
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
import java.util.Set;

/// [ArrayTypeValidationError]<br>
/// The optional/mandatory fields on a <b>validation</b> result for an array model object.
/// <p>
/// The contents of this fact include all of the validation error fields that relate to an array.<br>
/// This contains nested collection, represented in {@link selveria.cfmu.common.iem.validation.IndexedItemValidationError}, to
/// report the details for each array item's specific constraints check.
/// </p>
public final class ArrayTypeValidationError
extends CollectionTypeValidationError
{
    private static final long serialVersionUID = 1L;
    /**
     * Returned by typeId() and also used as the key when deltaAttributes looks up a
     * ClassDeltaPolicy in the DeltaContext.
     */
    public static final String TYPE_ID = "common_validation_ArrayTypeValidationError";

    @Override
    public String typeId() {
        return TYPE_ID;
    }

    @Override
    public Object deltaId() {
        // The instance itself serves as its delta identity, so matching goes by object identity.
        return this;
    }

    // This class and its direct superclass report TYPE_ID; any other invoker is resolved by the superclass
    @Override
    public String typeId(final Class<?> invokerClass) {
        String typeId;

        if (invokerClass == ArrayTypeValidationError.class || invokerClass == ArrayTypeValidationError.class.getSuperclass()) {
            typeId = TYPE_ID;
        }
        else {
            typeId = super.typeId(invokerClass);
        }
        return typeId;
    }


    /// [itemValidationErrors]<br>
    /// Validation errors reported for individual array items, identified by their index.
    private IndexedItemValidationError[] _itemValidationErrors;
    /// [/itemValidationErrors]

    /// [duplicateItemsViolation]<br>
    /// Flag set when some array items are duplicates of each other.
    private boolean _duplicateItemsViolation;
    /**
     * Starts true, so a fresh instance reports duplicateItemsViolation as unset until the setter
     * is called.
     */
    private boolean _duplicateItemsViolationNull = true;
    /// [/duplicateItemsViolation]

    /// [nullItemsViolation]<br>
    /// Flag set when some array items are null.
    private boolean _nullItemsViolation;
    /**
     * Same tri-state scheme as the duplicate flag: true means unset, whatever _nullItemsViolation
     * holds.
     */
    private boolean _nullItemsViolationNull = true;
    /// [/nullItemsViolation]

    public enum Attributes
        implements Versioned
    {
        manualValidationErrorsMap, // this attribute is defined on CollectionTypeValidationError
        minSizeViolation, // this attribute is defined on CollectionTypeValidationError
        maxSizeViolation, // this attribute is defined on CollectionTypeValidationError
        size, // this attribute is defined on CollectionTypeValidationError
        itemValidationErrors,
        duplicateItemsViolation,
        nullItemsViolation,
        ;

        @Override
        public boolean isSupportedBy(final NMVersion version)
        {
            // Every constant listed returns true whatever the version; a constant added to the
            // enum but missing from this switch falls through to false.
            switch(this) {
                case manualValidationErrorsMap:
                case minSizeViolation:
                case maxSizeViolation:
                case size:
                case itemValidationErrors:
                case duplicateItemsViolation:
                case nullItemsViolation:
                    return true;
            }
            return false;
        }
    }

    @Override
    public boolean isSupportedBy(final NMVersion version)
    {
        // The class as a whole is accepted for every protocol version; the version argument is
        // ignored.
        return true;
    }


    // getters/setters for itemValidationErrors
    public void setItemValidationErrors( final IndexedItemValidationError[] inItemValidationErrors )
    {
        // The array reference is stored as given, so later changes to the caller's array are
        // visible through this object.
        _itemValidationErrors = inItemValidationErrors;
    }

    public IndexedItemValidationError[] getItemValidationErrors()
    {
        return _itemValidationErrors ;
    }




    // getters/setters for duplicateItemsViolation
    public void setDuplicateItemsViolation( final boolean inDuplicateItemsViolation )
    {
        _duplicateItemsViolation = inDuplicateItemsViolation;
        // Clearing the null flag is what makes the value readable; without it the getter would
        // still throw.
        _duplicateItemsViolationNull = false;
    }

    public boolean getDuplicateItemsViolation() {
        // Reading an unset flag throws instead of returning the default false. For example, a new
        // instance throws here, while one after setDuplicateItemsViolation(false) returns false.
        if ( _duplicateItemsViolationNull )
        {
            throw new UndefinedPrimitiveFieldException("duplicateItemsViolation");
        }
        return _duplicateItemsViolation ;
    }

    public void setDuplicateItemsViolationNull()
    {
        // Only the null flag is reset; the old boolean stays in the field, but it is hidden by the
        // getter and ignored by equals and delta.
        _duplicateItemsViolationNull = true;
    }

    public boolean isDuplicateItemsViolationNull()
    {
        return _duplicateItemsViolationNull;
    }





    // getters/setters for nullItemsViolation
    public void setNullItemsViolation( final boolean inNullItemsViolation )
    {
        _nullItemsViolation = inNullItemsViolation;
        _nullItemsViolationNull = false;
    }

    public boolean getNullItemsViolation() {
        // Throws while the value is unset, following the same rule as getDuplicateItemsViolation.
        if ( _nullItemsViolationNull )
        {
            throw new UndefinedPrimitiveFieldException("nullItemsViolation");
        }
        return _nullItemsViolation ;
    }

    public void setNullItemsViolationNull()
    {
        _nullItemsViolationNull = true;
    }

    public boolean isNullItemsViolationNull()
    {
        return _nullItemsViolationNull;
    }

    @Override
    public int hashCode()
    {
        // Only the inherited hash is used, so two instances that differ only in the three
        // attributes declared here hash alike.
        int result = super.hashCode( );
        return result;
    }

    @Override
    public ArrayTypeValidationError copy()
    {
        // Starts a fresh IEM copy context, so a single copy call shares one context across the
        // whole nested graph.
        return deepCopy( new CopyContext( ExchangeModelType.IEM ) );
    }

    @Override
    public boolean deepEquals( final ComplexModelObject o, final EqualsContext context )
    {
        // The identity check comes first, so comparing an object with itself skips the superclass
        // and attribute comparisons entirely.
        boolean equals = this == o;

        if ( ! equals && super.deepEquals( o, context ) )
        {
            // If o passes the superclass check but is not this class, equals stays false.
            if ( o instanceof ArrayTypeValidationError )
            {
                final ArrayTypeValidationError that = (ArrayTypeValidationError) o;
                // Boolean attributes are compared together with their null flags, so an unset flag
                // and one set to false are passed to the engine as different states.
                equals = Engine.instance._itemValidationErrors.deepEquals( _itemValidationErrors, that._itemValidationErrors, context )
                && Engine.instance._duplicateItemsViolation.deepEquals( _duplicateItemsViolation, _duplicateItemsViolationNull, that._duplicateItemsViolation, that._duplicateItemsViolationNull, context )
                && Engine.instance._nullItemsViolation.deepEquals( _nullItemsViolation, _nullItemsViolationNull, that._nullItemsViolation, that._nullItemsViolationNull, context )
                ;
            }
        }

        return equals;
    }

    // Validation results are cached per object in the context, so each instance is validated only once
    @Override
    public ClassTypeValidationError validate( final ValidateContext context, final NMVersion version )
    {
        ClassTypeValidationError error = null;

        // Re-entry on an already visited instance returns whatever details were stored, which may
        // still be null if validation of this instance is in progress.
        if ( context.wasVisited( this ) )
        {
            error = (ClassTypeValidationError) context.getVisitedDetails( this );
        }
        else
        {
            context.setVisited( this );
            error = validateClass( context, version );
            context.setVisitedDetails( this, error );
        }

        return error;
    }

    @Override
    protected ClassTypeValidationError validateClass( final ValidateContext context, final NMVersion version )
    {
        // Inherited checks run first. Their error is then merged with this class's attribute
        // errors under this class's type id.
        final ClassTypeValidationError error             = super.validateClass(context, version);
        final List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        // No composite-element errors or extra error map are produced at this level, so both are
        // passed as null.
        final String[] emCompElementsError = null;
        final Map<String, List<ValidationError>> validationErrorsMap = null;
        return ClassTypeEngine.add (
            typeId()
            ,error
            ,attributeValidationErrorList
            ,emCompElementsError
            ,validationErrorsMap
        );
    }

    private List<AttributeValidationError> validateAttributes(final ValidateContext context, final NMVersion version)
    {
        // Starts as null and is grown by AttributeEngine.add. Entries follow the call order below:
        // items, then duplicates, then nulls.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors, Engine.instance._itemValidationErrors.validate( _itemValidationErrors, context, version ));
        errors = AttributeEngine.add(errors, Engine.instance._duplicateItemsViolation.validate( _duplicateItemsViolation, _duplicateItemsViolationNull, context, version ));
        errors = AttributeEngine.add(errors, Engine.instance._nullItemsViolation.validate( _nullItemsViolation, _nullItemsViolationNull, context, version ));
        return errors;
    }

    @Override
    public ArrayTypeValidationError deepCopy( final CopyContext context )
    {
        final ArrayTypeValidationError copy = new ArrayTypeValidationError();
        deepCopyAttributes( copy, context );
        return copy;
    }

    protected void deepCopyAttributes( final ArrayTypeValidationError copy, final CopyContext context )
    {
        super.deepCopyAttributes( copy, context );
        // The item array goes through its engine's deep copy with the shared context, while the
        // booleans below are plain values copied directly.
        copy._itemValidationErrors = Engine.instance._itemValidationErrors.deepCopy( _itemValidationErrors, context );
        copy._duplicateItemsViolation = _duplicateItemsViolation;
        // The null flags are copied along with the values, so an unset flag stays unset in the
        // copy.
        copy._duplicateItemsViolationNull = _duplicateItemsViolationNull;
        copy._nullItemsViolation = _nullItemsViolation;
        copy._nullItemsViolationNull = _nullItemsViolationNull;
    }

    @Override
    public ClassTypeDelta delta( final ModelObject o, final DeltaContext context )
    {
        ClassTypeDelta delta = null;

        // The pair (this, o) is the memo key, so comparing the same two objects again returns the
        // stored delta.
        final IdentityPair<ModelObject> identityPair = new IdentityPair<>( this, o );

        if ( context.wasVisited( identityPair ) )
        {
            delta = (ClassTypeDelta) context.getVisitedDetails( identityPair );
        }
        else
        {
            // Marked visited before any attribute deltas are computed, so a cycle leading back to
            // this pair takes the first branch instead of recursing forever.
            context.setVisited( identityPair );

            if ( o == null )
            {
                // A missing counterpart is reported only as a null delta (left present, right
                // absent), with no attribute comparison.
                delta = new ClassTypeDelta();
                final BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft( Boolean.FALSE );
                nullDelta.setRight( Boolean.TRUE );
                delta.setNullDelta( nullDelta );
            }
            else if ( !typeId().equals( o.typeId() ) )
            {
                // On a type mismatch, only the two type ids are recorded and the attributes are
                // not compared.
                delta = new ClassTypeDelta();
                final StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft( typeId() );
                typeIdDelta.setRight( o.typeId() );
                delta.setTypeIdDelta( typeIdDelta );
            }
            else
            {
                final List<AttributeDelta> attributeDeltaList = deltaAttributes( (ArrayTypeValidationError)o, context );

                // A null list means no attribute differed, so delta stays null and the objects
                // count as equal.
                if ( attributeDeltaList != null )
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId( typeId() );
                    final AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray( attributeDeltas );
                    delta.setAttributeDeltas( attributeDeltas );
                }
            }

            // Only non-null deltas are stored, so a pair with no differences keeps null details.
            if ( delta != null )
            {
                context.setVisitedDetails( identityPair, delta );
            }
        }

        return delta;
    }

    protected List<AttributeDelta> deltaAttributes( final ArrayTypeValidationError that, final DeltaContext context )
    {
        // Inherited attribute deltas are collected first, then this class's deltas are appended to
        // the same list.
        List<AttributeDelta> deltas    = super.deltaAttributes( that, context );
        final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy( TYPE_ID );

        // Without a policy for this type id, all three local attributes are compared using their
        // engines' default algorithms.
        if ( classPolicy == null )
        {
            deltas = AttributeEngine.add( deltas, Engine.instance._itemValidationErrors.delta( _itemValidationErrors, that._itemValidationErrors, context ) );
            // An unset flag is passed as null. For example, left unset and right set to false
            // compare as null against FALSE, which differs from false against false.
            deltas = AttributeEngine.add( deltas, Engine.instance._duplicateItemsViolation.delta( _duplicateItemsViolationNull ? null : _duplicateItemsViolation, (that._duplicateItemsViolationNull ? null : that._duplicateItemsViolation), context ) );
            deltas = AttributeEngine.add( deltas, Engine.instance._nullItemsViolation.delta( _nullItemsViolationNull ? null : _nullItemsViolation, (that._nullItemsViolationNull ? null : that._nullItemsViolation), context ) );
        }
        else
        {
            // With a policy, only the attributes it names are compared, each with the algorithm
            // the policy gives for it; attributes left out produce no delta at all.
            if ( classPolicy.containsAttribute( Attributes.itemValidationErrors ) )
            {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm( Attributes.itemValidationErrors );
                deltas = AttributeEngine.add( deltas, Engine.instance._itemValidationErrors.delta( _itemValidationErrors, that._itemValidationErrors, algorithm, context ) );
            }

            if ( classPolicy.containsAttribute( Attributes.duplicateItemsViolation ) )
            {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm( Attributes.duplicateItemsViolation );
                deltas = AttributeEngine.add( deltas, Engine.instance._duplicateItemsViolation.delta( _duplicateItemsViolationNull ? null : _duplicateItemsViolation, (that._duplicateItemsViolationNull ? null : that._duplicateItemsViolation), algorithm, context ) );
            }

            if ( classPolicy.containsAttribute( Attributes.nullItemsViolation ) )
            {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm( Attributes.nullItemsViolation );
                deltas = AttributeEngine.add( deltas, Engine.instance._nullItemsViolation.delta( _nullItemsViolationNull ? null : _nullItemsViolation, (that._nullItemsViolationNull ? null : that._nullItemsViolation), algorithm, context ) );
            }
        }

        return deltas;
    }

    public static final class Engine
    extends CollectionTypeValidationError.Engine
    {
        /**
         * The singleton is built with isAbstract false and isFinal true, matching the final class.
         * Its attribute engines are assigned in initialise(), not in the constructor.
         */
        public static final Engine instance = new Engine(ArrayTypeValidationError.class, false, true);

        /**
         * Public so the outer class can reach each attribute's engine directly; each field stays
         * null until initialise() has run.
         */
        public AttributeEngine<Attributes> _itemValidationErrors;
        public AttributeEngine<Attributes> _duplicateItemsViolation;
        public AttributeEngine<Attributes> _nullItemsViolation;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise()
        {
            // The superclass engines are set up before this class's attribute engines are built.
            super.initialise();

            // shared by all attribute engines of this class
            final Set<ValidationContext>                         affectingContexts       = new HashSet<ValidationContext>();

            {
                // Item errors use an array engine whose element engine is the ClassTypeEngine of
                // IndexedItemValidationError, so each item is handled by that class's engine.
                final TypeEngine                                 defaultEngine             = new ArrayTypeEngine( null, null, false, false, false, false, new ClassTypeEngine(IndexedItemValidationError.Engine.instance) );
                // Both contextual maps are left empty, so this attribute always falls back to its
                // default engine and optionality.
                final Map<ValidationContext, TypeEngine>         contextualEngines         = new HashMap<>();
                final Map<ValidationContext, AttributePresence > contextualOptionality     = new HashMap<>();
                _itemValidationErrors = new AttributeEngine<Attributes>(
                    Attributes.itemValidationErrors, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts );
            }

            {
                // Each boolean attribute gets its own BooleanTypeEngine, with the same empty
                // contextual maps.
                final TypeEngine                                 defaultEngine             = new BooleanTypeEngine();
                final Map<ValidationContext, TypeEngine>         contextualEngines         = new HashMap<>();
                final Map<ValidationContext, AttributePresence > contextualOptionality     = new HashMap<>();
                _duplicateItemsViolation = new AttributeEngine<Attributes>(
                    Attributes.duplicateItemsViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts );
            }

            {
                final TypeEngine                                 defaultEngine             = new BooleanTypeEngine();
                final Map<ValidationContext, TypeEngine>         contextualEngines         = new HashMap<>();
                final Map<ValidationContext, AttributePresence > contextualOptionality     = new HashMap<>();
                _nullItemsViolation = new AttributeEngine<Attributes>(
                    Attributes.nullItemsViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts );
            }

        }

        @Override
        public ArrayTypeValidationError create()
        {
            // Returns a fresh instance with all three attributes unset: a null item array and both
            // null flags true.
            return new ArrayTypeValidationError();
        }
    }
}
