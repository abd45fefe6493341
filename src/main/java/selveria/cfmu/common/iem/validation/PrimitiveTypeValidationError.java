/*
 * Abstract base for validation errors on primitive-typed values. It declares no fields of its own,
 * so equality, validation, copy and delta defer to TypeValidationError and add only this class's
 * level. The Discriminator enum lists the concrete subtype ids, and discriminator() maps an
 * instance to its constant using the id reported at this class's level.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.List;
import java.util.Map;

public abstract class PrimitiveTypeValidationError extends TypeValidationError
{
  /** Serialization version */
  private static final long serialVersionUID = 1L;
  /** Unique type id */
  public static final String TYPE_ID = "common_validation_PrimitiveTypeValidationError";

  /**
   * Each constant name must equal the string a subtype returns from
   * typeId(PrimitiveTypeValidationError.class), because discriminator() looks it up with valueOf.
   */
  public static enum Discriminator
  {
    common_validation_StringTypeValidationError,
    common_validation_IntTypeValidationError,
    common_validation_ShortTypeValidationError,
    common_validation_DoubleTypeValidationError,
    common_validation_LongTypeValidationError,
    common_validation_FloatTypeValidationError,
    common_validation_ByteTypeValidationError
  }

  public static Discriminator discriminator(final PrimitiveTypeValidationError value)
  {
    // An id that matches no constant makes valueOf throw IllegalArgumentException.
    return Discriminator.valueOf(value.typeId(PrimitiveTypeValidationError.class));
  }

  public String typeId()
  {
    return TYPE_ID;
  }

  public Object deltaId()
  {
    return this;
  }

  /**
   * Called with PrimitiveTypeValidationError.class or its direct superclass TypeValidationError,
   * it returns this class's TYPE_ID; any other invoker class is passed up to the superclass.
   */
  public String typeId(final Class<?> invokerClass)
  {
    // Delegate to the superclass unless invoked at this class's level
    if (invokerClass != PrimitiveTypeValidationError.class && invokerClass != PrimitiveTypeValidationError.class.getSuperclass())
    {
      return super.typeId(invokerClass);
    }
    else
    {
      return TYPE_ID;
    }
  }

  public int hashCode()
  {
    int code = super.hashCode();
    return code;
  }

  public boolean deepEquals(final ComplexModelObject other, final EqualsContext context)
  {
    // Apart from the same-reference case, the superclass comparison must pass and other must also
    // be a PrimitiveTypeValidationError, since this level adds no fields to compare.
    boolean equals = this == other;
    if (!equals && super.deepEquals(other, context))
    {
      if (other instanceof PrimitiveTypeValidationError)
      {
        equals = true;
      }
    }
    return equals;
  }

  protected ClassTypeValidationError validateClass(final ValidateContext context, final NMVersion version)
  {
    // The superclass result is merged with this level's attribute errors; validateAttributes below
    // always returns null.
    ClassTypeValidationError classTypeValidationError = super.validateClass(context, version);
    final List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
    final String[] emElementErrorsStr = null;
    final Map<String, List<ValidationError>> validationErrorsStr = null;
    return ClassTypeEngine.add(typeId(),
                               classTypeValidationError,
                               attributeValidationErrorList,
                               emElementErrorsStr,
                               validationErrorsStr);
  }

  private static List<AttributeValidationError> validateAttributes(final ValidateContext context, final NMVersion version)
  {
    List<AttributeValidationError> attributeValidationErrors = null;
    return attributeValidationErrors;
  }

  protected void deepCopyAttributes(final PrimitiveTypeValidationError primitiveTypeValidationErrorCopy,
                                    final CopyContext context)
  {
    super.deepCopyAttributes(primitiveTypeValidationErrorCopy, context);
  }

  protected List<AttributeDelta> deltaAttributes(final PrimitiveTypeValidationError other,
                                                 final DeltaContext context)
  {
    // With no fields at this level, the delta is exactly the superclass's attribute delta list.
    List<AttributeDelta> attributeDeltas = super.deltaAttributes(other, context);
    return attributeDeltas;
  }

  /** Enumerates all properties. */
  public enum Attributes implements Versioned
  {
    manualValidationErrorsMap;

    /**
     * This attribute is reported as supported in any version.
     */
    public boolean isSupportedBy(final NMVersion versionArg)
    {
      return true;
    }
  }

  public boolean isSupportedBy(final NMVersion versionArg)
  {
    return true;
  }

  /**
   * Engine for the abstract, non-final level; initialise() adds nothing beyond the superclass
   * setup.
   */
  public static class Engine extends TypeValidationError.Engine
  {
    public static final PrimitiveTypeValidationError.Engine instance = new PrimitiveTypeValidationError.Engine(PrimitiveTypeValidationError.class, true, false);

    protected Engine(final Class<?> aObjectType, final boolean isAbstract, final boolean isFinal)
    {
      super(aObjectType, isAbstract, isFinal);
    }

    protected void initialise()
    {
      super.initialise();

    }

    @Override
    public PrimitiveTypeValidationError create()
    {
      // Every call throws EngineException, because an abstract class cannot be instantiated.
      throw new EngineException("Cannot instantiate abstract class \\'selveria.cfmu.common.iem.validation.PrimitiveTypeValidationError\\'");
    }
  }
}
