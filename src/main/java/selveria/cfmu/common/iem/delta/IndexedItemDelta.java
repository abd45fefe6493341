/*
 * Records a change to one item at an index: an int index whose unset state lives in a separate
 * flag, a nested TypeDelta for the item, and an IntTypeDelta for the index. Equality, validation,
 * copying and delta building all work attribute by attribute through the three attribute engines
 * held by the shared Engine.instance. Those engine fields are null until the Engine's initialise
 * assigns them. Validation and delta building mark objects, or object pairs, as visited in their
 * context, so shared or cyclic graphs are handled once. Overloads that take no context build an
 * IEM context, and validation then uses CURRENT_VERSION.
 */
package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.IntTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationContext;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class IndexedItemDelta implements ModelClass
  {
  private static final long serialVersionUID = 1L;
  public static final String TYPE_ID = "common_delta_IndexedItemDelta";
  @Override
  public String typeId()
    { return TYPE_ID; }
  
  /**
   * The class has no key field, so the instance itself serves as its delta identifier.
   */
  @Override
  public Object deltaId()
    { return this; }

  /**
   * Ignores invokerClass and returns TYPE_ID for every caller, whereas IntTypeDelta defers to its
   * parent for classes other than its own.
   */
  public String typeId(Class<?> invokerClass)
    {
    return typeId();
    }

  /**
   * The int can't be null, so its unset state is held in _itemIndexNull; that flag starts true, so
   * a new object reads as unset.
   */
  private int _itemIndex;
  private boolean _itemIndexNull = true;
  private TypeDelta _itemDelta;
  private IntTypeDelta _itemIndexDelta;
  
  public void setItemIndex(int value)
    {
    _itemIndex = value;
    _itemIndexNull = false;
    }
  
  public int getItemIndex()
    {
    // Throws rather than returning the stored int, so an unset index can't be mistaken for index
    // 0.
    if (_itemIndexNull) throw new UndefinedPrimitiveFieldException("itemIndex");
    return _itemIndex;
    }
  
  public void setItemIndexNull()
    {
    // Only the flag changes; the old int stays in _itemIndex, but the delta and equality code go
    // by the flag and treat the index as absent.
    _itemIndexNull = true;
    }
  
  public boolean isItemIndexNull()
    {
    return _itemIndexNull;
    }

  public void setItemDelta(TypeDelta value)
    { _itemDelta = value; }
  
  public TypeDelta getItemDelta()
    { return _itemDelta; }

  public void setItemIndexDelta(IntTypeDelta value)
    { _itemIndexDelta = value; }
  
  public IntTypeDelta getItemIndexDelta()
    { return _itemIndexDelta; }

  @Override
  public int hashCode()
    {
    // Returns 0 for every instance; equal objects therefore always share a hash code, which keeps
    // it consistent with the content-based equals.
    int code = 0;
    return code;
    }

  @Override
  public final boolean equals(Object o)
    {
    // Objects that aren't ComplexModelObjects are never equal; otherwise each call compares deeply
    // under a fresh IEM EqualsContext.
    if (o instanceof ComplexModelObject)
      {
      return deepEquals
        (
        (ComplexModelObject)o,
        new EqualsContext(ExchangeModelType.IEM)
        );
      }
    else
      {
      return false;
      }
    }

  /**
   * The default version that the validate overloads without a version argument check against.
   */
  private static final NMVersion CURRENT_VERSION = 
    NMVersion.getNMVersion(new int[] { 24,0,0 } );

  @Override
  public final ClassTypeValidationError validate
    (
    String role
    )
    {
    return validate(role,CURRENT_VERSION);
    }

  @Override
  public final ClassTypeValidationError validate
    (
    String role,
    NMVersion version
    )
    {
    return validate(new ValidateContext
      (
      ExchangeModelType.IEM,
      ValidationContext.DEFAULT,
      role
      ),version);
    }

  @Override
  public ClassTypeValidationError validate(ValidateContext context)
    {
    return validate(context,CURRENT_VERSION);
    }
    
  @Override
  public final ClassTypeDelta delta(ModelObject o)
    {
    return delta(o,new DeltaContext(ExchangeModelType.IEM));
    }

  @Override
  public IndexedItemDelta copy()
    {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

  @Override
  public boolean deepEquals
    (
    ComplexModelObject o,
    EqualsContext       context
    )
    {
    // The identity case returns true at once; since the class is final, instanceof accepts only
    // another IndexedItemDelta.
    boolean equals = this == o;
    if (!equals && o instanceof IndexedItemDelta)
      {
      IndexedItemDelta that = (IndexedItemDelta)o;
      // Each attribute engine compares its attribute, and && stops at the first mismatch; the
      // index engine gets both the value and its null flag, so two unset indexes match whatever
      // ints they hold.
      equals =
        Engine.instance._itemIndex.deepEquals
          (
          this._itemIndex,
          this._itemIndexNull,
          that._itemIndex,
          that._itemIndexNull,
          context
          )
        &&
        Engine.instance._itemDelta.deepEquals
          (
          this._itemDelta, that._itemDelta, context
          )
        &&
        Engine.instance._itemIndexDelta.deepEquals
          (
          this._itemIndexDelta, that._itemIndexDelta, context
          );
      }
    return equals;
    }

  @Override
  public ClassTypeValidationError validate
    (
    ValidateContext context,
    NMVersion       version
    )
    {
    ClassTypeValidationError error = null;

    // A second visit returns the stored result instead of validating again.
    if (context.wasVisited(this))
      {
      error = (ClassTypeValidationError)context.getVisitedDetails(this);
      }
    else
      {
      // The object is marked before validateClass recurses into the nested deltas, so a cycle that
      // leads back here doesn't validate it again.
      context.setVisited(this);

      error = validateClass(context,version);

      context.setVisitedDetails(this,error);
      }
    return error;
    }

  protected ClassTypeValidationError validateClass
    (
    ValidateContext context,
    NMVersion       version
    )
    {
    ClassTypeValidationError error = null;

    // isSupportedBy returns true for every version, so this branch is not taken in this class; the
    // attribute errors below are gathered either way.
    if (!isSupportedBy(version))
      {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion(version.format(3));
      }

    List<AttributeValidationError>
      attributeValidationErrorList = validateAttributes(context,version);

    // This class adds no element-level or grouped errors, so both are passed to
    // ClassTypeEngine.add as null.
    String[] emElementErrorsStr = null;
    Map<String,List<ValidationError>> validationErrorsStr = null;

    return ClassTypeEngine.add
      (
      typeId(),
      error,
      attributeValidationErrorList,
      emElementErrorsStr,
      validationErrorsStr
      );
    }

  private List<AttributeValidationError> validateAttributes
    (
    ValidateContext context,
    NMVersion       version
    )
    {
    List<AttributeValidationError> errors = null;
    // The list starts null and is threaded through each add call, whose result replaces it; the
    // index engine receives the null flag along with the value.
    errors = AttributeEngine.add(errors, Engine.instance._itemIndex.validate(_itemIndex,_itemIndexNull,context,version));
    errors = AttributeEngine.add(errors, Engine.instance._itemDelta.validate(_itemDelta,context,version));
    errors = AttributeEngine.add(errors, Engine.instance._itemIndexDelta.validate(_itemIndexDelta,context,version));
    return errors;
    }

  @Override
  public IndexedItemDelta deepCopy
    (
    CopyContext context
    )
    {
    IndexedItemDelta copy = new IndexedItemDelta();
    // The copy starts as a blank instance, with its index unset, until this call fills every
    // field.
    deepCopyAttributes(copy,context);
    return copy;
    }

  protected void deepCopyAttributes
    (
    IndexedItemDelta copy,
    CopyContext      context
    )
    {
    // The index and its flag are copied as plain values; the nested deltas go through their
    // engines with the same context.
    copy._itemIndex = this._itemIndex;
    copy._itemIndexNull = this._itemIndexNull;
    copy._itemDelta = Engine.instance._itemDelta.deepCopy(this._itemDelta,context);
    copy._itemIndexDelta = Engine.instance._itemIndexDelta.deepCopy(this._itemIndexDelta,context);
    }

  @Override
  public ClassTypeDelta delta
    (
    ModelObject  o,
    DeltaContext context
    )
    {
    ClassTypeDelta delta = null;
    // The pair (this, o) is the visited key, so comparing the same two objects again returns the
    // delta stored before.
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this,o);
    if (context.wasVisited(identityPair))
      {
      delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
      }
    else
      {
      context.setVisited(identityPair);
      // A null other side gives only a null delta: left FALSE, right TRUE, meaning this side is
      // present and the other is null.
      if (o == null)
        {
        delta = new ClassTypeDelta();
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
        }
      else if (!typeId().equals(o.typeId()))
        {
        // When the type ids differ, only the type-id change is recorded and no attributes are
        // compared.
        delta = new ClassTypeDelta();
        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(o.typeId());
        delta.setTypeIdDelta(typeIdDelta);
        }
      else
        {
        // A null list leaves delta null, which is the result for no difference.
        List<AttributeDelta>
          attributeDeltaList = deltaAttributes((IndexedItemDelta)o,context);
        if (attributeDeltaList != null)
          {
          delta = new ClassTypeDelta();
          delta.setTypeId(typeId());
          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);
          }
        }
      // Only non-null deltas are stored as details of the visited pair.
      if (delta != null) context.setVisitedDetails(identityPair,delta);
      }

    return delta;
    }

  protected List<AttributeDelta> deltaAttributes
    (
    IndexedItemDelta that,
    DeltaContext     context
    )
    {
    List<AttributeDelta> deltas = null;
    
    // The policy is looked up by TYPE_ID. Without one, all three attributes are compared with the
    // engines' default algorithm. With one, only the attributes it lists are compared, each with
    // the algorithm it gives.
    ClassDeltaPolicy
      classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
    if (classPolicy == null)
      {
      // An unset index is passed as null. Example: this side holds index 3 and the other side is
      // unset, so the engine compares 3 with null.
      deltas = AttributeEngine.add(deltas, Engine.instance._itemIndex.delta(_itemIndexNull ? null : Integer.valueOf(_itemIndex),that._itemIndexNull ? null : Integer.valueOf(that._itemIndex),context));
      deltas = AttributeEngine.add(deltas, Engine.instance._itemDelta.delta(_itemDelta,that._itemDelta,context));
      deltas = AttributeEngine.add(deltas, Engine.instance._itemIndexDelta.delta(_itemIndexDelta,that._itemIndexDelta,context));
      }
    else
      {
      if (classPolicy.containsAttribute(Attributes.itemIndex))
        {
        TypeDeltaAlgorithm
          algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.itemIndex);
        deltas = AttributeEngine.add(deltas, Engine.instance._itemIndex.delta(_itemIndexNull ? null : Integer.valueOf(_itemIndex),that._itemIndexNull ? null : Integer.valueOf(that._itemIndex),algorithm,context));
        }
      if (classPolicy.containsAttribute(Attributes.itemDelta))
        {
        TypeDeltaAlgorithm
          algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.itemDelta);
        deltas = AttributeEngine.add(deltas, Engine.instance._itemDelta.delta(_itemDelta,that._itemDelta,algorithm,context));
        }
      if (classPolicy.containsAttribute(Attributes.itemIndexDelta))
        {
        TypeDeltaAlgorithm
          algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.itemIndexDelta);
        deltas = AttributeEngine.add(deltas, Engine.instance._itemIndexDelta.delta(_itemIndexDelta,that._itemIndexDelta,algorithm,context));
        }
      }
    return deltas;
    }

/**
 * Keys that name the three attributes in the attribute engines and in ClassDeltaPolicy lookups;
 * every version supports each of them.
 */
public enum Attributes implements Versioned
  {
  itemIndex,
  itemDelta,
  itemIndexDelta;
  // Versioned Interface
  @Override
  public boolean isSupportedBy(NMVersion version)
    { return true; }
  }

  @Override
  public boolean isSupportedBy(NMVersion version)
    { return true; }

  // ---------------------------------- Engine Definition

  public static final class Engine extends ClassEngine
    {
    /**
     * The single engine shared by all instances, built as not abstract and final.
     */
    public static final Engine instance = new Engine
      (
      IndexedItemDelta.class,
      false,
      true
      );

    public AttributeEngine<Attributes> _itemIndex;
    public AttributeEngine<Attributes> _itemDelta;
    public AttributeEngine<Attributes> _itemIndexDelta;

    protected Engine
      (
      Class<?> type,
      boolean  isAbstract,
      boolean  isFinal
      )
      {
      super(type,isAbstract,isFinal);
      }

    @Override
    protected void initialise()
      {
      super.initialise();

      // One empty set is shared by all three attribute engines.
      HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

      // Index
      TypeEngine defaultEngine;
      defaultEngine = new IntTypeEngine
        (
        null,
        null,
        Boolean.valueOf(false),
        Boolean.valueOf(false)
        );
      Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines;
      contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality;
      contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
      // No context-specific engines or optionality are registered, so only the default engine
      // given here is configured.
      _itemIndex = new AttributeEngine<Attributes>
        (
        Attributes.itemIndex,
        false,
        defaultEngine,
        contextualEngines,
        contextualOptionality,
        affectingContexts
        );
        
      // Delta
      TypeEngine defaultEngine1;
      // The item attribute is handled through TypeDelta's own engine, wrapped as a class type.
      defaultEngine1 = new ClassTypeEngine
        (
        TypeDelta.Engine.instance
        );
      Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines1;
      contextualEngines1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality1;
      contextualOptionality1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
      _itemDelta = new AttributeEngine<Attributes>
        (
        Attributes.itemDelta,
        false,
        defaultEngine1,
        contextualEngines1,
        contextualOptionality1,
        affectingContexts
        );
        
      // Index Delta
      TypeEngine defaultEngine2;
      // The index-change attribute is handled through IntTypeDelta's engine, so that engine is
      // referenced while this one initialises.
      defaultEngine2 = new ClassTypeEngine
        (
        IntTypeDelta.Engine.instance
        );
      Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines2;
      contextualEngines2 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality2;
      contextualOptionality2 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
      _itemIndexDelta = new AttributeEngine<Attributes>
        (
        Attributes.itemIndexDelta,
        false,
        defaultEngine2,
        contextualEngines2,
        contextualOptionality2,
        affectingContexts
        );
      }

    @Override
    public IndexedItemDelta create()
      { return new IndexedItemDelta(); }
    }
  }
