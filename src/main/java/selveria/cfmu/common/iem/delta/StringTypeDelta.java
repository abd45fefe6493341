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
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.em.engine.ValidationContext;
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
 * Class to represent a delta for <code>String</code>.
 */
public final class StringTypeDelta extends PrimitiveTypeDelta {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_ID = "common_delta_StringTypeDelta";

	/**
	 * Unique id of the class type
	 */
	public String typeId() {
		return TYPE_ID;    
	}

	/**
	 * The delta identity is the instance itself, so two deltas with equal strings are still
	 * distinct identities.
	 */
	public Object deltaId() {
		return this;
	}

	@Override
	public String typeId(Class<?> invokerClass) {
		// The superclass is mapped here as well, so a lookup made through PrimitiveTypeDelta for
		// this class yields this type id rather than the parent's; any other invoker falls back to
		// the inherited mapping.
		return (invokerClass == StringTypeDelta.class || invokerClass == StringTypeDelta.class.getSuperclass()) ? TYPE_ID
				: super.typeId(invokerClass);
	}

	private String _left;

	/** 
	 * Sets the left element of the Delta
	 * @param d the left element
	 */
	public void setLeft(String d) {
		_left = d;
	}    

	/** 
	 * @return the left element of the Delta
	 */
	public String getLeft() {
		return _left;
	}    

	private String _right;

	/** 
	 * Sets the right element of the Delta
	 * @param d the right element
	 */
	public void setRight(String d) {
		_right = d;
	}    

	/** 
	 * @return the right element of the Delta
	 */
	public String getRight() {
		return _right;
	}    

	@Override
	public int hashCode() {
		// Only the inherited hash is used; left and right are left out, which stays consistent
		// with deepEquals since equal objects still share the inherited hash.
		int code = super.hashCode();


		return code;
	}

	/**
	 * Defines a public constructor
	 */
	public StringTypeDelta() {

		super();

	}

	/**
	 * Creates a deep copy of this delta using a new IEM copy context.
	 * @return a new instance deeply equals to this delta at the time of the copy
	 */
	@Override
	public StringTypeDelta copy(){
		return deepCopy(new CopyContext( ExchangeModelType.IEM));        
	}

	/**
	 * Determines if deeply equals another model object.
	 * 
	 * @param object
	 *            object to be compared against
	 * @param context
	 *            current context
	 * @return <code>true</code> if and only if this record and the model
	 *         object are of the same type and all attributes are deeply
	 *         equals
	 */
	public boolean deepEquals(ComplexModelObject object, EqualsContext context) {
		// Identity short-circuits the comparison; otherwise the inherited attributes must match
		// first, and an object of another class is never equal even if the parent check passes.
		boolean equals = this == object;

		if (!equals) {
			if (super.deepEquals(object, context)) {
				if (object instanceof StringTypeDelta) {
					StringTypeDelta that = (StringTypeDelta) object;
					// Both strings are compared through the attribute engines, so the engines' own
					// null and equality rules apply rather than String.equals.
					equals = StringTypeDelta.Engine.instance._left.deepEquals(_left, that._left, context) && StringTypeDelta.Engine.instance._right.deepEquals(_right, that._right, context);
				}
			}
		}
		return equals;
	}


	/**
	 * Determines the validity of the object. If the object was already
	 * visited in the context, the stored result is returned.
	 * <p>
	 * <em>Use Internally</em>
	 * 
	 * @param context
	 *            current context
	 * @param cuaVersion
	 *            the version of the COTS document the object supports.
	 * @return <code>null</code>, if the object is valid, or the details of
	 *         the validation errors
	 */
	public ClassTypeValidationError validate(ValidateContext context, NMVersion cuaVersion) {
		ClassTypeValidationError error = null;
		// A visited object returns the stored result, which keeps cycles from recursing forever
		// and runs each validation only once per context.
		if (context.wasVisited(this)) {
			error = (ClassTypeValidationError) context.getVisitedDetails(this);
		} else {
			// Marked visited before validating, so a cycle back to this object during
			// validateClass sees the mark instead of recursing.
			context.setVisited(this);
			error = validateClass(context, cuaVersion);
			// The result is stored even when null, so a valid object is not validated again in the
			// same context.
			context.setVisitedDetails(this, error);
		}
        return error;
    }

	/**
	 * Validates the attribute and constrains of the class.
	 * 
	 * @param context
	 *            the current context
	 * @param cuaVersion
	 *            the version of the COTS document the object supports.
	 * @return <code>null</code>, if the object is valid, or the details of
	 *         the validation errors
	 */
	@Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion cuaVersion) {
    	// Inherited errors come first and are merged with this class's attribute errors; no
    	// constraint errors exist, so both constraint inputs stay null.
    	ClassTypeValidationError error = super.validateClass(context, cuaVersion);

        // validate the attributes
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, cuaVersion);
        // validate the constraints
        String[] emElementErrorsStr = null; 
        Map<String, List<ValidationError>> validationErrorsStr = null;

        //merge the errors
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    /**
     * @param context the current context
     * @param cuaVersion the cua version we want to check against
     * @return the list of AttributeValidationError
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion cuaVersion) {
        // Stays null when both attributes are valid; AttributeEngine.add builds the list only when
        // an error is actually added.
        List<AttributeValidationError> errors = null;

        // Attribute: left
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._left.validate(_left, context, cuaVersion));
        // Attribute: right
        errors = selveria.cfmu.common.em.engine.AttributeEngine.add(errors, Engine.instance._right.validate(_right, context, cuaVersion));

        return errors;
    }

	/**
	 * Deep copy factory method. Creates a new instance and copies the
	 * attributes into it through deepCopyAttributes.
	 *        
	 * @param context
	 *            the current context
	 * @return a new instance deeply equals to this delta at the time of the copy
	 */
	@Override
    public StringTypeDelta deepCopy(CopyContext context) {
        StringTypeDelta copy = new StringTypeDelta();
        // Copying goes through deepCopyAttributes so the inherited attributes are copied before
        // left and right.
        deepCopyAttributes(copy, context);
        return copy;
    }
    /**
     * Deeply copies the attributes of this delta into the given object.
     * @param copy
     *            the new object to copy the attributes into
     * @param context
     *            the current copy context
     */
    protected void deepCopyAttributes(StringTypeDelta copy, CopyContext context) {
    	super.deepCopyAttributes(copy, context);
		copy._left = Engine.instance._left.deepCopy(_left, context);
        copy._right = Engine.instance._right.deepCopy(_right, context);
    }


	/**
	 * Creates a delta between this object and a model element.
	 * <p>
	 * If either the model element is <code>null</code> or the type does
	 * not match then the returned delta will indicate that this is the case.
	 * 
	 * @param modelObject
	 *            the model object to delta with
	 * @param context
	 *            current context
	 * @return a delta object or <code>null</code> if no delta is required
	 */
	public ClassTypeDelta delta(ModelObject modelObject, DeltaContext context) {
		ClassTypeDelta delta = null;
		// The pair keys the visit on both objects, so the same instance compared against different
		// targets is tracked separately.
		IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, modelObject);

		// A repeated pair reuses the stored delta; a pair that produced no delta was never stored
		// and so comes back null.
		if (context.wasVisited(identityPair)) {
			delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
		} else {
			// Marked visited before comparing so cyclic structures stop here rather than
			// recursing.
			context.setVisited(identityPair);
			if (modelObject == null) {
				// create the delta for the null delta
				delta = new ClassTypeDelta();
				// A null target is recorded as a null-state change: false on this side, true on
				// the other.
				BooleanTypeDelta nullDelta = new BooleanTypeDelta();
				nullDelta.setLeft(Boolean.FALSE);
				nullDelta.setRight(Boolean.TRUE);
				delta.setNullDelta(nullDelta);
			} else if (!typeId().equals(modelObject.typeId())) {
				// different type so need to add type delta
				delta = new ClassTypeDelta();
				// This class describes its own type id change too, so a type mismatch yields a
				// StringTypeDelta holding this id and the target's, and attributes are not
				// compared.
				StringTypeDelta typeIdDelta = new StringTypeDelta();
				typeIdDelta.setLeft(typeId());
				typeIdDelta.setRight(modelObject.typeId());
				delta.setTypeIdDelta(typeIdDelta);
			} else {
				// The cast holds because the type ids matched above and TYPE_ID belongs to this
				// class only.
				List<AttributeDelta> attributeDeltaList = deltaAttributes((StringTypeDelta) modelObject, context);
				// A null list means no differences, so no delta is created and null is returned.
				if (attributeDeltaList != null) {
					// create the type and attribute deltas
					delta = new ClassTypeDelta();
					delta.setTypeId(typeId());
					AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
					attributeDeltaList.toArray(attributeDeltas);
					delta.setAttributeDeltas(attributeDeltas);
				}
			}
			// Only non-null deltas are stored, which leaves "no difference" results absent from
			// the context.
			if (delta != null) {
				context.setVisitedDetails(identityPair, delta);
			}
        }
        return delta;
    }

	/**
	 * Returns a list of delta attributes detailing the differences between this
	 * instance and the input object. If no differences are detected then a
	 * <code>null</code> value is returned.
	 * 
	 * @param modelObject
	 *            the model object to delta with
	 * @param context
	 *            current context
	 * @return list of delta attributes with differences, or <code>null</code>
	 *         if no differences
	 */
	protected List<AttributeDelta> deltaAttributes(StringTypeDelta modelObject, DeltaContext context) {
		List<AttributeDelta> deltas = super.deltaAttributes(modelObject, context);  
		// A policy registered under this type id narrows which attributes are compared and how;
		// without one, every attribute is compared with the default algorithm.
		ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);
        if (classPolicy == null) {
            // no policy so use defaults
    		deltas = AttributeEngine.add(deltas, Engine.instance._left.delta(_left, modelObject._left, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._right.delta(_right, modelObject._right, context));
        } else {
            // perform delta based on the policy
            if (classPolicy.containsAttribute(Attributes.left)) {
            	TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.left);
        		deltas = AttributeEngine.add(deltas, Engine.instance._left.delta(_left, modelObject._left, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.right)) {
            	TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.right);
        		deltas = AttributeEngine.add(deltas, Engine.instance._right.delta(_right, modelObject._right, algorithm, context));
            }
        }
        return deltas;
    }
    
	/**
	 * Enumeration of the attributes in the <code>StringTypeDelta</code>.
	 * 
	 * <p>
	 * Not to be used generally other than by interfaces and interfaces
	 * implementations.
	 * 
	 * @see StringTypeDelta
	 */
    public enum Attributes implements Versioned {
        
		/**
		 * nullDelta is listed with the attributes because it names the null-state part of a class
		 * delta.
		 */
		nullDelta, left, right;

        public boolean isSupportedBy(NMVersion cuaVersion) {
            return true;
        }

    }

    public boolean isSupportedBy(NMVersion cuaVersion) {
        return true;
    }


    /**
     * The type engine defining derivation/validation of the type.
     */
    public static final class Engine extends PrimitiveTypeDelta.Engine {

        /**
         * The shared engine is built as non-abstract and final, matching the final class; instance
         * methods reach attribute rules only through it.
         */
        public static final Engine instance = new Engine(StringTypeDelta.class, false, true);

        public AttributeEngine<Attributes> _left;
        public AttributeEngine<Attributes> _right;

        /**
         * Constructor.
         * 
         * @param type
         *            the java class
         * @param isAbstract
         *            <code>true</code> if the type is abstract;
         *            <code>false</code> otherwise.
         * @param isFinal
         *            <code>true</code> if the type is final;
         *            <code>false</code> if the type is extensible.
         */
        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        /**
         * Method to set up the engine. Each subclass should override and call super.
         */
        protected void initialise() {
        	super.initialise();

            // One shared set serves both attributes and nothing is added to it, so no validation
            // context alters their rules.
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            // Attribute: left
            {
                  // The string engine is tied to the IEM model, with every other setting null or
                  // false, so the attribute carries no further restriction in this configuration.
                  TypeEngine defaultEngine =
                      new StringTypeEngine(
                    		  ExchangeModelType.IEM,
                    		  null,
        				      null,
        				      false,
        				      false,
                    		  null,
        				      null
        				      );

                Map<ValidationContext, TypeEngine> contextualEngines =
                    new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality =
                    new HashMap<ValidationContext, AttributePresence>();

                // The empty maps mean the default engine and presence rules apply in every
                // validation context.
                _left = new AttributeEngine<Attributes>(
                    Attributes.left,
                    false,
                    defaultEngine,
                    contextualEngines,
                    contextualOptionality,
                    affectingContexts
                );
            }

            // Attribute: right
            {
                  TypeEngine defaultEngine =
                      new StringTypeEngine(
                    		  ExchangeModelType.IEM,
                    		  null,
        				      null,
        				      false,
        				      false,
                    		  null,
        				      null
        				      );

                Map<ValidationContext, TypeEngine> contextualEngines =
                    new HashMap<ValidationContext, TypeEngine>();
                Map<ValidationContext, AttributePresence> contextualOptionality =
                    new HashMap<ValidationContext, AttributePresence>();

                _right = new AttributeEngine<Attributes>(
                    Attributes.right,
                    false,
                    defaultEngine,
                    contextualEngines,
                    contextualOptionality,
                    affectingContexts
                );
            }

            

        }

        /* (non-Javadoc)
         * @see selveria.cfmu.common.em.engine.TypeEngine#create()
         */
        public StringTypeDelta create()
        {
        	return new StringTypeDelta();
        }
    }

}
