/*
 * Models a delta over a sequence as a list of string pairs, and supports deep equality,
 * validation, deep copying and diffing of it against another model object. Every operation on the
 * pairs list goes through the one attribute engine built in Engine.initialise, a list engine whose
 * elements are handled by the Pair engine. Validation and delta computation both record each
 * visited object or object pair in their context, so a shared or cyclic reference is processed
 * once and its stored result reused. An optional class policy in the delta context, looked up by
 * this type's id, decides whether the pairs take part in a diff and with which algorithm.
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
import selveria.cfmu.common.em.engine.ListTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.em.engine.ValidationContext;
import selveria.cfmu.common.iem.Pair;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class SequenceTypeDelta extends TypeDelta {

    /**
     * Delta id serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Model id.
     */
    public static final String TYPE_ID         = "common_delta_SequenceTypeDelta";

    /**
     * The only attribute added at this level; it may be null, and it is compared, validated,
     * copied and diffed through Engine.instance._pairs.
     */
    private List<Pair<String>> _pairs;

    /**
     * @see selveria.cfmu.common.em.ComplexModelObject#typeId()
     */
    @Override
    public String typeId() {
        // Goes through typeId(Class) with this class as invoker, which always resolves to TYPE_ID.
        return typeId(SequenceTypeDelta.class);
    }

    @Override
    public Object deltaId() {
         return this;
    }
	
    /**
     * @see selveria.cfmu.common.em.ComplexModelObject#typeId(java.lang.Class)
     */
    @Override
    public String typeId(Class<?> invokerClass) {
        if (invokerClass != SequenceTypeDelta.class && invokerClass != SequenceTypeDelta.class.getSuperclass()) {
            return super.typeId(invokerClass);
        }
        return TYPE_ID;
    }

    /**
     * Set the pairs attribute.
     * 
     * @param value Attribute value.
     */
    public void setPairs(List<Pair<String>> value) {
    	// Keeps the caller's list reference as given, so later changes the caller makes to that
    	// list show up in this delta.
    	_pairs  = value;
    }

    /**
     * Get the pairs attribute.
     * 
     * @return Attribute value.
     */
    public List<Pair<String>> getPairs() {
        return _pairs;
    }

    @Override
    public int hashCode() {
        int code = super.hashCode();
        return code;
    }

    @Override
    public SequenceTypeDelta copy() {
        // A copy made without a caller-supplied context uses a fresh IEM context, so nothing
        // visited in an earlier copy is shared with this one.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    @Override
    public boolean deepEquals(final ComplexModelObject equalsTo, EqualsContext context) {
        boolean equals = this == equalsTo;
        if (!equals && super.deepEquals(equalsTo, context)) {
            if (equalsTo instanceof SequenceTypeDelta) {
                SequenceTypeDelta that = (SequenceTypeDelta) equalsTo;
                // The pairs are compared element by element by the attribute engine, not with
                // List.equals.
                equals = Engine.instance._pairs.deepEquals(_pairs, that._pairs, context);
            }
        }
        return equals;
    }

    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = null;
        // A second visit within the same context returns the error stored on the first visit
        // instead of validating again.
        if (context.wasVisited(this)) {
            error = (ClassTypeValidationError) context.getVisitedDetails(this);
        } else {
            // The object is marked visited before its attributes are validated, so a reference
            // cycle leading back here takes the branch above rather than recursing without end.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        ClassTypeValidationError error = super.validateClass(context, version);

        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;
        // Adds the list engine's findings for the pairs to the otherwise empty error list; with no
        // problems found, the result can stay null.
        errors = AttributeEngine.add(errors, Engine.instance._pairs.validate(_pairs, context, version));
        return errors;
    }

    @Override
    public SequenceTypeDelta deepCopy(CopyContext context) {
        SequenceTypeDelta copy = new SequenceTypeDelta();
        deepCopyAttributes(copy, context);
        return copy;
    }
    
	protected void deepCopyAttributes(SequenceTypeDelta copy, CopyContext context) {
		super.deepCopyAttributes(copy, context);
		// The new object receives a deep copy of the list made through the same context, so it
		// never shares the list with the source.
		copy._pairs = Engine.instance._pairs.deepCopy(_pairs, context);

	}


    @Override
    public ClassTypeDelta delta(ModelObject right, DeltaContext context) {
        ClassTypeDelta delta = null;
        // The visited set is keyed on the ordered pair (this, right), so the result of diffing A
        // against B is cached apart from that of B against A.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, right);
        if (context.wasVisited(identityPair)) {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        } else {
            context.setVisited(identityPair);
            // Example: diffing against null yields a delta whose nullDelta goes from FALSE on the
            // left to TRUE on the right, with no attribute deltas.
            if (right == null) {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);
                delta.setNullDelta(nullDelta);
            }
            else if (!typeId().equals(right.typeId())) {
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(right.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else {
                // The cast relies on the equal type ids checked above; a null list from
                // deltaAttributes means that no attribute differs.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((SequenceTypeDelta) right, context);
                if (attributeDeltaList != null) {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }
            // A null delta, meaning no difference, is never stored as visited details; only real
            // differences are cached.
            if (delta != null) {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(SequenceTypeDelta that, DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        // Without a policy for this type, the pairs are always diffed with the default algorithm;
        // with a policy, they are diffed only if the policy lists the attribute, using the
        // algorithm it names.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas, Engine.instance._pairs.delta(_pairs, that._pairs, context));
        }
        else {
            if (classPolicy.containsAttribute(Attributes.pairs)) {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.pairs);
                deltas = AttributeEngine.add(deltas, Engine.instance._pairs.delta(_pairs, that._pairs, algorithm, context));
            }
        }
        return deltas;
    }

    public static enum Attributes implements Versioned {
        /**
         * The constant order and names are used as attribute keys, and both attributes are
         * supported by every protocol version.
         */
        nullDelta,pairs;
        
        /**
         * @see selveria.cfmu.common.em.Versioned#isSupportedBy(selveria.cfmu.cua.NMVersion)
         */
        @Override
        public boolean isSupportedBy(final NMVersion version) {
            return true;
        }
    }

    /**
     * @see selveria.cfmu.common.em.Versioned#isSupportedBy(selveria.cfmu.cua.NMVersion)
     */
    @Override
    public boolean isSupportedBy(final NMVersion version) {
        return true;
    }
    
    public static final class Engine extends TypeDelta.Engine {
        public static final Engine instance = new Engine(SequenceTypeDelta.class, false, true);

        /**
         * Stays null until initialise assigns it, so equality, validation, copying and diffing of
         * the delta all depend on initialise having run first.
         */
        public AttributeEngine<Attributes>               _pairs;
        
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise() {
            super.initialise();
             HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            // The pairs are handled as a list whose elements are processed by the Pair engine.
            TypeEngine defaultEngine = new ListTypeEngine(null, null, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                new ClassTypeEngine(Pair.Engine.instance));

            Map<ValidationContext, TypeEngine> contextualEngines   = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();

            // The contextual engine and optionality maps and the affecting-context set are all
            // empty, so the default list engine applies in every validation context.
            _pairs = new AttributeEngine<Attributes>(Attributes.pairs,
                                                        false,
                                                        defaultEngine,
                                                        contextualEngines,
                                                        contextualOptionality,
                                                        affectingContexts);

        }

        @Override
        public SequenceTypeDelta create() {
            // Unlike the abstract primitive base, this final type can be created directly; the new
            // object has null pairs until they are set.
            return new SequenceTypeDelta();
        }
    }


}
