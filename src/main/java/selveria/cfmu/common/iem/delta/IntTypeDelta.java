/*
 * Records a change in an int value as two nullable Integers, left and right, on top of
 * PrimitiveTypeDelta. Equality, validation, copying and attribute deltas each call the parent
 * first for its share of the work, then handle left and right through the attribute engines in
 * Engine.instance. That Engine extends the parent's engine: its initialise runs the parent's setup
 * first, then builds one Integer-wrapper attribute engine for each side. Validation and delta
 * building keep visited records in their context, so each object, or each pair of objects, is
 * processed once per context.
 */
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
import selveria.cfmu.common.em.engine.IntWrapperTypeEngine;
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

public final class IntTypeDelta extends PrimitiveTypeDelta
  {
  private static final long serialVersionUID = 1L;
  public static final String TYPE_ID = "common_delta_IntTypeDelta";
  @Override
  public String typeId()
    { return TYPE_ID; }
  
  @Override
  public Object deltaId()
    { return this; }

  /**
   * Answers TYPE_ID when the invoker is this class or its direct superclass, and defers to the
   * parent for any other class. Example: IntTypeDelta.class or PrimitiveTypeDelta.class gives
   * TYPE_ID, while some unrelated class goes to super.typeId.
   */
  @Override
  public String typeId(Class<?> invokerClass)
    {
    return
      invokerClass == IntTypeDelta.class
      ||
      invokerClass == IntTypeDelta.class.getSuperclass()
      ?
      TYPE_ID
      :
      super.typeId(invokerClass);
    }

  /**
   * Boxed Integers can themselves be null, so unlike IndexedItemDelta's index no separate null
   * flag is kept.
   */
  private Integer _left;
  private Integer _right;

  public void setLeft(Integer value)
    { _left = value; }
  
  public Integer getLeft()
    { return _left; }

  public void setRight(Integer value)
    { _right = value; }
  
  public Integer getRight()
    { return _right; }

  @Override
  public int hashCode()
    {
    // Only the parent's hash is used; left and right are not mixed in, so objects that differ only
    // there share a hash, which stays consistent with equals.
    int code = super.hashCode();
    return code;
    }

  @Override
  public IntTypeDelta copy()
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
    // The steps run in a fixed order: identity first, then the parent's comparison, then the class
    // check, and only then left and right.
    boolean equals = this == o;
    if 
      (
      !equals
      &&
      super.deepEquals(o,context)
      &&
      o instanceof IntTypeDelta
      )
      {
      IntTypeDelta that = (IntTypeDelta)o;
      equals =
        Engine.instance._left.deepEquals
          (
          this._left, that._left, context
          )
        &&
        Engine.instance._right.deepEquals
          (
          this._right, that._right, context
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

    if (context.wasVisited(this))
      {
      error = (ClassTypeValidationError)context.getVisitedDetails(this);
      }
    else
      {
      // The object is marked before validating, so a cycle that reaches it again returns the
      // stored details instead of recursing.
      context.setVisited(this);

      error = validateClass(context,version);

      context.setVisitedDetails(this,error);
      }
    return error;
    }

  @Override
  protected ClassTypeValidationError validateClass
    (
    ValidateContext context,
    NMVersion       version
    )
    {
    // Starts from the parent's error, which ClassTypeEngine.add then merges with this class's
    // attribute errors under this class's type id.
    ClassTypeValidationError error = super.validateClass(context,version);

    List<AttributeValidationError>
      attributeValidationErrorList = validateAttributes(context,version);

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
    // The list starts null and is replaced by each add result, left first and then right.
    errors = AttributeEngine.add(errors, Engine.instance._left.validate(_left,context,version));
    errors = AttributeEngine.add(errors, Engine.instance._right.validate(_right,context,version));
    return errors;
    }

  @Override
  public IntTypeDelta deepCopy
    (
    CopyContext context
    )
    {
    // The copy starts blank, with both sides null, until deepCopyAttributes fills it.
    IntTypeDelta copy = new IntTypeDelta();
    deepCopyAttributes(copy,context);
    return copy;
    }

  protected void deepCopyAttributes
    (
    IntTypeDelta copy,
    CopyContext      context
    )
    {
    // The parent's attributes are copied first, then each side through its own engine with the
    // shared context.
    super.deepCopyAttributes(copy,context);
    copy._left = Engine.instance._left.deepCopy(this._left,context);
    copy._right = Engine.instance._right.deepCopy(this._right,context);
    }

  @Override
  public ClassTypeDelta delta
    (
    ModelObject  o,
    DeltaContext context
    )
    {
    ClassTypeDelta delta = null;
    // Same scheme as IndexedItemDelta: the (this, o) pair is the visited key, and a null or
    // differently typed other side yields only a null delta or a type-id delta.
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this,o);
    if (context.wasVisited(identityPair))
      {
      delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
      }
    else
      {
      context.setVisited(identityPair);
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
        delta = new ClassTypeDelta();
        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(o.typeId());
        delta.setTypeIdDelta(typeIdDelta);
        }
      else
        {
        // Any difference, including one found by the parent's attributes, produces a
        // ClassTypeDelta tagged with this type id; otherwise the result stays null.
        List<AttributeDelta>
          attributeDeltaList = deltaAttributes((IntTypeDelta)o,context);
        if (attributeDeltaList != null)
          {
          delta = new ClassTypeDelta();
          delta.setTypeId(typeId());
          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);
          }
        }
      if (delta != null) context.setVisitedDetails(identityPair,delta);
      }

    return delta;
    }

  protected List<AttributeDelta> deltaAttributes
    (
    IntTypeDelta that,
    DeltaContext     context
    )
    {
    // The list starts from the parent's attribute deltas, so it may already be non-null before
    // left and right are added.
    List<AttributeDelta> deltas = super.deltaAttributes(that,context);
    
    ClassDeltaPolicy
      classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
    if (classPolicy == null)
      {
      deltas = AttributeEngine.add(deltas, Engine.instance._left.delta(_left,that._left,context));
      deltas = AttributeEngine.add(deltas, Engine.instance._right.delta(_right,that._right,context));
      }
    else
      {
      if (classPolicy.containsAttribute(Attributes.left))
        {
        TypeDeltaAlgorithm
          algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.left);
        deltas = AttributeEngine.add(deltas, Engine.instance._left.delta(_left,that._left,algorithm,context));
        }
      if (classPolicy.containsAttribute(Attributes.right))
        {
        TypeDeltaAlgorithm
          algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.right);
        deltas = AttributeEngine.add(deltas, Engine.instance._right.delta(_right,that._right,algorithm,context));
        }
      }
    return deltas;
    }

/**
 * Keys for the left and right attribute engines and the policy lookups; every version supports
 * each of them.
 */
public enum Attributes implements Versioned
  {
  nullDelta,
  left,
  right;
  // Versioned Interface
  @Override
  public boolean isSupportedBy(NMVersion version)
    { return true; }
  }

  @Override
  public boolean isSupportedBy(NMVersion version)
    { return true; }

  // ---------------------------------- Engine Definition

  public static final class Engine extends PrimitiveTypeDelta.Engine
    {
    /**
     * The single engine shared by all instances, built as not abstract and final on top of
     * PrimitiveTypeDelta's engine.
     */
    public static final IntTypeDelta.Engine instance = new IntTypeDelta.Engine
      (
      IntTypeDelta.class,
      false,
      true
      );

    public AttributeEngine<IntTypeDelta.Attributes> _left;
    public AttributeEngine<IntTypeDelta.Attributes> _right;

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
      // The parent's setup runs first, before _left and _right are assigned below.
      super.initialise();

      // One empty set is shared by both attribute engines.
      HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

      // Left
      TypeEngine defaultEngine;
      // The sides are boxed Integers, so an Integer-wrapper engine is used here, unlike the plain
      // int engine behind IndexedItemDelta's index.
      defaultEngine = new IntWrapperTypeEngine
        (
        null,
        null,
        Boolean.valueOf(false),
        Boolean.valueOf(false)
        );
      Map<ValidationContext,TypeEngine> contextualEngines;
      contextualEngines = new HashMap<ValidationContext,TypeEngine>();
      Map<ValidationContext,AttributePresence> contextualOptionality;
      contextualOptionality = new HashMap<ValidationContext,AttributePresence>();
      // No context-specific engines or optionality are registered for either side.
      _left = new AttributeEngine<IntTypeDelta.Attributes>
        (
        IntTypeDelta.Attributes.left,
        false,
        defaultEngine,
        contextualEngines,
        contextualOptionality,
        affectingContexts
        );
        
      // Right
      TypeEngine defaultEngine1;
      defaultEngine1 = new IntWrapperTypeEngine
        (
        null,
        null,
        Boolean.valueOf(false),
        Boolean.valueOf(false)
        );
      Map<ValidationContext,TypeEngine> contextualEngines1;
      contextualEngines1 = new HashMap<ValidationContext,TypeEngine>();
      Map<ValidationContext,AttributePresence> contextualOptionality1;
      contextualOptionality1 = new HashMap<ValidationContext,AttributePresence>();
      _right = new AttributeEngine<IntTypeDelta.Attributes>
        (
        IntTypeDelta.Attributes.right,
        false,
        defaultEngine1,
        contextualEngines1,
        contextualOptionality1,
        affectingContexts
        );
      }

    @Override
    public IntTypeDelta create()
      { return new IntTypeDelta(); }
    }
  }
