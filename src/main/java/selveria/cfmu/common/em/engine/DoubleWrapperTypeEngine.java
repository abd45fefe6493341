/*
 * Handles boxed Double values by delegating range validation to a private DoubleTypeEngine built
 * with the same four bound arguments. Equality, copy and delta work directly on the Double objects
 * with Double.equals.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.DoubleTypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * {@code DoubleWrapperTypeEngine}
 * 
 */
public final class DoubleWrapperTypeEngine extends ObjectTypeEngine
{

  /**
   * A singleton instance of the engine
   */
  public static DoubleWrapperTypeEngine instance = new DoubleWrapperTypeEngine();
  
  /**
   * Holds the bounds; this class keeps no bound fields of its own.
   */
  private DoubleTypeEngine primitiveEngine;
  
  /**
   * Creates an instance of {@code DoubleWrapperTypeEngine}
   */
  public DoubleWrapperTypeEngine()
  {
    // No bounds, so validate never reports an error.
    this(null, null, null, null);
  }
  
  /**
   * Creates an instance of {@code DoubleWrapperTypeEngine}
   */
  public DoubleWrapperTypeEngine(Double minLength, Double maxLength, Boolean minLengthExclusive,
    Boolean maxLengthInclusive)
  {
    // The four arguments become, in order, the primitive engine's min, max, minExclusive and
    // maxInclusive.
    this.primitiveEngine = new DoubleTypeEngine(minLength, maxLength, minLengthExclusive,
      maxLengthInclusive);
  }
  
  /** {@inheritDoc} */
  @Override
  public Class<?> getHandledType(EngineContext<?, ?> context)
  {
    return Double.class;
  }

  /** {@inheritDoc} */
  @Override
  public boolean deepEquals(Object left, Object right, EqualsContext context)
  {
    return left == right || (left != null && left.equals(right));
  }

  /** {@inheritDoc} */
  @Override
  public TypeValidationError validate(Object value, ValidateContext context, NMVersion version)
  {
    // Null passes; any other value is unboxed and checked against the primitive engine's bounds.
    return this.primitiveEngine.validate(value, context, version);
  }

  /** {@inheritDoc} */
  @Override
  public Object deepCopy(Object value, CopyContext context)
  {
    // Double is immutable, copy = source
    return value;
  }

  /** {@inheritDoc} */
  @Override
  public DoubleTypeDelta delta(Object left, Object right, DeltaContext context)
  {
    DoubleTypeDelta delta = null;

    if(left != right)
    {
      if(left == null)
      {
        delta = new DoubleTypeDelta();
        // In both null cases only the null delta is set; unlike DoubleTypeEngine.delta, left and
        // right are not stored.
        delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
      }
      else if(right == null)
      {
        delta = new DoubleTypeDelta();
        delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
      }
      else if(!left.equals(right))
      {
        // Both non-null and unequal: 1.5 vs 2.5 records left 1.5, right 2.5.
        delta = new DoubleTypeDelta();
        delta.setLeft((Double)left);
        delta.setRight((Double)right);
      }
    }

    return delta;
  }

}
