/*
 * Lists three error categories (COMMON, ADR and CSS) used as the category of a DomainError,
 * together with the model-object behaviour they need. Every validate overload reports no error.
 * delta() records the pair in the context, notes a null or differing-type counterpart, then
 * compares the constant names as strings. The nested Engine singleton lets other engines process
 * this enumeration, for example the category attribute of DomainError.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ModelEnum;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EnumEngine;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.EnumTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

public enum DomainErrorCategory implements ModelEnum {
	COMMON, 
	ADR, 
	CSS;
	
	private static final long serialVersionUID = 1L;
	private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

	/**
	 * Type identifier for enumeration {@link DomainErrorCategory}.
	 */
	public static final String TYPE_ID =
		"common_validation_DomainErrorCategory";


	/* ***********************************************************************
	 * Engine helper class.
	 */
	public static final class Engine
		extends EnumEngine
	{
		/**
		 * The singleton Engine object for this enumeration.
		 */
		public static final Engine instance = new Engine();

		/**
		 * Constructor
		 */
		private Engine() {
			// The engine is bound to this enumeration's class, and its only instance is the public
			// singleton.
			super(DomainErrorCategory.class);
		}

		/**
		 * Create and return an array of {@link DomainErrorCategory} objects.
		 */
		public DomainErrorCategory[] createArray(int size) {
			return new DomainErrorCategory[size];
		}
	}

    /**
     * @inheritDoc
     */
    @Override
    public String typeId() {
        return TYPE_ID;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object deltaId() {
        return this;
    }


    /**
     * @inheritDoc
     */
    @Override
    public boolean isSupportedBy(NMVersion version) {
        return true;
    }

    @Override
    public EnumTypeValidationError validate(String role) {
        // Delegates to the versioned overload, which returns null, so callers always see no error.
        return validate(role, CURRENT_VERSION);
    }

    @Override
    public EnumTypeValidationError validate(String role, NMVersion version) {
        // Null means no validation error: an enum constant has no attributes to check.
        return null;
    }

    @Override
    public EnumTypeValidationError validate(ValidateContext context) {
        return null;
    }

    @Override
    public EnumTypeValidationError validate(ValidateContext context, NMVersion version) {
        return null;
    }

    /**
    * @inheritDoc
    */
   public EnumTypeDelta delta(ModelObject o) {
       return delta(o, new DeltaContext(ExchangeModelType.IEM));
   }

   /**
    * @inheritDoc
    */
   public EnumTypeDelta delta(ModelObject o, DeltaContext context) {
	EnumTypeDelta delta = null;
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

    if (context.wasVisited(identityPair)) {
        delta = (EnumTypeDelta)context.getVisitedDetails(identityPair);
    } else {
        context.setVisited(identityPair);

        // A null counterpart records a null flag, left FALSE and right TRUE. Unlike the class
        // delta, processing continues to the value comparison.
        if (o == null) {
            delta = new EnumTypeDelta();
            BooleanTypeDelta nullDelta = new BooleanTypeDelta();
            nullDelta.setLeft(Boolean.FALSE);
            nullDelta.setRight(Boolean.TRUE);
            delta.setNullDelta(nullDelta);
        } else if (!typeId().equals(o.typeId())) {
            delta = new EnumTypeDelta();
            StringTypeDelta typeIdDelta = new StringTypeDelta();
            typeIdDelta.setLeft(typeId());
            typeIdDelta.setRight(o.typeId());
            delta.setTypeIdDelta(typeIdDelta);
        }

        // The constant name is used as the value, and a null counterpart is compared as a null
        // string.
        String oValue = o == null ? null : o.toString();

       	// For example, COMMON against CSS compares the strings "COMMON" and "CSS". A value delta
       	// is merged into any null or type-id delta already built.
       	StringTypeDelta valueDelta = StringTypeEngine.instance.delta(this.toString(), oValue, context);
        if (valueDelta != null) {
            if (delta == null) {
                delta = new EnumTypeDelta();
            }
            delta.setValueDelta(valueDelta);
        }

        // The result is stored even when it is null, unlike DomainError.delta, which stores only
        // non-null deltas.
        context.setVisitedDetails(identityPair, delta);
    }

    return delta;
   }
}
