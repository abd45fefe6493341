package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.StringTypeEngine;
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
 * A model class for a choice value: the discriminant names the chosen branch and typeDelta holds
 * the difference for that branch. Equality, copying, validation and deltas all go through the
 * attribute engines in Engine.instance, so a new field must be added to the Attributes enum, the
 * fields, the engine and each of those methods together.
 */
public final class ChoiceDelta implements selveria.cfmu.common.em.ModelClass {

  /**
   * Serial Version UID.
   */
  private static final long serialVersionUID = 1L;

	/**
	 * Enumeration of attributes.
	 */
	public static enum Attributes implements selveria.cfmu.common.em.Versioned {

		  discriminant,
		  typeDelta;

				/**
				 * Every attribute is accepted by every version, so a policy or validator never
				 * drops one on version grounds.
				 */
				public boolean isSupportedBy(selveria.cfmu.cua.NMVersion version) {
				return true;
		}
		}

  
  public static final String TYPE_ID = "common_delta_ChoiceDelta";
  /* (non-Javadoc)
   * @see selveria.cfmu.common.em.ModelClass#typeId()
   */
	@Override
	public String typeId() {
		return TYPE_ID;
	}

	/* (non-Javadoc)
	 * @see selveria.cfmu.common.em.ModelClass#deltaId()
	 */
	@Override
	public Object deltaId() {
		
		// The object itself is its delta identity, so two distinct but equal instances are never
		// matched as the same entity.
		return this;
	
	}
	
	/*
	* (non-Javadoc)
	*
	* @see selveria.cfmu.common.em.ModelObject#typeId(Class)
	*/
	public String typeId(Class<?> invokerClass) {
		return typeId();
	}

	  /*
	   * Attribute: discriminant type String
	   */
	  private String _discriminant;

	  /**
	   * Set the attribute with a value.
	   *
	   * @param discriminant
	   *            the value to set.
	   */
	  public void setDiscriminant(String discriminant) {
	    this._discriminant = discriminant;
	  }

	  /**
	   * Get the attribute.
	   *
	   * @ return the attributes' held value.
	   */
	  public String getDiscriminant() {
	    return this._discriminant;
	  }

	  /*
	   * Attribute: typeDelta type TypeDelta
	   */
	  private selveria.cfmu.common.iem.delta.TypeDelta _typeDelta;

	  /**
	   * Set the attribute with a value.
	   *
	   * @param typeDelta
	   *            the value to set.
	   */
	  public void setTypeDelta( selveria.cfmu.common.iem.delta.TypeDelta typeDelta) {
	    this._typeDelta = typeDelta;
	  }

	  /**
	   * Get the attribute.
	   *
	   * @ return the attributes' held value.
	   */
	  public selveria.cfmu.common.iem.delta.TypeDelta getTypeDelta() {
	    return this._typeDelta;
	  }

  // hashCode method
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	 public int hashCode() {
    // Always zero, so all instances share one hash bucket; this stays consistent with equals,
    // which compares contents, at the cost of hashed lookups degrading to linear scans.
    int code = 0;
    return code;
  }

  // equals method
	/**
	 * Deep equality check.
	 * 
	 * @param o
	 *            the object to check for equality.
	 * @return boolean indicating whether objects are equal.
	 */
	public final boolean equals(Object o) {
		// Any other complex model object is handed to deepEquals, which then returns false unless
		// it is also a ChoiceDelta; null and plain objects give false here.
		if (o instanceof ComplexModelObject) {
			return deepEquals((ComplexModelObject) o,
					new EqualsContext(ExchangeModelType.IEM));
		} else {
			return false;
		}
  }

	/**
	 * The current NM version used during validation
	 */
	private static final NMVersion CURRENT_VERSION = NMVersion
			.getNMVersion(new int [] {24,0,0}); // 24.0.0

	/**
	 * Validate this object as the currently supported version.
	 * 
	 * @param role
	 *            the role of the object for context
	 * @return the results of the validation.
	 */
	public final ClassTypeValidationError validate(String role) {
		return validate(role, CURRENT_VERSION);
	}

	/**
	 * Validate this object as the specified version.
	 * 
	 * @param role
	 *            the role of the object for context
	 * @param version
	 *            the version of validation required.
	 * @return the results of the validation.
	 */
	public final ClassTypeValidationError validate(String role,
			NMVersion version) {
		// The role string is only carried into the new context for reporting; the default
		// validation context applies.
		return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
	}



  /**
	 * Validate this object as the currently supported version.
	 * 
	 * @param context
	 *            the validation context to use
	 * @return the results of the validation.
	 */
	public ClassTypeValidationError validate(ValidateContext context) {
		return validate(context, CURRENT_VERSION);
	}

	/**
	 * Delta this object against another value.
	 * 
	 * @param o
	 *            the object to be compared against.
	 * @return the differences between this object and value (may be null).
	 */
	public final ClassTypeDelta delta(ModelObject o) {
		return delta(o, new DeltaContext(ExchangeModelType.IEM));
	}

	/**
	 * Copy this object.
	 * 
	 * @return the newly created copy of the object.
	 */
  public ChoiceDelta copy() {
  	return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }



  /**
   * Deep equality check.
   * 
   * @param o
   *            the object to check for equality.
   * @param context
   *            the equality context
   * @return boolean indicating whether objects are equal.
   */
  public boolean deepEquals(ComplexModelObject o, EqualsContext context) {
    // Identity is checked first so comparing an object with itself skips the attribute engines.
    boolean equals = (this == o);

    if (!equals && o instanceof ChoiceDelta) {
      ChoiceDelta that = (ChoiceDelta) o;

      // The && stops after the discriminant, so typeDelta is compared only when both discriminants
      // match.
      equals = ((Engine.instance._discriminant
					.deepEquals(this._discriminant, that._discriminant, context)))
					&& ((Engine.instance._typeDelta
							.deepEquals(this._typeDelta, that._typeDelta,
									context)));
    }

    return equals;
  }




	/**
	 * Deep validation method.
	 * 
	 * @param context
	 *            the validation context in which to validate
	 * @param version
	 *            the version used for validation.
	 * @return the result of the validation.
	 */
	public ClassTypeValidationError validate(ValidateContext context,
			NMVersion version) {

		ClassTypeValidationError error = null;

		// The visited check makes validation of cyclic or shared graphs finish, and each object is
		// validated once per context. The flag is set before validating the children so a cycle
		// back to this object finds it visited and reuses whatever details are stored, null until
		// the result is recorded.
		if (context.wasVisited(this)) {

			error = (ClassTypeValidationError) context
					.getVisitedDetails(this);

		} else {

			context.setVisited(this);

			error = validateClass(context, version);

			context.setVisitedDetails(this, error);
		}

		return error;
	}

	/**
	 * Validate this instance.
	 * 
	 * @param context
	 *            the context in which to validate
	 * @param version
	 *            the version used for validation.
	 * @return the result of the validation.
	 */
	protected ClassTypeValidationError validateClass(
			ValidateContext context, NMVersion version) {

		ClassTypeValidationError error = null;

		// Check this complex-type instance is supported by the
		// version being validated against.
		if (!isSupportedBy(version)) {

			error = new ClassTypeValidationError();
			// The error records the version formatted to three parts, e.g. 24.0.0, yet validation
			// still continues into the attributes.
			error.setUnsupportedVersion(version.format(3));
		}

		List<AttributeValidationError> attributeValidationErrorList = validateAttributes(
				context, version);

		String[] emElementErrorsStr = null;

		Map<String, java.util.List<ValidationError>> validationErrorsStr = null;

		// The class-level error, attribute errors and the null extra error slots are merged; the
		// result may be null when nothing was found.
		return ClassTypeEngine.add(typeId(), error,
				attributeValidationErrorList, emElementErrorsStr,
				validationErrorsStr);
	}

	/**
	 * Convenience method to validate all the individual attributes of
	 * this complex type.
	 *
	 * @param context the validate context
	 * @param version the current exchange model version
	 * @return the list of attribute validation errors
	 */
	private List<AttributeValidationError> validateAttributes(
			ValidateContext context, NMVersion version) {

		// Starts as null; AttributeEngine.add is trusted to create the list on first error, so a
		// clean object yields null rather than an empty list.
		List<AttributeValidationError> errors = null;

		// engine - discriminant
		errors = AttributeEngine
				.add(errors,
                        Engine.instance._discriminant
								.validate(this._discriminant, context, version));
		// engine - typeDelta
		errors = AttributeEngine
				.add(errors,
                        Engine.instance._typeDelta
								.validate(this._typeDelta, context, version));
		return errors;
	}


	/**
	 * Get a deep copy of this object.  The returned object will have the same type as this object.
	 * For the copy to be a deep copy all attribute of the object are cloned. The exception to this is
	 * for unlimited aggregations (one-to-many or many-to-many) where a shallow copy of the collection
	 * is cloned.
	 *
	 * @param context the context containing information on the cloned objects
	 * @return the deep copy of this object.
	 */
	public ChoiceDelta deepCopy(CopyContext context) {

        ChoiceDelta copy = new ChoiceDelta();

		deepCopyAttributes(copy, context);

		return copy;
	}

	/**
	 * Instruct this complex type's engine to clone all attributes associated with this type into the specified copy.
	 *
	 * @param copy this object's copy
	 * @param context the complex type's deep copier
	 */
	protected void deepCopyAttributes(ChoiceDelta copy, CopyContext context) {
		// Both attributes go through their engines so the copy context can share already-copied
		// objects rather than duplicating them.
		copy._discriminant = Engine.instance._discriminant
				.deepCopy(this._discriminant, context);
		copy._typeDelta = Engine.instance._typeDelta
				.deepCopy(this._typeDelta, context);
	}



	/**
	 * Deep delta method.
	 * 
	 * @param o
	 *            the object to be compared against.
	 * @param context
	 *            the context in which to delta.
	 * @return the result of the delta.
	 */
	public ClassTypeDelta delta(ModelObject o,
			DeltaContext context) {
		ClassTypeDelta delta = null;

		IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(
				this, o);

		// The pair of this object and o is the visit key, so a cyclic graph reuses the earlier
		// delta instead of recursing forever.
		if (context.wasVisited(identityPair)) {

			delta = (ClassTypeDelta) context
					.getVisitedDetails(identityPair);

		} else {

			context.setVisited(identityPair);

			// A null other side is reported as a null delta with left FALSE and right TRUE,
			// meaning only the right side is null.
			if (o == null) {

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

				// The cast is valid because equal type ids imply the same class here. A null list
				// means no differences and yields a null delta.
				List<AttributeDelta> attributeDeltaList = deltaAttributes(
						(ChoiceDelta) o,
						context);

				if (attributeDeltaList != null) {

					delta = new ClassTypeDelta();

					delta.setTypeId(typeId());

					AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList
							.size()];

					attributeDeltaList.toArray(attributeDeltas);

					delta.setAttributeDeltas(attributeDeltas);
				}
			}

			// Only non-null results are stored, so an identical pair is not recorded as having a
			// delta.
			if (delta != null) {

				context.setVisitedDetails(identityPair, delta);
			}
		}

		return delta;
	}



	/**
	 * Convenience method to get the list of deltas for all the individual 
	 * attributes of this complex type.
	 * @param that the object to be compared against.
	 * @param context the context to use for deltas.
	 * @return the list of attribute deltas.
	 */
	protected List<AttributeDelta> deltaAttributes(
			ChoiceDelta that,
            DeltaContext context) {
	
		List<AttributeDelta> deltas = null;

		// With no policy for this type every attribute is compared with the engines' default
		// algorithm; with a policy only the listed attributes are compared, each with the
		// algorithm it names.
		ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);

		if (classPolicy == null) {
			// engine - discriminant
			deltas = AttributeEngine
					.add(deltas,
                            Engine.instance._discriminant
									.delta(this._discriminant, that._discriminant,
											context));
			// engine - typeDelta
			deltas = AttributeEngine
					.add(deltas,
                            Engine.instance._typeDelta
									.delta(this._typeDelta, that._typeDelta,
											context));

		} else {

			if(classPolicy.containsAttribute(Attributes.discriminant)){

				// engine - discriminant
				TypeDeltaAlgorithm algorithm = classPolicy
						.getTypeDeltaAlgorithm(Attributes.discriminant);
				deltas = AttributeEngine
						.add(deltas,
                             Engine.instance._discriminant
									.delta(this._discriminant, that._discriminant,
											algorithm, context));
			}

			if(classPolicy.containsAttribute(Attributes.typeDelta)){

				// engine - typeDelta
				TypeDeltaAlgorithm algorithm = classPolicy
						.getTypeDeltaAlgorithm(Attributes.typeDelta);
				deltas = AttributeEngine
						.add(deltas,
                                Engine.instance._typeDelta
										.delta(this._typeDelta, that._typeDelta,
												algorithm, context));
			}	
		}
	
		return deltas;
	
	}

	public boolean isSupportedBy(selveria.cfmu.cua.NMVersion version) {
    return true;
  }



  /**
   * Engine instance for this class type.
   */

	public static final class Engine extends selveria.cfmu.common.em.engine.ClassEngine {



		/*
		 * Attribute: class type
		 */
    public static final Engine instance = new Engine(ChoiceDelta.class, false, true);


		/*
		 * Attribute: discriminant type String
		 */
		public selveria.cfmu.common.em.engine.AttributeEngine<Attributes> _discriminant;
		/*
		 * Attribute: typeDelta type TypeDelta
		 */
		public selveria.cfmu.common.em.engine.AttributeEngine<Attributes> _typeDelta;


		/**
		 * Default constructor.
		 * 
		 * @param type the class type for this engine.
		 * @param isAbstract whether this engine represents an abstract class.
		 * @param isFinal whether this engine represents a final class.
		 */
		protected Engine(Class<?> type, boolean isAbstract,
				boolean isFinal) {
			// Fields are left null here; they are assigned in initialise, which the engine base
			// class is expected to call.
			super(type, isAbstract, isFinal);
		}

		/**
		 * Default initialiser.
		 */
		protected void initialise() {

			// The base class is set up first so the attribute engines below are built on an
			// initialised engine.
			super.initialise();

			// optionality context parameters
			HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();



		/*
		* Attribute: discriminant type String
		*/
			TypeEngine defaultEngine = new StringTypeEngine(

					ExchangeModelType.IEM, null, null, Boolean.valueOf(false), Boolean.valueOf(false), null, null);

			Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
			Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();


			// Both attributes share one empty set of affecting contexts and have no contextual
			// engines or optionality, so the default engines always apply.
			this._discriminant = new selveria.cfmu.common.em.engine.AttributeEngine<Attributes>(
				Attributes.discriminant,false, defaultEngine, 
				contextualEngines, contextualOptionality, affectingContexts);

		/*
		* Attribute: typeDelta type TypeDelta
		*/
			TypeEngine defaultEngine1 = new ClassTypeEngine(

					selveria.cfmu.common.iem.delta.TypeDelta.Engine.instance);


			Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
			Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();


			this._typeDelta = new selveria.cfmu.common.em.engine.AttributeEngine<Attributes>(
				Attributes.typeDelta,false, defaultEngine1, 
				contextualEngines1, contextualOptionality1, affectingContexts);



		}

		public ChoiceDelta create() {
			return new ChoiceDelta();
		}
	}

}
