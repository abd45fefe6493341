/*
 * Compares, validates, copies and diffs primitive double values and double[] arrays under optional
 * lower and upper bounds set at construction. The bounds are kept in four fields and read only by
 * validate(double, ...), which the boxed validate and validateArray both reach through.
 * Object-typed methods treat values as Double, while array methods cast to double[] and compare
 * elements with primitive ==. deltaArray builds its per-element deltas through delta(Object,
 * Object, ...), so boxed elements are compared with Double.equals there. The duplicate check in
 * validateArray runs only when the array engine asks for it.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.DoubleTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.DoubleTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code DoubleTypeEngine}
 * 
 */
public final class DoubleTypeEngine extends TypeEngine
{

  /**
   * A singleton instance of the engine
   */
  public static DoubleTypeEngine instance = new DoubleTypeEngine();

  /**
   * Lower bound; when null, no lower-bound check is made.
   */
  private Double min;

  private Double max;

  /**
   * True makes the lower bound strict (value > min); false accepts value == min.
   */
  private Boolean minExclusive;

  /**
   * True accepts value == max; false makes the upper bound strict, so the two flags have opposite
   * senses: min 0, max 10, both flags false accepts 0 but rejects 10.
   */
  private Boolean maxInclusive;

  /**
   * Creates an instance of {@code DoubleTypeEngine}
   */
  public DoubleTypeEngine()
  {
    // With every bound null, validate returns null for any value.
    this(null, null, null, null);
  }

  /**
   * Creates an instance of {@code DoubleTypeEngine}
   */
  public DoubleTypeEngine(Double min, Double max, Boolean minExclusive, Boolean maxInclusive)
  {
    this.min = min;
    this.max = max;
    this.minExclusive = minExclusive;
    this.maxInclusive = maxInclusive;
  }

  /** {@inheritDoc} */
  @Override
  public Class<?> getHandledType(EngineContext<?, ?> context)
  {
    return Double.TYPE;
  }

  /** {@inheritDoc} */
  @Override
  public boolean deepEquals(Object left, Object right, EqualsContext context)
  {
    // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0, the reverse of
    // primitive ==.
    return left == right || (left != null && left.equals(right));
  }

  /**
   * <p>
   * Implements the
   * {@link #deepEquals(Object, Object, EqualsContext)}
   * method with native types.
   * </p>
   */
  public boolean deepEquals(double left, double right, EqualsContext context)
  {
    // Primitive ==: NaN never equals itself, and 0.0 equals -0.0.
    return left == right;
  }

  /** {@inheritDoc} */
  @Override
  public boolean deepEqualsArray(Object leftArray, Object rightArray, EqualsContext context)
  {
    // The identity test also makes two null arrays equal.
    boolean equals = leftArray == rightArray;
    if(!equals)
    {
      double[] left = (double[])leftArray;
      double[] right = (double[])rightArray;

      // A single null or a length mismatch leaves equals false; two empty arrays skip the loop and
      // stay true.
      if(!(left == null || right == null || left.length != right.length))
      {
        equals = true;
        for(int i = 0; i < left.length; i++)
        {
          // Stops at the first differing index.
          equals = left[i] == right[i];

          if(!equals)
          {
            break;
          }
        }
      }
    }

    return equals;
  }

  /**
   * <p>
   * Implementation of the
   * {@link #validate(Object, ValidateContext, NMVersion)}
   * method with the native type.
   * </p>
   */
  public TypeValidationError validate(double value, ValidateContext context, NMVersion version)
  {
    // One error object carries both violations: it is created by the first failing check and
    // reused by the second.
    DoubleTypeValidationError error = null;
  
    if(this.min != null)
    {
      boolean valid = this.minExclusive ? value > this.min.doubleValue() : value >= this.min.doubleValue();
  
      if(!valid)
      {
        error = new DoubleTypeValidationError();
        error.setMinViolation(this.min);
        error.setValue(value);
      }
    }
  
    if(this.max != null)
    {
      boolean valid = this.maxInclusive ? value <= this.max.doubleValue() : value < this.max.doubleValue();
  
      if(!valid)
      {
        if(error == null)
        {
          error = new DoubleTypeValidationError();
        }
        error.setMaxViolation(this.max);
        error.setValue(value);
      }
    }

    return error;
  }
  
  /** {@inheritDoc} */
  @Override
  public TypeValidationError validate(Object value, ValidateContext context, NMVersion version)
  {
    // Null gives no error; any non-Double value throws ClassCastException at the cast.
    return value == null ? null : validate(((Double)value).doubleValue(), context, version);
  }
  
  /** {@inheritDoc} */
  @Override
  public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, 
                                           ValidateContext context, NMVersion version) 
  {
    ArrayTypeValidationError error = null;

    // A null array is never an error, and size and items are not checked.
    if(arrayObject == null) return error;

    double[] array = (double[])arrayObject;

    // The size check may return null; the cast assumes any non-null result is an
    // ArrayTypeValidationError.
    error = (ArrayTypeValidationError)arrayTypeEngine.validateSize(array.length);

    List<IndexedItemValidationError> itemErrorList = null;
    for(int i = 0; i < array.length; i++)
    {
      // Each element is checked against this engine's bounds; with min 0 exclusive, [1.0, 0.0]
      // records an error at index 1 only.
      TypeValidationError itemTypeError = validate(array[i], context, version);
      if(itemTypeError != null)
      {
        IndexedItemValidationError itemError = new IndexedItemValidationError();
        itemError.setItemIndex(i);
        itemError.setItemValidationError(itemTypeError);

        if(itemErrorList == null)
        {
          itemErrorList = new ArrayList<IndexedItemValidationError>();
        }
        itemErrorList.add(itemError);
      }
    }

    // Item errors stay in ascending index order and are attached to the size error, or to a new
    // error if size passed.
    if(itemErrorList != null)
    {
      IndexedItemValidationError[] itemErrors = new IndexedItemValidationError[itemErrorList.size()];
      itemErrorList.toArray(itemErrors);
      
      if(error == null)
      {
        error = new ArrayTypeValidationError();
      }

      error.setItemValidationErrors(itemErrors);
    }

    if(arrayTypeEngine.preventsDuplicateItems())
    {
      // No duplicate check is required for nulls since they cannot be part of
      // arrays of native types.
      if(containsDuplicates(array, new EqualsContext(context.getModelType())))
      {
        if(error == null)
        {
          error = new ArrayTypeValidationError();
          error.setDuplicateItemsViolation(true);
        }
      }
    }

    return error;
  }

  /** {@inheritDoc} */
  @Override
  public double[] deepCopyArray(Object srcObject, CopyContext context)
  {
    // A null source gives a null copy.
    double[] copy = null;

    if(srcObject != null)
    {
      double[] src = (double[])srcObject;
      // A new array is allocated, so later writes to the copy do not reach the source.
      copy = new double[src.length];
      
      for(int i = 0; i < src.length; i++)
      {
        copy[i] = src[i];
      }
    }
    return copy;
  }

  /** {@inheritDoc} */
  @Override
  public Object deepCopy(Object src, CopyContext context)
  {
    // Native types are immutable, return source
    return src;
  }

  /**
   * <p>
   * Implementation of the {@link #deepCopy(Object, CopyContext)} method with
   * the native type.
   * </p>
   */
  public double deepCopy(double src, CopyContext context)
  {
    // Native types are immutable, return source
    return src;
  }

  /** {@inheritDoc} */
  @Override
  public DoubleTypeDelta delta(Object left, Object right, DeltaContext context)
  {
    DoubleTypeDelta delta = null;

    // Reference inequality alone does not mean a change; two distinct Double objects with the same
    // value fall to the equals test and give no delta.
    if(left != right)
    {
      if(left == null)
      {
        // Left null, right set: the null delta records true to false, and the right value is kept
        // beside it.
        delta = new DoubleTypeDelta();
        delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
        delta.setLeft((Double)left);
        delta.setRight((Double)right);
      }
      else if(right == null)
      {
        delta = new DoubleTypeDelta();
        delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
        delta.setLeft((Double)left);
        delta.setRight((Double)right);
      }
      else if(!left.equals(right))
      {
        // Both non-null and unequal by Double.equals: 1.0 vs 2.0 gives left 1.0, right 2.0; NaN vs
        // NaN gives no delta.
        delta = new DoubleTypeDelta();
        delta.setLeft((Double)left);
        delta.setRight((Double)right);
      }
    }

    return delta;
  }

  /** {@inheritDoc} */
  @Override
  public ArrayTypeDelta deltaArray(Object leftObject, Object rightObject, DeltaContext context)
  {
    ArrayTypeDelta delta = null;

    if(leftObject != rightObject)
    {
      if(leftObject == null)
      {
        delta = new ArrayTypeDelta();
        delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
      }
      else if(rightObject == null)
      {
        delta = new ArrayTypeDelta();
        delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
      }
      else
      {
        double[] left = (double[])leftObject;
        double[] right = (double[])rightObject;

        // On a length change only the size delta is reported; lengths 3 and 4 give a size delta of
        // 3 to 4 and no item deltas.
        if(left.length != right.length)
        {
          delta = new ArrayTypeDelta();
          delta.setSizeDelta(IntTypeEngine.instance.delta(left.length, right.length, context));
        }
        else
        {
          List<IndexedItemDelta> itemDeltas = null;
          for(int i = 0; i < left.length; i++)
          {
            // The doubles are boxed and compared by Double.equals, so equal elements return null
            // and are skipped.
            DoubleTypeDelta typeDelta = delta(left[i], right[i], context);

            if(typeDelta == null) continue;

            if(itemDeltas == null)
            {
              itemDeltas = new ArrayList<IndexedItemDelta>();
            }
            
            IndexedItemDelta itemDelta = new IndexedItemDelta();
            itemDelta.setItemIndex(i);
            itemDelta.setItemDelta(typeDelta);
            itemDeltas.add(itemDelta);
          }

          // An ArrayTypeDelta is created only if at least one element differs; otherwise the
          // method returns null.
          if(itemDeltas != null)
          {
            delta = new ArrayTypeDelta();
            delta.setItemDeltas(itemDeltas.toArray(new IndexedItemDelta[itemDeltas.size()]));
          }
        }
      }
    }

    return delta;
  }

  /**
   * Verifies whether the specified array contains duplicate items
   * 
   * @param array
   *        Array to check.
   * @param context
   *        Equals context.
   * @return {@code true} if the specified array contains duplicate items,
   *         {@code false} otherwise.
   */
  private boolean containsDuplicates(double[] array, EqualsContext context)
  {
    boolean duplicates = false;
    
    // Compares every pair i < j with ==, stopping at the first match: [1.0, 2.0, 1.0] matches at i
    // 0, j 2. Since == is used, NaN never counts as a duplicate, while 0.0 and -0.0 do.
    for(int i = 0; i < array.length; i++)
    {
      double o1 = array[i];
      for(int j = i + 1; j < array.length; j++)
      {
        double o2 = array[j];
        if(o1 == o2)
        {
          duplicates = true;
          break;
        }
      }

      if(duplicates)
      {
        break;
      }
    }
    return duplicates;
  }

}
