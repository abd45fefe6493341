package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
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

public final class UnionTypeValidationError extends ComplexEMElementTypeValidationError{
	private static final long serialVersionUID = 1L;

	/** The type identifier (class short name). */
	public static final String TYPE_ID = "common_validation_UnionTypeValidationError";

	/* Attributes */

	/** Descriptor for UnionTypeValidationError attributes. */
	public enum Attributes implements Versioned {
		manualValidationErrorsMap,
		typeId,
		unsupportedVersion,
		manualValidationErrors,
		/** <li><code>boolean discriminantPresenceViolation</code> </li> */
		discriminantPresenceViolation,
		/** <li><code>ChoiceValidationError choiceValidationError</code> </li> */
		choiceValidationError;

		public boolean isSupportedBy(NMVersion version) {
			return true;
		}
	}

	@Override
	public boolean isSupportedBy(NMVersion version) {
		return true; 
	}

	private boolean _discriminantPresenceViolation;
    /**
     * A primitive boolean cannot hold null, so this flag records "unset" separately; it starts
     * true so a fresh instance reports the attribute as absent until the setter runs.
     */
    private boolean _discriminantPresenceViolationNull = true;

	private ChoiceValidationError _choiceValidationError;
	
	/* Constructor */

	/** Creates a new instance. */
	public UnionTypeValidationError() {
	}

	/* Identity ------------------------------------------------------------ */


	@Override
	public String typeId() {
		return TYPE_ID;
	}

	/** {@inheritDoc} */
	@Override
	public Object deltaId() {
		// The object itself serves as delta identity, so matching relies on reference identity
		// rather than any key attribute.
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public String typeId(Class<?> invokerClass){
		String alias = null;
		// The superclass as invoker also maps to this type id, so the alias is the same whether
		// asked from this class or its direct parent; other classes are resolved by the
		// superclass.
		if (invokerClass == UnionTypeValidationError.class || invokerClass == UnionTypeValidationError.class.getSuperclass()) {
			alias = TYPE_ID;
		} else {
			alias = super.typeId(invokerClass);
		}
		return alias;
	}

	 /* Attribute Accessors */

    /**
     * <p>Property getter and setter for discriminantPresenceViolation.</p>
     */

	public void setDiscriminantPresenceViolation(boolean discriminantPresenceViolation) {
        _discriminantPresenceViolation = discriminantPresenceViolation;
    	// Setting any value, including false, marks the attribute as present.
    	_discriminantPresenceViolationNull = false;
	}
    public boolean getDiscriminantPresenceViolation() {
    	// Reading an unset value throws instead of returning false, so callers must check
    	// isDiscriminantPresenceViolationNull first when the attribute may be absent.
    	if (_discriminantPresenceViolationNull) { throw new UndefinedPrimitiveFieldException(Attributes.discriminantPresenceViolation.name()); }
        return _discriminantPresenceViolation;
    }

	/**
	 * Only the null flag is raised; the stored boolean keeps its old value but is ignored by the
	 * getter, equality, validation and delta while the flag is set.
	 */
	public void setDiscriminantPresenceViolationNull() {
		_discriminantPresenceViolationNull = true;
	}
	public boolean isDiscriminantPresenceViolationNull() {
		return _discriminantPresenceViolationNull;
	}

    /**
     * <p>Property getter and setter for choiceValidationError.</p>
     */

	public void setChoiceValidationError(ChoiceValidationError choiceValidationError) {
        _choiceValidationError = choiceValidationError;
	}
    public ChoiceValidationError getChoiceValidationError() {
        return _choiceValidationError;
    }

	/* Object methods ----------------------------------------------------- */

	@Override
	public int hashCode() {
		// Only the inherited hash is used; objects differing just in the declared attributes share
		// a hash code, which still agrees with deepEquals because equal objects have equal
		// superclass parts.
		int hashCode = super.hashCode();
		return hashCode;
	}

	/* Copy --------------------------------------------------------------- */

	/** {@inheritDoc} */
	@Override 
	public UnionTypeValidationError copy(){
		return this.deepCopy(new CopyContext(ExchangeModelType.IEM));
	}

	/* CompareTo & Equality ------------------------------------------------ */

	/** {@inheritDoc} */
	@Override
	public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
	
		boolean equals = false;
	
		// Test Identity
		equals = (this == o);
	
		// The superclass comparison runs before the type check, so inherited attributes must match
		// before the declared ones are compared at all.
		if (!equals &&
			super.deepEquals(o, context) &&
			(o instanceof UnionTypeValidationError)){
	
			UnionTypeValidationError that = (UnionTypeValidationError)o;
			// Both the value and its null flag are passed so that two unset attributes compare
			// equal regardless of the leftover boolean, while unset and false differ.
			equals = Engine.instance._discriminantPresenceViolation.deepEquals(_discriminantPresenceViolation,
						_discriminantPresenceViolationNull,
						that._discriminantPresenceViolation,
						that._discriminantPresenceViolationNull,
						context) &&
						Engine.instance._choiceValidationError.deepEquals(_choiceValidationError,
						that._choiceValidationError, context);
		}
		return equals;
	}
	

	/* Validation --------------------------------------------------------- */

	/** {@inheritDoc} */
	public ClassTypeValidationError validate(ValidateContext context, NMVersion version){

		ClassTypeValidationError error = null;

		// Validations in a context are memoized.
		if (context.wasVisited(this)) {
			error = (ClassTypeValidationError)context.getVisitedDetails(this);
		}
		else {
			// The object is marked visited before validating so a cycle that reaches it again
			// returns the stored details instead of recursing without end; during that first pass
			// the stored details are still unset.
			context.setVisited(this);

			error = this.validateClass(context,version);
			
			// Stores the result, which may be null when valid, so later visits in the same context
			// reuse it.
			context.setVisitedDetails(this, error);
		}

		return error;
	}

	/**
	 * Validates the class. This method returns null if this class and all its superclasses are valid.
	 * @param context a cycle tracking context.
	 * @return a structure representing the logical validation errors
	 * of the receiver, or null if the class (and its superclasses) is valid.
	 */
	@Override
	protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
		ClassTypeValidationError error = super.validateClass(context,version);
		List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context,version);

		// report structural and logical errors

		String[] emElementErrorsStr = null; 
		Map<String,List<ValidationError>> validationErrorsStr = null;

		error = ClassTypeEngine.add(
			typeId(),
			error, 
			attributeValidationErrorList, 
			emElementErrorsStr, 
			validationErrorsStr
		);
		return error;
	}

	/**
	 * Validates the declared attributes. This method returns null if these attributes
	 * are valid.
	 * @param context a cycle tracking context.
	 * @return a structure representing the logical validation errors
	 * of this class, or null if the class attributes are valid.
	 */
	private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
		// Starts as null and stays null when no attribute reports an error; callers treat null as
		// valid.
		List<AttributeValidationError> errors = null;
		errors = AttributeEngine.add(errors, Engine.instance._discriminantPresenceViolation.validate(
				_discriminantPresenceViolation,
				_discriminantPresenceViolationNull,
				context,
				version));
		errors = AttributeEngine.add(errors, Engine.instance._choiceValidationError.validate(
				_choiceValidationError,
				context,
				version));
		return errors;
	}
	

	/* Deep Copy ---------------------------------------------------------- */

	/** {@inheritDoc} */
	public UnionTypeValidationError deepCopy(CopyContext context){
		UnionTypeValidationError copy = new UnionTypeValidationError();
		deepCopyAttributes(copy, context);
		return copy;
	}

	/**
	 * Performs a deep copy of the declared attributes.
	 * @param copy the copy. Must not be null and be of the runtime class of the receiver.
	 * @param context a cycle tracking context.
	 */
	protected void deepCopyAttributes(UnionTypeValidationError copy, CopyContext context) {
		super.deepCopyAttributes(copy, context);
		copy._discriminantPresenceViolation = _discriminantPresenceViolation;
		// The null flag is copied with the value so an unset attribute stays unset in the copy.
		copy._discriminantPresenceViolationNull = _discriminantPresenceViolationNull;
		// The nested error goes through its engine with the shared context, so shared or cyclic
		// references are handled by that context rather than copied naively.
		copy._choiceValidationError = Engine.instance._choiceValidationError.deepCopy(_choiceValidationError, context);
	}
	
	/* Deltas ------------------------------------------------------------- */

	/** {@inheritDoc} */
	public ClassTypeDelta delta(ModelObject o, DeltaContext context){
		ClassTypeDelta delta = null;

		// Deltas in a context are memoized.
		IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
		if (context.wasVisited(identityPair)) {
			delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
		}
		else {
			// Marking the pair first stops a cycle between the two graphs from recursing; a
			// revisit during the first pass gets no stored details.
			context.setVisited(identityPair);

			// handle the cases where o is null or its type id differs from the receiver's
			if (o == null) {
				// A null other side is reported as a null delta from false on the left to true on
				// the right rather than as attribute changes.
				delta = new ClassTypeDelta();
				BooleanTypeDelta nullDelta = new BooleanTypeDelta();
				nullDelta.setLeft(Boolean.FALSE);
				nullDelta.setRight(Boolean.TRUE);
				delta.setNullDelta(nullDelta);
			} else if (!typeId().equals(o.typeId())) {
				delta = new ClassTypeDelta();
				StringTypeDelta typeIdDelta = new StringTypeDelta();
				typeIdDelta.setLeft(typeId());
				typeIdDelta.setRight(o.typeId());
				delta.setTypeIdDelta(typeIdDelta);
			} else {
				// The cast holds because the type ids matched in the branch above.
				List<AttributeDelta> attributeDeltaList = deltaAttributes((UnionTypeValidationError)o, context);
				// A null list means no attribute differs, so the result stays null and reports no
				// change.
				if (attributeDeltaList != null) {
					delta = new ClassTypeDelta();
					delta.setTypeId(typeId());
			        AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
			        attributeDeltaList.toArray(attributeDeltas);
			        delta.setAttributeDeltas(attributeDeltas);
				}
			}

			// Only non-null deltas are memoized; an equal pair is recomputed if met again.
			if (delta != null) {
				context.setVisitedDetails(identityPair, delta);
			}
		}
		return delta;
	}
	
	/**
	 * Computes the deltas of the declared attributes. This method does not memoize the list of deltas
	 * since it is not used on its own.
	 * @param that the other object already validated to be of the same runtime class
	 * entity type of the receiver.
	 * @param context a cycle tracking context.
	 * @return a list of attribute deltas or null if all attributes are equal. 
	 **/
	protected List<AttributeDelta> deltaAttributes(UnionTypeValidationError that, DeltaContext context){
		List<AttributeDelta> deltas = super.deltaAttributes(that, context);
		ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
		// Without a policy for this type every declared attribute is compared with its default
		// algorithm; with one, only the attributes the policy lists are compared, each with the
		// algorithm the policy gives.
		if (classPolicy == null) {
			deltas = AttributeEngine.add(deltas, Engine.instance._discriminantPresenceViolation
				.delta(
					_discriminantPresenceViolationNull ? null : Boolean.valueOf(_discriminantPresenceViolation), 
					that._discriminantPresenceViolationNull ? null : Boolean.valueOf(that._discriminantPresenceViolation),
					context));
			deltas = AttributeEngine.add(deltas, Engine.instance._choiceValidationError
				.delta(
					_choiceValidationError, 
					that._choiceValidationError,
					context));
		} else {
			if (classPolicy.containsAttribute(Attributes.discriminantPresenceViolation)) {
				TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.discriminantPresenceViolation);
				deltas = AttributeEngine.add(deltas, Engine.instance._discriminantPresenceViolation
					.delta(
						_discriminantPresenceViolationNull ? null : Boolean.valueOf(_discriminantPresenceViolation), 
					that._discriminantPresenceViolationNull ? null : Boolean.valueOf(that._discriminantPresenceViolation),
						algorithm,
						context));
			}
			if (classPolicy.containsAttribute(Attributes.choiceValidationError)) {
				TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.choiceValidationError);
				deltas = AttributeEngine.add(deltas, Engine.instance._choiceValidationError
					.delta(
					_choiceValidationError, 
					that._choiceValidationError,
					algorithm,
					context));
			}
		}
		return deltas;
	}
	
	/* Static definitions ------------------------------------------------- */

	/** The static engine for this class. */
	public static final class Engine extends ComplexEMElementTypeValidationError.Engine {
		/**
		 * The engine is created once per class load and shared; its attribute definitions are
		 * filled in by initialise, so the fields below are null until that runs.
		 */
		public static final Engine instance = new Engine(UnionTypeValidationError.class, false, true);

		/** Initialises the engine for a class. */
		protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
			super(type, isAbstract, isFinal);
		}

		/** {@inheritDoc} */
		protected void initialise() {
			super.initialise();
			// One set is shared by both attribute definitions so they register into the same
			// collection of affecting contexts.
			HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
				TypeEngine						defaultEngine0;
				Map<ValidationContext,TypeEngine> contextualEngines0;
				Map<ValidationContext,AttributePresence> contextualOptionality0;
			
		        defaultEngine0 = new BooleanTypeEngine();
		        // The contextual maps are left empty, so the default engines apply in every
		        // validation context.
		        contextualEngines0 = new HashMap<ValidationContext,TypeEngine>();
		        contextualOptionality0 = new HashMap<ValidationContext,AttributePresence>();
		        
				_discriminantPresenceViolation = new AttributeEngine<Attributes>(
						Attributes.discriminantPresenceViolation, 
							true,
							defaultEngine0, 
							contextualEngines0,
							contextualOptionality0,
							affectingContexts);


				TypeEngine						defaultEngine1;
				Map<ValidationContext,TypeEngine> contextualEngines1;
				Map<ValidationContext,AttributePresence> contextualOptionality1;
		        // The nested attribute delegates to the engine of ChoiceValidationError, so
		        // validation, copy and delta of that value follow its own class rules.
		        defaultEngine1 = new ClassTypeEngine(selveria.cfmu.common.iem.validation.ChoiceValidationError.Engine.instance);
		        contextualEngines1 = new HashMap<ValidationContext,TypeEngine>();
		        contextualOptionality1 = new HashMap<ValidationContext,AttributePresence>();
		        
				_choiceValidationError = new AttributeEngine<Attributes>(
						Attributes.choiceValidationError, 
							true,
							defaultEngine1, 
							contextualEngines1,
							contextualOptionality1,
							affectingContexts);


		}

		/** {@inheritDoc} */
		public UnionTypeValidationError create() { return new UnionTypeValidationError(); }


		/* Static attribute definitions */

		/** The definition of the discriminantPresenceViolation attribute. */
		public AttributeEngine<Attributes> _discriminantPresenceViolation;

		/** The definition of the choiceValidationError attribute. */
		public AttributeEngine<Attributes> _choiceValidationError;

	}
}
