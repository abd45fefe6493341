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

/**
 * Enumeration defining status for validation of model objects.
 * <p>
 */
public enum ValidationStatus implements ModelEnum
{
  /**
   * Use for validation without error.
   */
  OK,

  /**
   * Use for validation with input error.
   */
  INPUT_ERROR,

  /**
   * Use for validation with output error.
   */
  OUTPUT_ERROR;

  /**
   * These constants are placed after the last enum constant as Java requires; the trailing
   * semicolon on OUTPUT_ERROR ends the constant list.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Version used by the one-argument validate; isSupportedBy accepts every version regardless.
   */
  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});
  public static final String TYPE_ID = "common_validation_ValidationStatus";

  /**
   * Definition of the delta engine for type validation status.
   */
  public static final class Engine extends EnumEngine
  {
    /**
     * Delta engine for type validation status.
     */
    public static final Engine instance = new Engine();

    /**
     * Private so the single shared instance is the only engine for this enum.
     */
    private Engine()
    {
      super(ValidationStatus.class);
    }

    @Override
    public ValidationStatus[] createArray(final int length)
    {
      return new ValidationStatus[length];
    }
  }

  @Override
  public String typeId()
  {
    return TYPE_ID;
  }

  @Override
  public Object deltaId()
  {
    // The constant itself identifies it for delta matching, since enum constants are singletons.
    return this;
  }

  @Override
  public boolean isSupportedBy(final NMVersion version)
  {
    return true;
  }

  @Override
  public EnumTypeValidationError validate(String role)
  {
    return validate(role, CURRENT_VERSION);
  }

  @Override
  public EnumTypeValidationError validate(String role, NMVersion version)
  {
    // All validate overloads return null, meaning an enum constant never yields a validation
    // error.
    return null;
  }

  @Override
  public EnumTypeValidationError validate(ValidateContext context)
  {
    return null;
  }

  @Override
  public EnumTypeValidationError validate(ValidateContext context,
    NMVersion version)
  {
    return null;
  }

  @Override
  public EnumTypeDelta delta(ModelObject o)
  {
    return delta(o, new DeltaContext(ExchangeModelType.IEM));
  }

  @Override
  public EnumTypeDelta delta(ModelObject o, DeltaContext context)
  {
    // Declare delta
    EnumTypeDelta delta = null;

    // Get the visitor
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
    // The visited check makes repeated or cyclic comparisons of the same pair reuse the first
    // result instead of recomputing it.
    if (context.wasVisited(identityPair))
    {
      // Get details from visitor
      delta = (EnumTypeDelta) context.getVisitedDetails(identityPair);
    }
    else
    {
      // Register that it has been visited
      context.setVisited(identityPair);

      // Build delta for passed object, use null delta when null
      if (o == null)
      {
        // Comparing to null records a null delta of left false, right true: this side is present,
        // the other is null.
        delta = new EnumTypeDelta();
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      }
      else if (!(typeId().equals(o.typeId())))
      {
        // A type id mismatch is recorded, but the string value is still compared below and may be
        // added to the same delta.
        delta = new EnumTypeDelta();
        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(o.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      }

      // Get the string value of the passed object
      String oValue = (o == null) ? null : o.toString();

      // Compute value delta
      StringTypeDelta valueDelta =
        StringTypeEngine.instance.delta(toString(), oValue, context);
      // The delta stays null when nothing differs, so callers read null as "equal", and null is
      // also what is cached.
      if (valueDelta != null)
      {
        if (delta == null)
        {
          delta = new EnumTypeDelta();
        }
        delta.setValueDelta(valueDelta);
      }

      // Update context visitor
      context.setVisitedDetails(identityPair, delta);
    }

    return delta;
  }
}
