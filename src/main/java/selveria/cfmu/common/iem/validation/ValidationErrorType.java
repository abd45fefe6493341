/*
 * Enumerates the kinds of validation finding and implements the model-enum contract for them.
 * Delta comparison works on each constant's string form and is memoised per context, keyed by an
 * identity pair of this constant and the other object. Every constant reports support for any
 * version, and a single Engine singleton gives the enum engine that ValidationError uses for its
 * type attribute.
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

/**
 * Enumerated Type Validation Error Type
 */

public enum ValidationErrorType implements ModelEnum
{
  // values are assigned in order starting from 0
  CHOICE_OVERFLOW,
  MISSING_CHOICE_VALUE,
  ATTRIBUTE_NOT_ALLOWED,
  ATTRIBUTE_CANNOT_BE_NULL,
  ATTRIBUTE_MUST_BE_NULL,
  INVALID_VALUE;

  //
  // Static Fields
  //

  private static final long serialVersionUID = 1;

  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[] {24,0,0});

  /**
   * Enum engine singleton; ValidationError wraps it in an EnumTypeEngine for its type attribute,
   * and createArray returns a typed array of the requested length.
   */
  public static final class Engine extends EnumEngine
  {
    public static final Engine instance = new Engine();

    private Engine()
    {
      super(ValidationErrorType.class);
    }

    public ValidationErrorType[] createArray(int length)
    {
      return new ValidationErrorType[length];
    }
  }

  public static final String TYPE_ID = "common_validation_ValidationErrorType";

  //
  // Operations
  //

  // --- less common/generally inherited ops

  public String typeId()
  {
    return (TYPE_ID);
  }

  public Object deltaId()
  {
    return this;
  }

  public boolean isSupportedBy(NMVersion version)
  {
    return true;
  }

  public EnumTypeValidationError validate(String role)
  {
    return validate(role, CURRENT_VERSION);
  }

  public EnumTypeValidationError validate(String role, NMVersion version)
  {
    // TODO Complete implementation
    return null;
  }

  public EnumTypeValidationError validate(ValidateContext context)
  {
    // TODO Complete implementation
    return null;
  }

  public EnumTypeValidationError validate(ValidateContext context, NMVersion version)
  {
    // TODO Complete implementation
    return null;
  }

  public EnumTypeDelta delta(ModelObject o)
  {
    return delta(o, new DeltaContext(ExchangeModelType.IEM));
  }

  /**
   * Starts with a null-delta if o is null, or a type-id delta if the typeIds differ. It then
   * compares the toString() of both sides through the shared string engine in every case, with
   * null standing in for a missing o. Any value difference is added to the existing delta or to a
   * new one. Two constants of this enum share a typeId, so a delta between them can come only from
   * the string comparison.
   */
  public EnumTypeDelta delta(ModelObject o, DeltaContext context)
  {
    EnumTypeDelta delta = null;

    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

    if (context.wasVisited(identityPair))
    {
      delta = (EnumTypeDelta)context.getVisitedDetails(identityPair);
    }
    else
    {
      context.setVisited(identityPair);

      if (o == null)
      {
        delta = new EnumTypeDelta();
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      }
      else if (!typeId().equals(o.typeId()))
      {
        delta = new EnumTypeDelta();

        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(o.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      }

      // For another constant of this enum, toString() is its name, because the enum does not
      // override it.
      String oValue = (o == null) ? null : o.toString();
      StringTypeDelta valueDelta = StringTypeEngine.instance.delta(toString(), oValue, context);

      if (valueDelta != null)
      {
        if (delta == null) delta = new EnumTypeDelta();
        delta.setValueDelta(valueDelta);
      }

      // Unlike ValidationError.delta, the result is recorded even when it is null.
      context.setVisitedDetails(identityPair, delta);
    }

    return (delta);
  }
}
