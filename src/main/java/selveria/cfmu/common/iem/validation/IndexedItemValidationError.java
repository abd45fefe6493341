/*
 * Holds the validation error for one indexed item: an optional int index, a Boolean null-violation
 * marker and a nested TypeValidationError. The nested Engine singleton builds one AttributeEngine
 * per attribute. Equality, validation and delta hand the work for each attribute to those engines,
 * always in the order itemIndex, nullViolation, itemValidationError; deep copy also uses them,
 * except for the index, which it copies directly. Validation and delta mark objects as visited in
 * their context, so an object reached again in the same pass is not processed a second time. The
 * short overloads supply an IEM context, the default validation context and the current version
 * constant.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.BooleanWrapperTypeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.IntTypeEngine;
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

@SuppressWarnings( "unused" )
public final class IndexedItemValidationError implements ModelClass 
{
    private static final long serialVersionUID = 1L;

    public static final String TYPE_ID = "common_validation_IndexedItemValidationError";
    
    /**
     * The int cannot hold null, so _itemIndexNull tracks whether the index is set; it starts true,
     * so a new instance reads as unset until setItemIndex is called.
     */
    private int _itemIndex;
    private boolean _itemIndexNull = true;
    private Boolean _nullViolation;
    private TypeValidationError _itemValidationError;

    public String typeId()
    {
        return TYPE_ID;
    }

    /**
     * The instance itself is the delta identity, so two objects are told apart by reference, not
     * by content.
     */
    public Object deltaId() {
        return this;
    }

    public String typeId(Class<?> invokerClass)
    {
        return this.typeId();
    }
 
    /**
     * Setting a value also clears the null flag; this is the only way to make getItemIndex stop
     * throwing.
     */
    public void setItemIndex(int itemIndex) {
        _itemIndex = itemIndex;
        _itemIndexNull = false;
    }

    /**
     * An unset index throws instead of returning the default 0, so callers must check
     * isItemIndexNull first.
     */
    public int getItemIndex() {
        if(_itemIndexNull) {
            throw new UndefinedPrimitiveFieldException("itemIndex");
        }    
        return _itemIndex;
    }

    /**
     * Only the flag changes; the old int stays in _itemIndex, and deepCopyAttributes copies it
     * along with the flag.
     */
    public void setItemIndexNull() {
        _itemIndexNull = true;
    }

    public boolean isItemIndexNull() {
        return _itemIndexNull;
    }

    public void setNullViolation(Boolean nullViolation) {
        _nullViolation = nullViolation;
    }

    public Boolean getNullViolation() {
        return _nullViolation;
    }

    public void setItemValidationError(TypeValidationError itemValidationError) {
        _itemValidationError = itemValidationError;
    }

    public TypeValidationError getItemValidationError() {
        return _itemValidationError;
    }
        
    /**
     * Every instance returns 0, so objects that are deep-equal always share a hash code, whatever
     * their field values.
     */
    public int hashCode() {
        int code = 0;
        return code;
    }

    /**
     * Only ComplexModelObject arguments can compare equal; each call builds a fresh IEM
     * EqualsContext, so no visited state carries over between calls.
     */
    public final boolean equals(final Object o) {
        if(o instanceof ComplexModelObject) {
            return deepEquals( (ComplexModelObject)o, new EqualsContext( ExchangeModelType.IEM ) ); 
        } 
        return false;
    }

    /**
     * Shared metadata for this class; the attribute engines it builds are used by the instance
     * methods through Engine.instance.
     */
    public static final class Engine extends ClassEngine {

        /**
         * Built with isAbstract false and isFinal true, matching the final class declaration.
         */
        public static final Engine instance = new Engine( IndexedItemValidationError.class, false, true );

        public AttributeEngine<IndexedItemValidationError.Attributes> _itemIndex;
        public AttributeEngine<IndexedItemValidationError.Attributes> _nullViolation;
        public AttributeEngine<IndexedItemValidationError.Attributes> _itemValidationError;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }


        /**
         * super.initialise runs first, then each attribute engine is built in its own block. All
         * three receive the same affectingContexts set, and their contextual engine and
         * optionality maps are left empty here.
         */
        protected void initialise() {
            super.initialise();

        HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
                    {
                      TypeEngine defaultEngine    = new IntTypeEngine(null,null,Boolean.valueOf(false),Boolean.valueOf(false));
          Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines    = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
          Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality    = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
                      _itemIndex = new AttributeEngine<IndexedItemValidationError.Attributes>(IndexedItemValidationError.Attributes.itemIndex, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
                    }
                    {
                      TypeEngine defaultEngine    = new BooleanWrapperTypeEngine();
          Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines    = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
          Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality    = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
                      _nullViolation = new AttributeEngine<IndexedItemValidationError.Attributes>(IndexedItemValidationError.Attributes.nullViolation, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
                    }
                    {
                      // The nested error attribute is handled by TypeValidationError's own engine
                      // singleton.
                      TypeEngine defaultEngine    = new ClassTypeEngine(TypeValidationError.Engine.instance);
          Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines    = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
          Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality    = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
                      _itemValidationError = new AttributeEngine<IndexedItemValidationError.Attributes>(IndexedItemValidationError.Attributes.itemValidationError, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
                    }
       }
        public IndexedItemValidationError create() {
            return new IndexedItemValidationError();
        }
    }

    /**
     * One constant per attribute; delta policies look attributes up by these constants.
     */
    public enum Attributes implements Versioned {
        itemIndex,
        nullViolation,
        itemValidationError;

        /**
         * Every attribute reports support for every version.
         */
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
    }

    /**
     * Always true, so the unsupported-version branch in validateClass is never taken for this
     * class.
     */
    public boolean isSupportedBy(final NMVersion version) {
        return true;
    }

    /**
     * The version used when a caller passes none: the single-role validate and the
     * ValidateContext-only overload both fall back to it.
     */
    private static final NMVersion _CurrentVersion_ = NMVersion.getNMVersion(new int[]{24, 0, 0});

    public final ClassTypeValidationError validate(final String role) {
        return validate(role, _CurrentVersion_);
    }

    public final ClassTypeValidationError validate(final String role, final NMVersion version) {
         // Uses the default validation context with the given role.
         return this.validate(new ValidateContext(ExchangeModelType.IEM,ValidationContext.DEFAULT, role) , version);
    }

    public ClassTypeValidationError validate(final ValidateContext context){
        return validate(context, _CurrentVersion_);
    }

    public final ClassTypeDelta delta(final ModelObject right) {
        return delta(right, new DeltaContext( ExchangeModelType.IEM));
     }

    public IndexedItemValidationError copy() {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

 
    /**
     * The identity check short-circuits self-comparison. Otherwise only another
     * IndexedItemValidationError can match, and the && chain stops at the first attribute that
     * differs. The index is compared together with both null flags, so an unset index does not
     * match a set index even when the stored ints are the same.
     */
    public boolean deepEquals(final ComplexModelObject o, final EqualsContext context) {
        boolean equals = this == o;
        if( !equals ) {
            if(o instanceof IndexedItemValidationError) {
                final IndexedItemValidationError that = (IndexedItemValidationError)o;
                    equals = 
                         Engine.instance._itemIndex.deepEquals(_itemIndex, _itemIndexNull, that._itemIndex, that._itemIndexNull, context)
                    &&  Engine.instance._nullViolation.deepEquals(_nullViolation, that._nullViolation, context)
                    &&  Engine.instance._itemValidationError.deepEquals(_itemValidationError, that._itemValidationError, context)
                ;

            }
        }
        return equals;
    }


    /**
     * The object is marked visited before validateClass runs, so a reference cycle back here takes
     * the cached branch instead of recursing. The finished error is stored as the visit details
     * for any later visit in the same context.
     */
    public ClassTypeValidationError validate(final ValidateContext context, final NMVersion version) {
        ClassTypeValidationError error = null;
        if( context.wasVisited(this)) {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        } else {
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

       /**
        * error stays null unless the version is unsupported; ClassTypeEngine.add then merges the
        * attribute errors under this typeId.
        */
       protected ClassTypeValidationError validateClass(final ValidateContext context, final NMVersion version) {
        ClassTypeValidationError error = null;
        if( !isSupportedBy(version) ) {
            error = new ClassTypeValidationError();
            error.setUnsupportedVersion(version.format(3));
        }

        List<AttributeValidationError> attributeValidationErrorList;
        @SuppressWarnings("unused")
        String[] emElementErrorsStr = null;
        @SuppressWarnings("unused")
        Map<String, java.util.List<ValidationError>> validationErrorsStr = null;
        attributeValidationErrorList = validateAttributes(context, version);

        error = ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
        return error;
    }

    private List<AttributeValidationError> validateAttributes(final ValidateContext context, final NMVersion version) {
    
        // The list starts null and goes through AttributeEngine.add once for each attribute, in
        // declaration order.
        List<AttributeValidationError> errors = null;
    
            // The index engine receives the raw int together with its null flag, so it can tell an
            // unset index from the value 0.
            errors = AttributeEngine.add(errors , Engine.instance._itemIndex.validate(_itemIndex, _itemIndexNull, context, version));
            errors = AttributeEngine.add(errors , Engine.instance._nullViolation.validate(_nullViolation, context, version));
            errors = AttributeEngine.add(errors , Engine.instance._itemValidationError.validate(_itemValidationError, context, version));
        return errors;
    }

    public IndexedItemValidationError deepCopy(final CopyContext context) {
        // A fresh instance starts with _itemIndexNull true, so the flag must be copied from this
        // object.
        final IndexedItemValidationError copy = new IndexedItemValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(final IndexedItemValidationError copy, final CopyContext context) {
        // Need to copy non-reference type as well, as the new instance is by default initialised like this
        copy._itemIndex = this._itemIndex;
        copy._itemIndexNull = this._itemIndexNull;

            // Reference attributes go through their engines with the shared CopyContext, while the
            // index above is a plain field assignment.
            copy._nullViolation = Engine.instance._nullViolation.deepCopy(_nullViolation, context);
            copy._itemValidationError = Engine.instance._itemValidationError.deepCopy(_itemValidationError, context);
    }

    /**
     * Results are cached per (this, right) identity pair in the context. A null right gives a null
     * delta marked left false, right true. A different typeId gives only a typeId delta. Otherwise
     * the attribute deltas are compared, and the result stays null when none are returned. A null
     * result is not stored as visit details.
     */
    public ClassTypeDelta delta(final ModelObject right, final DeltaContext context) {
        ClassTypeDelta delta = null;
        final IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, right);
        if(context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);
            if( right == null) {
                delta        = new ClassTypeDelta();
                final BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft( Boolean.FALSE );
                nullDelta.setRight( Boolean.TRUE );
                delta.setNullDelta(nullDelta);
            } else {
                if (!typeId().equals(right.typeId())) {
                    delta = new ClassTypeDelta();
                    final StringTypeDelta typeIdDelta = new StringTypeDelta();
                    typeIdDelta.setLeft(typeId());
                    typeIdDelta.setRight(right.typeId());
                    delta.setTypeIdDelta(typeIdDelta);
                } else {
                    // This branch runs only when both type ids equal TYPE_ID, and that is what
                    // makes the cast acceptable here.
                    final List<AttributeDelta> attributeDeltaList = deltaAttributes((IndexedItemValidationError)right,context);
                    if (attributeDeltaList != null) {
                        delta = new ClassTypeDelta();
                        delta.setTypeId(typeId());
                        // The list is copied into an array sized to match because ClassTypeDelta
                        // takes an array.
                        final AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                        attributeDeltaList.toArray(attributeDeltas);
                        delta.setAttributeDeltas( attributeDeltas);
                    }
                }
            }
            if( delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    /**
     * With no policy registered for TYPE_ID, all three attributes are compared using the engines'
     * default algorithms. With a policy, only the attributes it contains are compared, each with
     * the algorithm the policy gives for it.
     */
    protected List<AttributeDelta> deltaAttributes(final IndexedItemValidationError right, final DeltaContext context) {
        List<AttributeDelta> deltas = null;
        final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(IndexedItemValidationError.TYPE_ID);
        if( classPolicy == null ) {
            // The index is boxed, and an unset index becomes null. For example, if the left index
            // is unset and the right is 5, the engine compares null with 5.
            deltas = AttributeEngine.add(deltas, Engine.instance._itemIndex.delta((_itemIndexNull ? (Integer) null : Integer.valueOf(_itemIndex)), (right._itemIndexNull ? (Integer) null : Integer.valueOf(right._itemIndex)), context));
            deltas = AttributeEngine.add(deltas, Engine.instance._nullViolation.delta(_nullViolation, right._nullViolation, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._itemValidationError.delta(_itemValidationError, right._itemValidationError, context));
        } else {
            // Attributes that the policy does not contain produce no delta at all, even when their
            // values differ.
            if( classPolicy.containsAttribute(IndexedItemValidationError.Attributes.itemIndex) ) {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(IndexedItemValidationError.Attributes.itemIndex);
                deltas = AttributeEngine.add(deltas, Engine.instance._itemIndex.delta((_itemIndexNull ? (Integer) null : Integer.valueOf(_itemIndex)), (right._itemIndexNull ? (Integer) null : Integer.valueOf(right._itemIndex)), algorithm, context));
            }
            if( classPolicy.containsAttribute(IndexedItemValidationError.Attributes.nullViolation) ) {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(IndexedItemValidationError.Attributes.nullViolation);
                deltas = AttributeEngine.add(deltas, Engine.instance._nullViolation.delta(_nullViolation, right._nullViolation, algorithm, context));
            }
            if( classPolicy.containsAttribute(IndexedItemValidationError.Attributes.itemValidationError) ) {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(IndexedItemValidationError.Attributes.itemValidationError);
                deltas = AttributeEngine.add(deltas, Engine.instance._itemValidationError.delta(_itemValidationError, right._itemValidationError, algorithm, context));
            }
        }
        return deltas;
    }
}

; // end class IndexedItemValidationError
