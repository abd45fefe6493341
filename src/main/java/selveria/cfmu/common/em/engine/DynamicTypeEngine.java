package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelEnum;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.DynamicTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@code DynamicTypeEngine}
 * 
 */
public final class DynamicTypeEngine extends ObjectTypeEngine
{

  /**
   * The list of primitive types handled by the dynamic type engine
   */
  public enum DynamicType
  {
    /**
     * Each constant's name() is used as a type identifier in type-change deltas, so renaming a
     * constant changes the delta content.
     */
    ArrayType,
    BooleanType,
    ByteType,
    CharType,
    ClassType,
    DoubleType,
    EnumType,
    FreeType,
    FloatType,
    IntType,
    ListType,
    LongType,
    MapType,
    SetType,
    ShortType,
    StringType,
    I18NStringType,
    UnionType
  }
  
  /**
   * The type engine instance
   */
  public static DynamicTypeEngine instance = new DynamicTypeEngine();
  
  /**
   * One class maps to one DynamicType; a later put for the same class replaces the earlier one.
   */
  private static HashMap<Class<?>, DynamicType> _dynamicBuiltInTypeMap = 
    new HashMap<Class<?>, DynamicType>();

  // Standard type engines
  private static ListTypeEngine listTypeEngine;
  private static MapTypeEngine mapTypeEngine;
  private static SetTypeEngine setTypeEngine;
  
  // Initializes the class type to primitive type engines map
  static
  {
    _dynamicBuiltInTypeMap.put(Boolean.class, DynamicType.BooleanType);
    _dynamicBuiltInTypeMap.put(Byte.class, DynamicType.ByteType);
    _dynamicBuiltInTypeMap.put(Character.class, DynamicType.CharType);
    _dynamicBuiltInTypeMap.put(Double.class, DynamicType.DoubleType);
    _dynamicBuiltInTypeMap.put(Float.class, DynamicType.FloatType);
    _dynamicBuiltInTypeMap.put(Integer.class, DynamicType.IntType);
    _dynamicBuiltInTypeMap.put(Long.class, DynamicType.LongType);
    _dynamicBuiltInTypeMap.put(Short.class, DynamicType.ShortType);
    _dynamicBuiltInTypeMap.put(String.class, DynamicType.StringType);
    // This replaces the StringType entry, so String resolves to I18NStringType.
    _dynamicBuiltInTypeMap.put(String.class, DynamicType.I18NStringType);
    _dynamicBuiltInTypeMap.put(List.class, DynamicType.ListType);
    _dynamicBuiltInTypeMap.put(Map.class, DynamicType.MapType);
    _dynamicBuiltInTypeMap.put(Set.class, DynamicType.SetType);

    // Creates the standard type engines
    listTypeEngine = new ListTypeEngine(instance);
    // The static initializer runs after the instance field above, so instance is already set when
    // it is passed to the container engines; moving that field below this block would pass null.
    mapTypeEngine = new MapTypeEngine(instance, instance);
    setTypeEngine = new SetTypeEngine(instance);
  }
  
  /**
   * Maps the specified class to the corresponding dynamic type. The map is 
   * pre-populated with mappings for the classes of the built in types. In case 
   * a class is not in the map, the mapper checks whether it is assignable to
   * one of the container types or is an array.
   * 
   * @param cls
   *        Class to map.
   * @return The dynamic type, which corresponds to the mapped class.
   */
  private static DynamicType getDynamicBuiltInType(Class<?> cls, EngineContext<?, ?> context)
  {
    // Exact class lookup only; subclasses and implementations fall through to the checks below.
    DynamicType dynamicType = _dynamicBuiltInTypeMap.get(cls);
    
    if(dynamicType == null)
    {
      Engine engine = Engine.getInstance(context);
      // List is tested before Map and Set, so a class implementing more than one is classified by
      // the first match.
      if(engine.isClassAssignableFrom(List.class, cls))
      {
        dynamicType = DynamicType.ListType;
      }
      else if(engine.isClassAssignableFrom(Map.class, cls))
      {
        dynamicType = DynamicType.MapType;
      }
      else if(engine.isClassAssignableFrom(Set.class, cls))
      {
        dynamicType = DynamicType.SetType;
      }
      else if(cls.isArray())
      {
        dynamicType = DynamicType.ArrayType;
      }
      else
      {
        // Free type by default
        dynamicType = DynamicType.FreeType;
      }
    }

    return dynamicType;
  }
  
  /**
   * Creates an instance of {@code DynamicTypeEngine}
   */
  public DynamicTypeEngine()
  {
  }
  
  /** {@inheritDoc} */
  @Override
  public Class<?> getHandledType(EngineContext<?, ?> context)
  {
    return Object.class;
  }

  /**
   * Returns the type engine to use for the specified dynamic type
   * 
   * @param cls
   *        Class of object for which the type engine must be returned.
   * @param context
   *        Context which is used to retrieve the corresponding engine
   * @return The type engine to use for the specified dynamic type
   */
  private TypeEngine getTypeEngine(Class<?> cls, EngineContext<?, ?> context)
  {
    TypeEngine typeEngine = null;
    
    Engine engine = Engine.getInstance(context);
    
    // Model objects and enums are checked before the primitive engine lookup, so their classes
    // take precedence.
    if(engine.isClassAssignableFrom(ComplexModelObject.class, cls))
    {
      typeEngine = Engine.getInstance(context).getStructuredTypeEngine(cls);
    }
    else if(engine.isClassAssignableFrom(ModelEnum.class, cls))
    {
      typeEngine = EnumTypeEngine.instance;
    }
    else if(cls.isArray())
    {
      // Retrieves the class of the component type
      Class<?> itemsClass = engine.getArrayClassComponentType(cls);
      // Recursion resolves the engine for nested array component types; a new ArrayTypeEngine is
      // created on each call.
      TypeEngine itemTypeEngine = getTypeEngine(itemsClass, context);
      typeEngine = new ArrayTypeEngine(itemTypeEngine);
    }
    else
    {
      typeEngine = Engine.getInstance(context).getPrimitiveTypeEngine(cls);
      if(typeEngine == null)
      {
        // If the mapping to a primitive type engine did not succeed, the type
        // is handled as follows:
        // - Type engines are provided for the standard container types: List,
        // Map and Set.
        // - A free type engine is provided for all other types.
        if(engine.isClassAssignableFrom(List.class, cls))
        {
          typeEngine = listTypeEngine;
        }
        else if(engine.isClassAssignableFrom(Map.class, cls))
        {
          typeEngine = mapTypeEngine;
        }
        else if(engine.isClassAssignableFrom(Set.class, cls))
        {
          typeEngine = setTypeEngine;
        }
        else
        {
          typeEngine = FreeTypeEngine.getEngine(cls);
        }
      }
    }
    
    if(typeEngine == null)
    {
      // Reached when the structured engine lookup or FreeTypeEngine.getEngine returns null.
      throw new EngineException("Unable to identify a type engine for class '" + cls.getName() + "'");
    }
    
    return typeEngine;
  }

  /** {@inheritDoc} */
  @Override
  public boolean deepEquals(Object left, Object right, EqualsContext context)
  {
    boolean equals = left == right;

    // Values of different runtime classes are never equal, even if numerically the same, such as
    // Integer 1 and Long 1.
    if(!equals && left != null && right != null &&
      left.getClass().equals(right.getClass()))
    {
      equals = deepEquals(left.getClass(), left, right, context);
    }

    return equals;
  }

  /**
   * Implementation of the deepEquals() method, that also performs the cast to
   * the specified dynamic type.
   * 
   * @param cls
   *        Class to cast to.
   * @param left
   *        Left object.
   * @param right
   *        Right object.
   * @param context
   *        Equals context.
   * @return The equality result
   * @see TypeEngine#deepEquals(Object, Object, EqualsContext)
   */
  private boolean deepEquals(Class<?> cls, Object left, Object right, EqualsContext context)
  {
    TypeEngine typeEngine = getTypeEngine(cls, context);
    return typeEngine.deepEquals(Engine.getInstance(context).cast(cls, left), 
                                 Engine.getInstance(context).cast(cls, right), context);
  }

  /** {@inheritDoc} */
  @Override
  public TypeValidationError validate(Object value, ValidateContext context, NMVersion version)
  {
    // Null is valid; otherwise the engine is chosen from the runtime class of the value.
    return value == null ? null : validate(value.getClass(), value, context, version);
  }

  /**
   * Implementation of the {@link #validate(Object, ValidateContext, NMVersion)} method,
   * that also performs the cast to the specified dynamic type.
   * 
   * @param cls
   *        Class to cast to.
   * @param value
   *        Value to validate.
   * @param context
   *        Validate context.
   * @param version
   *        Version to validate against.
   * @return The validation error
   * @see TypeEngine#validate(Object, ValidateContext, NMVersion)
   */
  private TypeValidationError validate(Class<?> cls, Object value, ValidateContext context, NMVersion version)
  {
    TypeEngine typeEngine = getTypeEngine(cls, context);
    return typeEngine.validate(Engine.getInstance(context).cast(cls, value), context, version);
  }
  
  /** {@inheritDoc} */
  @Override
  public Object deepCopy(Object src, CopyContext context)
  {
    return src == null ? null : deepCopy(src.getClass(), src, context);
  }

  /**
   * Implementation of the {@link #deepCopy(Object, CopyContext)} method,
   * that also performs the cast to the specified dynamic type.
   * 
   * @param cls
   *        Class to cast to.
   * @param src
   *        Object to copy.
   * @param context
   *        Copy context.
   * @return The copied object
   * @see TypeEngine#deepCopy(Object, CopyContext)
   */
  private Object deepCopy(Class<?> cls, Object src, CopyContext context)
  {
    TypeEngine typeEngine = getTypeEngine(cls, context);
    return typeEngine.deepCopy(Engine.getInstance(context).cast(cls, src), context);
  }
  
  /** {@inheritDoc} */
  @Override
  public DynamicTypeDelta delta(Object left, Object right, DeltaContext context)
  {
    DynamicTypeDelta delta = null;

    if(left != right)
    {
      if(left == null)
      {
        delta = new DynamicTypeDelta();
        
        BooleanTypeDelta nullDelta = BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context);
        delta.setNullDelta(nullDelta);
      }
      else if(right == null)
      {
        delta = new DynamicTypeDelta();

        BooleanTypeDelta nullDelta = BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context);
        delta.setNullDelta(nullDelta);
      }
      else
      {
        // Both values are not null, but their dynamic type might be different.
        // Retrieves the primitive types of both objects and performs a primitive
        // type comparison should the dynamic types be different
        DynamicType leftType = getDynamicBuiltInType(left.getClass(), context);
        DynamicType rightType = getDynamicBuiltInType(right.getClass(), context);
        
        if(leftType != rightType)
        {
          // Creates a primitive type delta
          delta = new DynamicTypeDelta();
          StringTypeDelta typeIdDelta = StringTypeEngine.instance.delta(leftType.name(), rightType.name(), context);
          ClassTypeDelta typeDelta = new ClassTypeDelta();
          typeDelta.setTypeIdDelta(typeIdDelta);
          delta.setTypeDelta(typeDelta);
        }
        else
        {
          // Primitive types are the same: performs a delta between the
          // dynamic types
          TypeDelta typeDelta = delta(left.getClass(), left, right, context);
          if(typeDelta != null)
          {
            delta = new DynamicTypeDelta();
            delta.setTypeDelta(typeDelta);
          }
        }
      }
    }

    return delta;
 }

  /**
   * Implementation of the {@link #delta(Object, Object, DeltaContext)} method,
   * that also performs the cast to the specified dynamic type.
   * 
   * @param cls
   *        Class to cast to.
   * @param left
   *        Left object.
   * @param right
   *        Right object.
   * @param context
   *        Delta context.
   * @return The delta
   * @see TypeEngine#delta(Object, Object, DeltaContext)
   */
  private TypeDelta delta(Class<?> cls, Object left, Object right, DeltaContext context)
  {
    TypeEngine typeEngine = getTypeEngine(cls, context);
    return typeEngine.delta(Engine.getInstance(context).cast(cls, left), 
                            Engine.getInstance(context).cast(cls, right), context);
  }

}
