/*
 * Defines an enum model type with the single constant `UNSPECIFIED`. All its validate overloads
 * return null, so no error is ever reported. Its delta records null-ness or a type-id mismatch,
 * and then always compares the string form of both sides. Each result is stored in the
 * `DeltaContext` under the (this, other) identity pair.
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

public enum ManualValidationError
    implements ModelEnum {
  UNSPECIFIED
  
  ;

  private static final long serialVersionUID = 1L;

  public final static class Engine
      extends EnumEngine {

    /**
     * Singleton engine; `createArray` gives it typed arrays of this enum.
     */
    public final static Engine instance = new Engine();

    private Engine() {
      super(ManualValidationError.class);
    }

    @Override
    public ManualValidationError[] createArray(int length) {
      return new ManualValidationError[length];
    }

  }

  public static final String TYPE_ID = "common_validation_ManualValidationError";

  @Override
  public String typeId() {
    return TYPE_ID;
  }

  @Override
  public Object deltaId() {
    return this;
  }

  //
  // Versioning
  //

  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

  @Override
  public boolean isSupportedBy(NMVersion version) {
    return true;
  }

  //
  // Validation
  //

  @Override
  public EnumTypeValidationError validate(String role) {
    return validate(role,CURRENT_VERSION);
  }

  @Override
  public EnumTypeValidationError validate(String role, NMVersion version) {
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

  //
  // Delta
  //

  @Override
  public EnumTypeDelta delta(ModelObject o) {
    // A fresh IEM context per call means no memo is shared between separate calls.
    return delta(o, new DeltaContext(ExchangeModelType.IEM));
  }

  @Override
  public EnumTypeDelta delta(ModelObject o,
      DeltaContext context) {
    EnumTypeDelta delta = null;

    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

    if (context.wasVisited(identityPair)) {
      delta = (EnumTypeDelta)context.getVisitedDetails(identityPair);
    }
    else {
      context.setVisited(identityPair);

      // Unlike the class delta, the null and type-mismatch cases still go on to the value
      // comparison below.
      if (o == null) {
        delta = new EnumTypeDelta();

        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      }
      else if (!typeId().equals(o.typeId())) {
        delta = new EnumTypeDelta();

        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(o.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      }

      // A null `o` is compared as null against this constant's name, for example `"UNSPECIFIED"`
      // against null.
      String oValue = o == null ? null : o.toString();
      StringTypeDelta valueDelta = StringTypeEngine.instance.delta(toString(),
          oValue, context);

      if (valueDelta != null) {
        if (delta == null) {
          delta = new EnumTypeDelta();
        }

        delta.setValueDelta(valueDelta);
      }

      // The result is stored even when it is null, unlike the class delta, which stores only
      // non-null results.
      context.setVisitedDetails(identityPair, delta);

    }

    return delta;
  }

}
