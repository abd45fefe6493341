/*
 * Models the validation error for one input argument: the argument's name, a nested type
 * validation error, and a mandatory-violation flag that can be left unset. Equality, validation,
 * copying and delta computation are each split per attribute and handed to the attribute engines
 * held by the singleton Engine, whose initialise method creates them. Validation and delta record
 * each visited object, or object pair, in the caller's context, so repeated or cyclic references
 * reuse the stored result. The short overloads fill in the IEM exchange model type, a fresh
 * context or the current version, then call the full methods.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.engine.ExchangeModelType;

public final class InputArgumentValidationError implements selveria.cfmu.common.em.ModelClass
{
    
    private static final long serialVersionUID = 1L;
	
	/**
	 * Both typeId overloads return this value, and deltaAttributes uses it as the key when looking
	 * up a class delta policy in the context.
	 */
	public static final java.lang.String TYPE_ID = "common_validation_InputArgumentValidationError";

    public java.lang.String typeId()
    {
        return TYPE_ID;
    }

    /**
     * Returns the instance itself rather than a value derived from its attributes.
     */
    public java.lang.Object deltaId()
    {
        return this;
    }

    /**
     * The invoker class is ignored, so every caller gets the same id.
     */
    public java.lang.String typeId(Class<?> invokerClass)
    {
        return TYPE_ID;
    }

    private java.lang.String _argumentName;
    public void setArgumentName(java.lang.String _argumentName) {
        this._argumentName = _argumentName;
    }
    
    public java.lang.String getArgumentName() {
        return this._argumentName;
    }

    private selveria.cfmu.common.iem.validation.TypeValidationError _typeValidationError;
    public void setTypeValidationError(selveria.cfmu.common.iem.validation.TypeValidationError _typeValidationError) {
        this._typeValidationError = _typeValidationError;
    }
    
    public selveria.cfmu.common.iem.validation.TypeValidationError getTypeValidationError() {
        return this._typeValidationError;
    }

    /**
     * A primitive cannot hold null, so the companion flag below records whether a value was ever
     * set; it starts true, meaning unset.
     */
    private boolean _mandatoryViolation;
    private boolean _mandatoryViolationNull = true;
    public void setMandatoryViolation(boolean _mandatoryViolation) {
        this._mandatoryViolation = _mandatoryViolation;
        this._mandatoryViolationNull = false;
    }
    
    /**
     * Throws UndefinedPrimitiveFieldException while the flag is unset, so callers that may see an
     * unset value should check isMandatoryViolationNull first.
     */
    public boolean getMandatoryViolation() {
        if (this._mandatoryViolationNull) throw new selveria.cfmu.common.em.UndefinedPrimitiveFieldException("mandatoryViolation");
        return this._mandatoryViolation;
    }
    
    /**
     * Only the flag changes; the stored boolean keeps its old value, and deepCopy still copies it,
     * but the getter throws until a new value is set.
     */
    public void setMandatoryViolationNull() {
        this._mandatoryViolationNull = true;
    }

	public boolean isMandatoryViolationNull() {
		return this._mandatoryViolationNull;
	}
    
   /**
     * Provides a hash code definition for the specific model object.
     * 
     * @return an int value specifying the hash for this object.
     */
    public int hashCode()
    {
        /*
         * A constant hash code is always consistent with equals.
         */
        int code = 0;
        return code;
    }
    
    /**
     * Provides an equality method for the specific domain model object.
     * @param o the object to compare with; anything that is not a ComplexModelObject, including null, is unequal
     * @return whether this object is equal to the other instance.
     */
     public final boolean equals(Object o) {
     	// A fresh EqualsContext is built on every call, so no visited state carries over between
     	// separate equals calls; deepEquals still returns false for any ComplexModelObject that is
     	// not this class.
     	if (o instanceof selveria.cfmu.common.em.ComplexModelObject) {
	        return deepEquals((selveria.cfmu.common.em.ComplexModelObject)o, new selveria.cfmu.common.em.engine.EqualsContext(selveria.cfmu.common.em.engine.ExchangeModelType.IEM));
        } else {
            return false;
        }
     }

    
    /**
     * The version used by every validate overload that takes no explicit version.
     */
    private static final selveria.cfmu.cua.NMVersion CURRENT_VERSION = selveria.cfmu.cua.NMVersion.getNMVersion(new int[] {24, 0, 0});

    public final selveria.cfmu.common.iem.validation.ClassTypeValidationError validate(java.lang.String role) {
        return validate(role, CURRENT_VERSION);
    }

    /**
     * Wraps the role in a new ValidateContext with the IEM model type and the DEFAULT validation
     * context, so each call starts with an empty visited record.
     */
    public final selveria.cfmu.common.iem.validation.ClassTypeValidationError validate(java.lang.String role, selveria.cfmu.cua.NMVersion version) {
        return validate(new selveria.cfmu.common.em.engine.ValidateContext(selveria.cfmu.common.em.engine.ExchangeModelType.IEM, selveria.cfmu.common.iem.validation.ValidationContext.DEFAULT, role), version);
    }

    public selveria.cfmu.common.iem.validation.ClassTypeValidationError validate(selveria.cfmu.common.em.engine.ValidateContext context) {
        return validate(context, CURRENT_VERSION);
    }

    public final selveria.cfmu.common.iem.delta.ClassTypeDelta delta(selveria.cfmu.common.em.ModelObject that) {
        return delta(that, new selveria.cfmu.common.em.engine.DeltaContext(selveria.cfmu.common.em.engine.ExchangeModelType.IEM));
    }

    public selveria.cfmu.common.iem.validation.InputArgumentValidationError copy() {
        return deepCopy(new selveria.cfmu.common.em.engine.CopyContext(selveria.cfmu.common.em.engine.ExchangeModelType.IEM));
    }

	public boolean deepEquals(selveria.cfmu.common.em.ComplexModelObject o, selveria.cfmu.common.em.engine.EqualsContext context) {
		// The identity check skips attribute comparison for the same instance; otherwise the three
		// attributes are compared in declaration order and the && chain stops at the first
		// mismatch.
		boolean equals = this == o;
		if (!equals && o instanceof selveria.cfmu.common.iem.validation.InputArgumentValidationError)
		{
            final selveria.cfmu.common.iem.validation.InputArgumentValidationError that = (selveria.cfmu.common.iem.validation.InputArgumentValidationError)o;
			equals
			=  Engine.instance._argumentName.deepEquals(this._argumentName, that._argumentName, context)
			&& Engine.instance._typeValidationError.deepEquals(this._typeValidationError, that._typeValidationError, context)
			&& Engine.instance._mandatoryViolation.deepEquals(this._mandatoryViolation, this._mandatoryViolationNull, that._mandatoryViolation, that._mandatoryViolationNull, context);
		}
	    return equals;
	}

    public selveria.cfmu.common.iem.validation.ClassTypeValidationError validate(selveria.cfmu.common.em.engine.ValidateContext context, selveria.cfmu.cua.NMVersion version) {
        selveria.cfmu.common.iem.validation.ClassTypeValidationError error = null;
        // A result stored on an earlier visit is returned as is, even when it is null because
        // nothing failed.
        if (context.wasVisited(this)) {
            error = (selveria.cfmu.common.iem.validation.ClassTypeValidationError)context.getVisitedDetails(this);
        } else {
            // Marking the object visited before validating it means a reference back to this
            // object during its own validation takes the visited branch instead of recursing
            // again.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    protected selveria.cfmu.common.iem.validation.ClassTypeValidationError validateClass(selveria.cfmu.common.em.engine.ValidateContext context, selveria.cfmu.cua.NMVersion version) {
        selveria.cfmu.common.iem.validation.ClassTypeValidationError error = null;
        // isSupportedBy returns true for every version in this final class, so error stays null at
        // this step and only attribute errors can make the result non-null.
        if (!isSupportedBy(version)) {
            error = new selveria.cfmu.common.iem.validation.ClassTypeValidationError();
            error.setUnsupportedVersion(version.format(3));
        }
        java.util.List<selveria.cfmu.common.iem.validation.AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        // Both are passed as null, so ClassTypeEngine.add receives only the type id, the version
        // error and the attribute errors.
        java.lang.String[] emElementErrorsStr = null;
        java.util.Map<java.lang.String, java.util.List<selveria.cfmu.common.iem.validation.ValidationError>> validationErrorsStr = null;
        return selveria.cfmu.common.em.engine.ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private java.util.List<selveria.cfmu.common.iem.validation.AttributeValidationError> validateAttributes(selveria.cfmu.common.em.engine.ValidateContext context, selveria.cfmu.cua.NMVersion version) {
        // The list starts null and is passed through each add call, so attribute results are
        // collected in declaration order.
        java.util.List<selveria.cfmu.common.iem.validation.AttributeValidationError> errors = null;
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._argumentName.validate(this._argumentName, context, version));
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._typeValidationError.validate(this._typeValidationError, context, version));
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._mandatoryViolation.validate(this._mandatoryViolation, this._mandatoryViolationNull, context, version));
        return errors;
    }

    public selveria.cfmu.common.iem.validation.InputArgumentValidationError deepCopy(selveria.cfmu.common.em.engine.CopyContext context) {
        // The copy starts from the no-argument constructor, with the flag unset, and
        // deepCopyAttributes then overwrites every field.
        final selveria.cfmu.common.iem.validation.InputArgumentValidationError copy = new selveria.cfmu.common.iem.validation.InputArgumentValidationError();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(selveria.cfmu.common.iem.validation.InputArgumentValidationError copy, selveria.cfmu.common.em.engine.CopyContext context) {
        // The string and the nested error go through their engines with the shared context, while
        // the primitive and its flag are copied directly, so an unset value stays unset in the
        // copy.
        copy._argumentName = Engine.instance._argumentName.deepCopy(this._argumentName, context);
        copy._typeValidationError = Engine.instance._typeValidationError.deepCopy(this._typeValidationError, context);
        copy._mandatoryViolation = this._mandatoryViolation;
        copy._mandatoryViolationNull = _mandatoryViolationNull;
    }

    public selveria.cfmu.common.iem.delta.ClassTypeDelta delta(selveria.cfmu.common.em.ModelObject that, selveria.cfmu.common.em.engine.DeltaContext context) {
        selveria.cfmu.common.iem.delta.ClassTypeDelta delta = null;
        // Visits are keyed on the (this, that) pair, so comparing the same object against
        // different partners is tracked separately.
        final selveria.cfmu.common.em.engine.IdentityPair<selveria.cfmu.common.em.ModelObject> identityPair = new selveria.cfmu.common.em.engine.IdentityPair<>(this, that);
        if (context.wasVisited(identityPair)) {
            delta = (selveria.cfmu.common.iem.delta.ClassTypeDelta)context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);
            // A null partner yields only a null delta, left FALSE and right TRUE, recording that
            // this side exists and the other does not; no attributes are compared.
            if (that == null) {
                delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                selveria.cfmu.common.iem.delta.BooleanTypeDelta nullDelta = new selveria.cfmu.common.iem.delta.BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            } else if (!typeId().equals(that.typeId())) {
                delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                selveria.cfmu.common.iem.delta.StringTypeDelta typeIdDelta = new selveria.cfmu.common.iem.delta.StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(that.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            } else {
                java.util.List<selveria.cfmu.common.iem.delta.AttributeDelta> attributeDeltaList = deltaAttributes((selveria.cfmu.common.iem.validation.InputArgumentValidationError)that, context);
                // With no attribute differences the delta stays null, and the check below then
                // skips caching, so a null result is not stored in the context.
                if (attributeDeltaList != null) {
                    delta = new selveria.cfmu.common.iem.delta.ClassTypeDelta();
                    delta.setTypeId(typeId());
                    selveria.cfmu.common.iem.delta.AttributeDelta[] attributeDeltas = new selveria.cfmu.common.iem.delta.AttributeDelta[attributeDeltaList.size()];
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
    
    protected java.util.List<selveria.cfmu.common.iem.delta.AttributeDelta> deltaAttributes(selveria.cfmu.common.iem.validation.InputArgumentValidationError that, selveria.cfmu.common.em.engine.DeltaContext context) {
        java.util.List<selveria.cfmu.common.iem.delta.AttributeDelta> deltas = null;
        // With no policy registered for TYPE_ID, all three attributes are compared with their
        // default algorithms; with a policy, only the attributes it contains are compared, each
        // with the algorithm it names.
        final selveria.cfmu.common.em.engine.ClassDeltaPolicy classPolicy = (selveria.cfmu.common.em.engine.ClassDeltaPolicy)context.getPolicy(TYPE_ID);
        if (classPolicy == null) {
            deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, Engine.instance._argumentName.delta(this._argumentName, that._argumentName, context));
            deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(this._typeValidationError, that._typeValidationError, context));
            // Unset flags become null Booleans, so an unset value and a set false one differ; for
            // example, this unset and that false gives delta(null, FALSE).
            deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, Engine.instance._mandatoryViolation.delta(!this._mandatoryViolationNull ? Boolean.valueOf(this._mandatoryViolation) : null, !that._mandatoryViolationNull ? Boolean.valueOf(that._mandatoryViolation) : null, context));
        } else {
            if (classPolicy.containsAttribute(Attributes.argumentName)) {
                final selveria.cfmu.common.em.engine.TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.argumentName);
                deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, Engine.instance._argumentName.delta(this._argumentName, that._argumentName, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.typeValidationError)) {
                final selveria.cfmu.common.em.engine.TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.typeValidationError);
                deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(this._typeValidationError, that._typeValidationError, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.mandatoryViolation)) {
                final selveria.cfmu.common.em.engine.TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.mandatoryViolation);
                deltas = selveria.cfmu.common.em.engine.AttributeEngine.add(deltas, Engine.instance._mandatoryViolation.delta(!this._mandatoryViolationNull ? Boolean.valueOf(this._mandatoryViolation) : null, !that._mandatoryViolationNull ? Boolean.valueOf(that._mandatoryViolation) : null, algorithm, context));
            }
        }
        return deltas;
    }

    /**
     * The constants name the three attributes; they type the AttributeEngine fields and serve as
     * the keys a ClassDeltaPolicy is queried with, and each is supported by every version.
     */
    public enum Attributes implements selveria.cfmu.common.em.Versioned
    {
        argumentName,
        typeValidationError,
        mandatoryViolation;
        
        @Override
	    public boolean isSupportedBy(selveria.cfmu.cua.NMVersion version) {
            return true;
        }
    }

    @Override
    public boolean isSupportedBy(selveria.cfmu.cua.NMVersion version) {
        return true;
    }

    public static final class Engine extends selveria.cfmu.common.em.engine.ClassEngine {
        /**
         * Created when Engine is first loaded; the false and true arguments mark the type as not
         * abstract and final, matching the class declaration.
         */
        public static final Engine instance = new Engine(selveria.cfmu.common.iem.validation.InputArgumentValidationError.class, false, true);

        protected Engine(final java.lang.Class<?> type, final boolean isAbstract, final boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        public selveria.cfmu.common.iem.validation.InputArgumentValidationError create() {
            return new selveria.cfmu.common.iem.validation.InputArgumentValidationError();
        }

        

        /**
         * These engines are assigned only in initialise, so they are null until it has run, and
         * every per-attribute method in the outer class dereferences them.
         */
        public selveria.cfmu.common.em.engine.AttributeEngine<selveria.cfmu.common.iem.validation.InputArgumentValidationError.Attributes> _argumentName;
        public selveria.cfmu.common.em.engine.AttributeEngine<selveria.cfmu.common.iem.validation.InputArgumentValidationError.Attributes> _typeValidationError;
        public selveria.cfmu.common.em.engine.AttributeEngine<selveria.cfmu.common.iem.validation.InputArgumentValidationError.Attributes> _mandatoryViolation;

        protected void initialise()
        {
            super.initialise();
            // One affectingContexts set is shared by all three attribute engines, while each
            // attribute gets its own contextual engine and optionality maps, which stay empty
            // here, so no context-specific engine or optionality is registered.
            final java.util.Set<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new java.util.HashSet<>();
            final selveria.cfmu.common.em.engine.TypeEngine defaultEngine0 = new selveria.cfmu.common.em.engine.StringTypeEngine(ExchangeModelType.IEM, null, null, Boolean.valueOf(false), Boolean.valueOf(false), null, null);
            final java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, selveria.cfmu.common.em.engine.TypeEngine> contextualEngines0 = new java.util.HashMap<>();
            final java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence> contextualOptionality0 = new java.util.HashMap<>();
            _argumentName = new selveria.cfmu.common.em.engine.AttributeEngine<>(Attributes.argumentName, true, defaultEngine0, contextualEngines0, contextualOptionality0, affectingContexts);
            // The nested error attribute delegates to the singleton engine of TypeValidationError,
            // so its validation, copy and delta follow that class's own rules.
            final selveria.cfmu.common.em.engine.TypeEngine defaultEngine1 = new selveria.cfmu.common.em.engine.ClassTypeEngine(selveria.cfmu.common.iem.validation.TypeValidationError.Engine.instance);
            final java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, selveria.cfmu.common.em.engine.TypeEngine> contextualEngines1 = new java.util.HashMap<>();
            final java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence> contextualOptionality1 = new java.util.HashMap<>();
            _typeValidationError = new selveria.cfmu.common.em.engine.AttributeEngine<>(Attributes.typeValidationError, true, defaultEngine1, contextualEngines1, contextualOptionality1, affectingContexts);
            // The flag is handled by a BooleanTypeEngine; the outer class passes it the unset flag
            // alongside the value when validating and comparing.
            final selveria.cfmu.common.em.engine.TypeEngine defaultEngine2 = new selveria.cfmu.common.em.engine.BooleanTypeEngine();
            final java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, selveria.cfmu.common.em.engine.TypeEngine> contextualEngines2 = new java.util.HashMap<>();
            final java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, selveria.cfmu.common.iem.validation.AttributePresence> contextualOptionality2 = new java.util.HashMap<>();
            _mandatoryViolation = new selveria.cfmu.common.em.engine.AttributeEngine<>(Attributes.mandatoryViolation, true, defaultEngine2, contextualEngines2, contextualOptionality2, affectingContexts);
        }
    }
}
