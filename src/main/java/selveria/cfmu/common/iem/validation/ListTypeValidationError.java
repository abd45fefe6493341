/*
 * Holds the outcome of validating a list value: per-item errors plus two tri-state flags for
 * duplicate and null items, on top of what the superclass already records. Flags start unset and
 * become set only through their setters. validate, deepEquals, deepCopy and delta each run the
 * superclass's version first, then handle this class's three attributes through the shared
 * Engine.instance. That engine must have run initialise before any of these methods reaches its
 * attribute engines. validate and delta record each visited object in their context, so shared or
 * cyclic object graphs are handled once per context.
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
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final concrete type of the collection validation errors that adds list-specific findings; its
 * Engine is built with isFinal true to match.
 */
public final class ListTypeValidationError extends CollectionTypeValidationError  {

    

    private static final long serialVersionUID = 1L;

    /**
     * Returned by typeId() and also used in deltaAttributes as the key for looking up a
     * class-specific ClassDeltaPolicy in the DeltaContext.
     */
    public static final String TYPE_ID        = "common_validation_ListTypeValidationError";
    
    /**
     * A new instance has a null item error array and both boolean attributes unset, so their
     * getters throw until a value is set.
     */
    public ListTypeValidationError() {
        super();
    }

    public String typeId() {
        return TYPE_ID;
    }

    /**
     * The object itself serves as its delta identity, so two distinct instances never share a
     * delta id even when their contents are equal.
     */
    @Override
    public Object deltaId() {
        return this;
    }
    
    /**
     * Answers TYPE_ID when the caller is this class or its direct superclass; any other invoker
     * class is resolved by the superclass's own logic.
     */
    public String typeId(Class<?> invokerClass) {
        if (invokerClass == ListTypeValidationError.class || invokerClass == ListTypeValidationError.class.getSuperclass())
            return TYPE_ID;
        else
            return super.typeId(invokerClass);
    }

    
    /**
     * Lists seven constants, but the attribute engines and deltaAttributes in this class use only
     * itemValidationErrors, duplicateItemsViolation and nullItemsViolation; no code shown here
     * refers to the first four constants.
     */
    public enum Attributes implements Versioned
    {
        
manualValidationErrorsMap, minSizeViolation, maxSizeViolation, size, 
        

itemValidationErrors, duplicateItemsViolation, nullItemsViolation;

/**
     * @return true if this attribute is supported by the given NM version; false otherwise.
     */
    
public boolean isSupportedBy(NMVersion version) {
        return true;
    }

    }
    
    /**
     * Per-item errors, left null until set. Validation, equality, copying and diffing all go
     * through Engine.instance._itemValidationErrors rather than touching elements directly.
     */
    private IndexedItemValidationError[] _itemValidationErrors;
    

    private boolean _duplicateItemsViolation;
    
    /**
     * True means the flag has no value. It works with _duplicateItemsViolation so the attribute
     * can hold three states: unset, false and true.
     */
    private boolean _duplicateItemsViolationNull = true;

    

    private boolean _nullItemsViolation;
    
    private boolean _nullItemsViolationNull = true;

    

    public void setItemValidationErrors(IndexedItemValidationError[] value) {
        _itemValidationErrors = value;
    }

    
    public IndexedItemValidationError[] getItemValidationErrors() {
        return _itemValidationErrors;
    }
        
    
    /**
     * Storing a value also clears the unset marker, so the getter stops throwing.
     */
    public void setDuplicateItemsViolation(boolean value) {
        _duplicateItemsViolation = value;
        
        _duplicateItemsViolationNull = false;
    }

    
    /**
     * An unset flag raises UndefinedPrimitiveFieldException rather than returning the default
     * false. Callers should check isDuplicateItemsViolationNull first when the flag may be absent.
     */
    public boolean getDuplicateItemsViolation() {

        if (_duplicateItemsViolationNull) {
            throw new UndefinedPrimitiveFieldException("duplicateItemsViolation");
        }

        return _duplicateItemsViolation;
    }
            
    
    /**
     * Marks the flag unset again without clearing the stored boolean. deepEquals, validate and
     * delta always pass the marker along with the value, so the stale boolean does not count while
     * the marker is set.
     */
    public void setDuplicateItemsViolationNull() {
        _duplicateItemsViolationNull = true;
    }

    
    public boolean isDuplicateItemsViolationNull() {

        return _duplicateItemsViolationNull;
    }
    
    
    public void setNullItemsViolation(boolean value) {
        _nullItemsViolation = value;
        
        _nullItemsViolationNull = false;
    }

    
    /**
     * Same unset rule as getDuplicateItemsViolation: it throws until setNullItemsViolation has
     * been called, or again after setNullItemsViolationNull.
     */
    public boolean getNullItemsViolation() {

        if (_nullItemsViolationNull) {
            throw new UndefinedPrimitiveFieldException("nullItemsViolation");
        }

        return _nullItemsViolation;
    }
            
    
    public void setNullItemsViolationNull() {
        _nullItemsViolationNull = true;
    }

    
    public boolean isNullItemsViolationNull() {

        return _nullItemsViolationNull;
    }
    
    /**
     * Only the superclass hash is used, so instances that differ only in this class's three
     * attributes hash alike. This still agrees with deepEquals, which requires super.deepEquals to
     * hold as well.
     */
    @Override
    public int hashCode() {
         int code = super.hashCode();
        
        
        return code;
    }

    /**
     * A full deep copy made with a fresh CopyContext for the IEM exchange model. Because the
     * context is new, no copy state is shared with any copy operation already in progress.
     */
    @Override
    public ListTypeValidationError copy() {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    /**
     * Identical references are equal at once. Otherwise the superclass comparison and the type
     * check must both pass, and then each attribute engine compares both value and unset marker,
     * so unset and false are not equal.
     */
    public boolean deepEquals(ComplexModelObject o, EqualsContext context) {

        boolean equals = (this == o);

        if (!equals && (super.deepEquals(o, context) && o instanceof ListTypeValidationError)) {
            ListTypeValidationError that = (ListTypeValidationError) o;
                    
            equals = Engine.instance._itemValidationErrors.deepEquals(_itemValidationErrors, that._itemValidationErrors, context) &&
                
                Engine.instance._duplicateItemsViolation.deepEquals(_duplicateItemsViolation, _duplicateItemsViolationNull, that._duplicateItemsViolation, that._duplicateItemsViolationNull, context) &&
                
                Engine.instance._nullItemsViolation.deepEquals(_nullItemsViolation, _nullItemsViolationNull, that._nullItemsViolation, that._nullItemsViolationNull, context);
                
        }

        return equals;
    }

    /** Validate the correctness of the object and its attributes. Use the given validation context for refining the validation process.
     * @param context - validation context
     * @param version - NM version
     * @return null if the object has no validation errors; otherwise return a collection of the validation errors for the object and its attributes.
     */
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {

        ClassTypeValidationError error = null;

        // A result already recorded in this context is returned as it stands, so an object reached
        // more than once, for example through shared items, is validated only once per context.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else {
            // The object is marked visited before validateClass runs, so a cycle that leads back
            // here takes the branch above instead of recursing without end.
            context.setVisited(this);
                        
            error = validateClass(context, version);

            context.setVisitedDetails(this, error);
        }

        return error;
    }

    /**
     * The superclass's class-level error is merged with this class's attribute errors by
     * ClassTypeEngine.add under this type id; the two remaining inputs are passed as null.
     */
    protected ClassTypeValidationError validateClass(ValidateContext context,NMVersion version) {

        ClassTypeValidationError error = super.validateClass(context,version);
        
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context,version);
        
        String [] emElementErrorsStr = null; //always null for IEM
        Map<String,List<ValidationError>> validationErrorsStr = null; //always null for IEM
        error = selveria.cfmu.common.em.engine.ClassTypeEngine.add(
                typeId(),
                error,
                attributeValidationErrorList,
                emElementErrorsStr,
                validationErrorsStr
        );
        
        return error;
    }
    
    /**
     * Starts from null and folds in each attribute's validation result in turn through
     * AttributeEngine.add. The item array engine validates each IndexedItemValidationError through
     * its class engine.
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context,NMVersion version) {

        List<AttributeValidationError> errors = null;
            
        
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._itemValidationErrors.validate(_itemValidationErrors, context, version));
    
        
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._duplicateItemsViolation.validate(_duplicateItemsViolation, _duplicateItemsViolationNull, context, version));
    
        
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._nullItemsViolation.validate(_nullItemsViolation, _nullItemsViolationNull, context, version));
    

        return errors;
    }
    
    

    /**
     * Builds an empty instance and fills it through deepCopyAttributes, so subclass-style copying
     * shares one attribute-copy path.
     */
    public ListTypeValidationError deepCopy(CopyContext context) {

        ListTypeValidationError copy = new ListTypeValidationError();
	deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(ListTypeValidationError copy, CopyContext context) {

	
        // Superclass state is copied first. Only the item array is copied through its engine; the
        // booleans are plain values.
        super.deepCopyAttributes(copy, context);

	    copy._itemValidationErrors = Engine.instance._itemValidationErrors.deepCopy(_itemValidationErrors, context);
    
	    // Each boolean is copied together with its unset marker, so an unset flag stays unset in
	    // the copy instead of becoming false.
	    copy._duplicateItemsViolation = _duplicateItemsViolation;
    
            copy._duplicateItemsViolationNull = _duplicateItemsViolationNull;
    
	    copy._nullItemsViolation = _nullItemsViolation;
    
            copy._nullItemsViolationNull = _nullItemsViolationNull;
    
	
    }

    public boolean isSupportedBy(NMVersion version) {
        return true;
    }
    
    /**
     * Returns null when nothing differs. The result is memoised per ordered (this, right) pair in
     * the context, so repeated or cyclic comparisons reuse the earlier outcome.
     */
    public selveria.cfmu.common.iem.delta.ClassTypeDelta delta(
            ModelObject right,
            DeltaContext context) {

        selveria.cfmu.common.iem.delta.ClassTypeDelta delta = null;

        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, right);

        if (context.wasVisited(identityPair)) {
            delta = (selveria.cfmu.common.iem.delta.ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else {
            context.setVisited(identityPair);

            // A missing right side is reported only as a null delta, with left false and right
            // true, meaning the left exists and the right does not; no attributes are compared.
            if (right == null) {
                delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                selveria.cfmu.common.iem.delta.BooleanTypeDelta nullDelta = new
                        selveria.cfmu.common.iem.delta.BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            else {
                // Objects of different type ids are not compared attribute by attribute. Only the
                // pair of type ids is recorded, for example TYPE_ID on the left against the other
                // object's id on the right.
                if (!typeId().equals(right.typeId())) {
                    delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                    selveria.cfmu.common.iem.delta.StringTypeDelta typeIdDelta = new
                            selveria.cfmu.common.iem.delta.StringTypeDelta();
                    typeIdDelta.setLeft(typeId());
                    typeIdDelta.setRight(right.typeId());
                    delta.setTypeIdDelta(typeIdDelta);
                }
                else {
                    // Equal type ids are relied on to make the cast safe. A ClassTypeDelta is
                    // built only when deltaAttributes reports at least a non-null list.
                    List<selveria.cfmu.common.iem.delta.AttributeDelta> attributeDeltaList = deltaAttributes((ListTypeValidationError) right, context);

                    if (attributeDeltaList != null) {
                        delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                        delta.setTypeId(typeId());

                        selveria.cfmu.common.iem.delta.AttributeDelta[] attributeDeltas =
                                new selveria.cfmu.common.iem.delta.AttributeDelta[attributeDeltaList.size()];
                        attributeDeltaList.toArray(attributeDeltas);
                        delta.setAttributeDeltas(attributeDeltas);
                    }
                }
            }

            // Only non-null deltas are stored, so a pair found equal is marked visited but has no
            // recorded details.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }

        return delta;
    }

    /**
     * Superclass attribute deltas come first, then this class's three. With no policy registered
     * under TYPE_ID, all three are diffed with the engines' default algorithm.
     */
    protected java.util.List<selveria.cfmu.common.iem.delta.AttributeDelta> deltaAttributes(
            ListTypeValidationError that,
            DeltaContext context) {

        java.util.List<selveria.cfmu.common.iem.delta.AttributeDelta> deltas = super.deltaAttributes(that, context);

        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);

        if (classPolicy == null) {
            deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, ListTypeValidationError.Engine.instance._itemValidationErrors.delta(
                    _itemValidationErrors,
                    that._itemValidationErrors,
                    context));
            // Unset booleans are passed as null, so the delta engine can tell unset from false.
            // For example, left unset and right false become delta(null, false), which is a
            // difference, not a match.
            deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, ListTypeValidationError.Engine.instance._duplicateItemsViolation.delta(
                    _duplicateItemsViolationNull ? null : _duplicateItemsViolation, 
                    that._duplicateItemsViolationNull ? null : that._duplicateItemsViolation,
                    context));
            deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, ListTypeValidationError.Engine.instance._nullItemsViolation.delta(
                    _nullItemsViolationNull ? null : _nullItemsViolation, 
                    that._nullItemsViolationNull ? null : that._nullItemsViolation,
                    context));
        }
        else {
            // With a policy, only the attributes it names are diffed, each with the algorithm the
            // policy gives for it. The shared variable is reassigned before every use.
            TypeDeltaAlgorithm algorithm = null;

            if (classPolicy.containsAttribute(ListTypeValidationError.Attributes.itemValidationErrors)) {
                algorithm =
                    classPolicy.getTypeDeltaAlgorithm(ListTypeValidationError.Attributes.itemValidationErrors);

                deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, ListTypeValidationError.Engine.instance._itemValidationErrors.delta(
                        _itemValidationErrors,
                        that._itemValidationErrors,
                        algorithm,
                        context));
            }

            if (classPolicy.containsAttribute(ListTypeValidationError.Attributes.duplicateItemsViolation)) {
                algorithm =
                    classPolicy.getTypeDeltaAlgorithm(ListTypeValidationError.Attributes.duplicateItemsViolation);

                deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, ListTypeValidationError.Engine.instance._duplicateItemsViolation.delta(
                        _duplicateItemsViolationNull ? null : _duplicateItemsViolation, 
                        that._duplicateItemsViolationNull ? null : that._duplicateItemsViolation,
                        algorithm,
                        context));
            }

            if (classPolicy.containsAttribute(ListTypeValidationError.Attributes.nullItemsViolation)) {
                algorithm =
                    classPolicy.getTypeDeltaAlgorithm(ListTypeValidationError.Attributes.nullItemsViolation);

                deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, ListTypeValidationError.Engine.instance._nullItemsViolation.delta(
                        _nullItemsViolationNull ? null : _nullItemsViolation, 
                        that._nullItemsViolationNull ? null : that._nullItemsViolation,
                        algorithm,
                        context));
            }

        }

        return deltas;
    }
    

    /**
     * Per-class metadata singleton that holds one AttributeEngine for each attribute this class
     * adds; the outer class's methods reach them through Engine.instance.
     */
    public final static class Engine extends CollectionTypeValidationError.Engine {
        /**
         * Created when the class initialises, with isAbstract false and isFinal true, matching the
         * final outer class.
         */
        public final static Engine instance = new Engine(ListTypeValidationError.class, false, true);

        /**
         * Public and null until initialise assigns them. Any call into validate, deepEquals,
         * deepCopy or delta before that would fail when it dereferences them.
         */
        public AttributeEngine<Attributes> _itemValidationErrors;
        public AttributeEngine<Attributes> _duplicateItemsViolation;
        public AttributeEngine<Attributes> _nullItemsViolation;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        /**
         * The superclass's engines are set up first, then the three attribute engines are built in
         * the order the attributes are declared.
         */
        protected void initialise() {

            super.initialise();
        

        // One empty set is passed to all three attribute engines, so any context added to it later
        // affects all of them at once.
        java.util.Set<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts =
            new java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

        
        // The item array engine delegates each element to a ClassTypeEngine backed by
        // IndexedItemValidationError's own engine singleton.
        TypeEngine defaultEngine = new ArrayTypeEngine(
            null,
            null,
            false,
            false,
            false,
            false,
            new selveria.cfmu.common.em.engine.ClassTypeEngine(IndexedItemValidationError.Engine.instance)
        
        );
        Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines =
            new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
        Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality =
            new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

        _itemValidationErrors = new AttributeEngine<Attributes>(
            Attributes.itemValidationErrors,
            true,
            defaultEngine,
            contextualEngines,
            contextualOptionality,
            affectingContexts
        );

        
        // Both flags use a plain BooleanTypeEngine, each with its own empty contextual maps, so
        // neither shares per-context overrides with the other.
        TypeEngine defaultEngine1 = new BooleanTypeEngine();
        Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines1 =
            new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
        Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality1 =
            new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

        _duplicateItemsViolation = new AttributeEngine<Attributes>(
            Attributes.duplicateItemsViolation,
            true,
            defaultEngine1,
            contextualEngines1,
            contextualOptionality1,
            affectingContexts
        );

        
        TypeEngine defaultEngine2 = new BooleanTypeEngine();
        Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines2 =
            new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
        Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality2 =
            new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

        _nullItemsViolation = new AttributeEngine<Attributes>(
            Attributes.nullItemsViolation,
            true,
            defaultEngine2,
            contextualEngines2,
            contextualOptionality2,
            affectingContexts
        );

        }

        /**
         * Factory used through the engine: it returns a fresh instance with a null item array and
         * both flags unset.
         */
        public ListTypeValidationError create() {
            return new ListTypeValidationError();
        }
    }


}
