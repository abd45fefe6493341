package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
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
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The delta result for a whole class instance: either a null delta, a type id delta, or the type
 * id plus one delta per differing attribute. Fields other than attributeDeltas are held by the
 * superclass.
 */
public final class ClassTypeDelta extends ComplexEMElementTypeDelta {

  /**
   * Serial Version UID.
   */
  private static final long serialVersionUID = 1L;

	/**
	 * Enumeration of attributes.
	 */
	public static enum Attributes implements selveria.cfmu.common.em.Versioned {

		  nullDelta,
		  typeIdDelta,
		  typeId,
		  attributeDeltas;

				public boolean isSupportedBy(selveria.cfmu.cua.NMVersion version) {
				return true;
		}
		}

  
  public static final String TYPE_ID = "common_delta_ClassTypeDelta";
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
		
		return this;
	
	}
	
	/*
	* (non-Javadoc)
	* @see selveria.cfmu.common.em.ModelObject#typeId(Class)
	*/
	public String typeId(Class<?> invokerClass) {
	// only this class and its direct superclass resolve to this type id
	if( invokerClass == ClassTypeDelta.class || invokerClass == ClassTypeDelta.class.getSuperclass() ) {
		return TYPE_ID;
	}
	else{	
		return super.typeId(invokerClass);
	}
	}

	  /*
	   * Attribute: attributeDeltas type AttributeDelta array
	   */
	  private selveria.cfmu.common.iem.delta.AttributeDelta[] _attributeDeltas;

	  /**
	   * Set the attribute with a value.
	   *
	   * @param attributeDeltas
	   *            the value to set.
	   */
	  public void setAttributeDeltas( selveria.cfmu.common.iem.delta.AttributeDelta[] attributeDeltas) {
	    this._attributeDeltas = attributeDeltas;
	  }

	  /**
	   * Get the attribute.
	   *
	   * @ return the attributes' held value.
	   */
	  public selveria.cfmu.common.iem.delta.AttributeDelta[] getAttributeDeltas() {
	    return this._attributeDeltas;
	  }

  // hashCode method
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	 public int hashCode() {
    // Only the superclass hash is used, so attributeDeltas never affects the hash and equal
    // objects still hash alike.
    int code =  super.hashCode();
    return code;
  }

	/* (non-Javadoc)
	 * @see selveria.cfmu.common.iem.delta.ComplexEMElementTypeDelta#copy()
	 */
	public ClassTypeDelta copy() {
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
    boolean equals = (this == o);

    // The superclass comparison must pass before attributeDeltas are compared; it is run on the
    // raw object before the type check.
    if (!equals && super.deepEquals(o, context) && o instanceof ClassTypeDelta) {
      ClassTypeDelta that = (ClassTypeDelta) o;

      equals = ((ClassTypeDelta.Engine
					.instance._attributeDeltas.deepEquals(this._attributeDeltas, that._attributeDeltas,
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

		// Visited objects return their stored result, which stops cycles and repeated work over
		// shared parts.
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

	/* (non-Javadoc)
	 * @see selveria.cfmu.common.iem.delta.ComplexEMElementTypeDelta#validateClass(selveria.cfmu.common.em.engine.ValidateContext, selveria.cfmu.cua.NMVersion)
	 */
	protected ClassTypeValidationError validateClass(
			ValidateContext context, NMVersion version) {

		// The superclass result is merged with this class's attribute errors so the report covers
		// inherited fields too.
		ClassTypeValidationError error = super.validateClass(context, version);

		List<AttributeValidationError> attributeValidationErrorList = validateAttributes(
				context, version);

		String[] emElementErrorsStr = null;

		Map<String, java.util.List<ValidationError>> validationErrorsStr = null;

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

		List<AttributeValidationError> errors = null;

		// engine - attributeDeltas
		errors = AttributeEngine
				.add(errors,
						selveria.cfmu.common.iem.delta.ClassTypeDelta.Engine.instance._attributeDeltas
								.validate(this._attributeDeltas, context,
										version));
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
	public ClassTypeDelta deepCopy(CopyContext context) {

        ClassTypeDelta copy = new ClassTypeDelta();

		deepCopyAttributes(copy, context);

		return copy;
	}

	/**
	 * Instruct this complex type's engine to clone all attributes associated with this type into the specified copy.
	 *
	 * @param copy this object's copy
	 * @param context the complex type's deep copier
	 */
	protected void deepCopyAttributes(ClassTypeDelta copy, CopyContext context) {
		// Inherited fields are copied first through the superclass, then the array, which the
		// engine copies as a shallow collection of cloned elements per the copy contract.
		super.deepCopyAttributes(copy, context);
		copy._attributeDeltas = selveria.cfmu.common.iem.delta.ClassTypeDelta.Engine.instance._attributeDeltas
				.deepCopy(this._attributeDeltas, context);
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

		// Same visit scheme as in other delta types: the pair key makes cyclic graphs end and
		// reuses prior results.
		if (context.wasVisited(identityPair)) {

			delta = (ClassTypeDelta) context
					.getVisitedDetails(identityPair);

		} else {

			context.setVisited(identityPair);

			// A null other side produces a null delta with left FALSE and right TRUE.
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

				List<AttributeDelta> attributeDeltaList = deltaAttributes(
						(ClassTypeDelta) o,
						context);

				// A null list means no inherited or own attribute differs, so no delta is
				// returned.
				if (attributeDeltaList != null) {

					delta = new ClassTypeDelta();

					delta.setTypeId(typeId());

					AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList
							.size()];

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



	/**
	 * Convenience method to get the list of deltas for all the individual 
	 * attributes of this complex type.
	 * @param that the object to be compared against.
	 * @param context the context to use for deltas.
	 * @return the list of attribute deltas.
	 */
	protected List<AttributeDelta> deltaAttributes(
			ClassTypeDelta that,
            DeltaContext context) {
	
		// Inherited attribute deltas come first; this class's attributeDeltas difference is
		// appended after them.
		List<AttributeDelta> deltas = super.deltaAttributes(that, context);

		ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);

		if (classPolicy == null) {
			// engine - attributeDeltas
			deltas = AttributeEngine
					.add(deltas,
							selveria.cfmu.common.iem.delta.ClassTypeDelta.Engine.instance._attributeDeltas
									.delta(this._attributeDeltas, that._attributeDeltas,
											context));

		} else {

			if(classPolicy.containsAttribute(Attributes.attributeDeltas)){

				// engine - attributeDeltas
				TypeDeltaAlgorithm algorithm = classPolicy
						.getTypeDeltaAlgorithm(Attributes.attributeDeltas);
				deltas = AttributeEngine
						.add(deltas,
								selveria.cfmu.common.iem.delta.ClassTypeDelta.Engine.instance._attributeDeltas
										.delta(this._attributeDeltas, that._attributeDeltas,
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

	public static final class Engine extends selveria.cfmu.common.iem.delta.ComplexEMElementTypeDelta.Engine {



		/*
		 * Attribute: class type
		 */
    public static final Engine instance = new Engine(ClassTypeDelta.class, false, true);


		/*
		 * Attribute: attributeDeltas type AttributeDelta array
		 */
		public selveria.cfmu.common.em.engine.AttributeEngine<ClassTypeDelta.Attributes> _attributeDeltas;


		/**
		 * Default constructor.
		 * 
		 * @param type the class type for this engine.
		 * @param isAbstract whether this engine represents an abstract class.
		 * @param isFinal whether this engine represents a final class.
		 */
		protected Engine(Class<?> type, boolean isAbstract,
				boolean isFinal) {
			super(type, isAbstract, isFinal);
		}

		/**
		 * Default initialiser.
		 */
		protected void initialise() {

			// The superclass engine sets up inherited attributes before this one adds
			// attributeDeltas.
			super.initialise();

			// optionality context parameters
			HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();



		/*
		* Attribute: attributeDeltas type AttributeDelta
		*/
			TypeEngine defaultEngine = new ArrayTypeEngine(

					null, null, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), new ClassTypeEngine(selveria.cfmu.common.iem.delta.AttributeDelta.Engine.instance));

			Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
			Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();


			this._attributeDeltas = new selveria.cfmu.common.em.engine.AttributeEngine<ClassTypeDelta.Attributes>(
				ClassTypeDelta.Attributes.attributeDeltas,false, defaultEngine, 
				contextualEngines, contextualOptionality, affectingContexts);



		}

		public ClassTypeDelta create() {
			return new ClassTypeDelta();
		}
	}

}
