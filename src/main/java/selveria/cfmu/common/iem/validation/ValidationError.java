/*
 * Holds one validation finding: its kind, the offending value, the constraint text and an array of
 * relative locations. It also implements the model-object contract for that finding, which covers
 * deep equality, deep copy, validation and delta computation. Each of these operations walks the
 * four attributes in the same fixed order (type, value, constraint, relativeLocations) and passes
 * each field to its own AttributeEngine, held by the shared Engine.instance singleton. Validation
 * and delta both record their results in the context they are given, so an object reached twice in
 * one run is processed once. The nested Attributes enum names the fields so that a per-class delta
 * policy can select them.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ArrayTypeEngine;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EnumTypeEngine;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Class ValidationError
 */

public class ValidationError implements ModelClass
{

  //
  // Static Fields
  //

  private static final long serialVersionUID = 1;

  /**
   * Returned by typeId(), compared against the other object's typeId() to detect a type mismatch
   * in delta, and used as the key for looking up a ClassDeltaPolicy in deltaAttributes.
   */
  public static final String TYPE_ID = "common_validation_ValidationError";

  /**
   * Kind of finding; its AttributeEngine is built with false as the second argument, while the
   * other three attribute engines get true.
   */
  private ValidationErrorType _type;
  public void setType(ValidationErrorType _type)
  {
    this._type = _type;
  }

  public ValidationErrorType getType()
  {
    return(_type);
  }

  private String _value;
  public void setValue(String _value)
  {
    this._value = _value;
  }

  public String getValue()
  {
    return(_value);
  }

  private String _constraint;
  public void setConstraint(String _constraint)
  {
    this._constraint = _constraint;
  }

  public String getConstraint()
  {
    return(_constraint);
  }

  /**
   * The array is stored and returned by reference, so a caller that changes it afterwards changes
   * this object too.
   */
  private String[] _relativeLocations;
  public void setRelativeLocations(String[] _relativeLocations)
  {
    this._relativeLocations = _relativeLocations;
  }

  public String[] getRelativeLocations()
  {
    return(_relativeLocations);
  }

  //
  // Operations
  //

  // --- less common/generally inherited ops

  public String typeId()
  {
    return (TYPE_ID);
  }

  /**
   * For delta matching, the object's identity is the object itself.
   */
  public Object deltaId()
  {
    return this;
  }

  /**
   * The invoker class is ignored; the result is always TYPE_ID.
   */
  public String typeId(Class<?> invokerClass)
  {
    return (typeId());
  }

  @Override
  public int hashCode()
  {
    int code = 0;

    return code;
  }

  /**
   * Equality is deep and structural, delegated to deepEquals with a fresh IEM EqualsContext. Null
   * and anything that is not a ComplexModelObject compare unequal, because instanceof is false for
   * them.
   */
  public final boolean equals(Object o)
  {
    if (o instanceof ComplexModelObject)
    {
      return (deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM)));
    }
    else
    {
      return (false);
    }
  }

  /**
   * Model version 24.0.0, used by the validate overloads that take no version argument.
   */
  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[] {24,0,0});

  public final ClassTypeValidationError validate(String role)
  {
    return validate(role, CURRENT_VERSION);
  }

  /**
   * Builds a new IEM ValidateContext with the DEFAULT validation context and the given role, so
   * visited-state from earlier validations is not carried over.
   */
  public final ClassTypeValidationError validate(String role, NMVersion version)
  {
    return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
  }

  public ClassTypeValidationError validate(ValidateContext context)
  {
    return validate(context, CURRENT_VERSION);
  }

  public final ClassTypeDelta delta(ModelObject o)
  {
    return (delta(o, new DeltaContext(ExchangeModelType.IEM)));
  }

  public ValidationError copy()
  {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }

  /**
   * Attribute names that a ClassDeltaPolicy uses to choose which fields to compare; every constant
   * reports support for any version.
   */
  public static enum Attributes implements Versioned
  {
    type,value,constraint,relativeLocations;

    public boolean isSupportedBy(NMVersion version)
    {
      return true;
    }
  }

  public boolean isSupportedBy(NMVersion version)
  {
    return true;
  }

  /**
   * Reference-equal objects are equal without inspecting fields. Otherwise the argument must pass
   * instanceof ValidationError, so a subclass instance qualifies, and all four attributes must
   * match, checked in order with && stopping at the first mismatch.
   */
  public boolean deepEquals(ComplexModelObject o, EqualsContext context)
  {
    boolean equals = (this == o);

    // determine if the two objects are of compatible types
    if (!equals && o instanceof ValidationError)
    {
      ValidationError that = (ValidationError)o;
      equals = (Engine.instance._type.deepEquals(_type,that._type, context) && Engine.instance._value.deepEquals(_value,that._value, context) && Engine.instance._constraint.deepEquals(_constraint,that._constraint, context) && Engine.instance._relativeLocations.deepEquals(_relativeLocations,that._relativeLocations, context));
    }

    return (equals);
  }

  /**
   * Results are memoised per context. The object is marked visited before validateClass runs, so
   * if validation comes back to this object it takes the cached branch instead of recursing again.
   * The result, even null, is then stored so later calls with the same context return it directly.
   */
  public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
  {
    ClassTypeValidationError error = null;

    if (context.wasVisited(this))
    {
      error = (ClassTypeValidationError)context.getVisitedDetails(this);
    }
    else
    {
      context.setVisited(this);

      error = validateClass(context, version);

      context.setVisitedDetails(this, error);
    }

    return error;
  }

  /**
   * An unsupported-version error is created only when isSupportedBy fails, and as shown it returns
   * true. Attribute errors are then merged with that starting error through ClassTypeEngine.add,
   * together with two extra error collections that are null here.
   */
  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
  {
    ClassTypeValidationError error = null;

    // this class has been marked as unsupported by this version
    if (!isSupportedBy(version))
    {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion(version.format(3));
    }

    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

    String[] emElementErrorsStr = null;
    Map<String,List<ValidationError>> validationErrorsStr = null;

    error = ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);

    return error;
  }

  /**
   * The list starts as null and each attribute engine's result is folded in through
   * AttributeEngine.add, in field order.
   */
  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
  {
    List<AttributeValidationError> errors = null;
    errors = AttributeEngine.add(errors, Engine.instance._type.validate(_type, context, version));
    errors = AttributeEngine.add(errors, Engine.instance._value.validate(_value, context, version));
    errors = AttributeEngine.add(errors, Engine.instance._constraint.validate(_constraint, context, version));
    errors = AttributeEngine.add(errors, Engine.instance._relativeLocations.validate(_relativeLocations, context, version));
    return errors;
  }

  /**
   * Creates an empty instance and fills it through deepCopyAttributes, which is protected so a
   * subclass can copy its own fields as well.
   */
  public ValidationError deepCopy(CopyContext context)
  {
    ValidationError copy = new ValidationError();
    deepCopyAttributes(copy, context);
    return copy;
  }

  protected void deepCopyAttributes(ValidationError copy, CopyContext context)
  {
    copy._type = Engine.instance._type.deepCopy(_type, context);
    copy._value = Engine.instance._value.deepCopy(_value, context);
    copy._constraint = Engine.instance._constraint.deepCopy(_constraint, context);
    copy._relativeLocations = Engine.instance._relativeLocations.deepCopy(_relativeLocations, context);
  }

  /**
   * Returns null when no difference is found, otherwise one of three deltas. If o is null, the
   * result is a null-delta with left false and right true, meaning this side is present and the
   * other absent. If the typeIds differ, the result is a type-id delta holding both ids. Otherwise
   * per-attribute deltas are used, wrapped only when deltaAttributes returns a list. The pair is
   * marked visited first, so comparing the same pair again during recursion reads the cache.
   */
  public ClassTypeDelta delta(ModelObject o, DeltaContext context)
  {
    ClassTypeDelta delta = null;

    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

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
      else
      {
        if (!typeId().equals(o.typeId()))
        {
          delta = new ClassTypeDelta();

          StringTypeDelta typeIdDelta = new StringTypeDelta();
          typeIdDelta.setLeft(typeId());
          typeIdDelta.setRight(o.typeId());
          delta.setTypeIdDelta(typeIdDelta);
        }
        else
        {
          // Matching typeIds are taken to mean that o can be cast to ValidationError.
          List<AttributeDelta> attributeDeltaList = deltaAttributes((ValidationError)o, context);

          if (attributeDeltaList != null)
          {
            delta = new ClassTypeDelta();
            delta.setTypeId(typeId());

            // The list is copied into an exactly sized array because the class delta stores its
            // attribute deltas as an array.
            AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
            attributeDeltaList.toArray(attributeDeltas);
            delta.setAttributeDeltas(attributeDeltas);
          }
        }
      }

      // Only a non-null delta is recorded against the pair; an equal pair leaves no details
      // stored.
      if (delta != null)
      {
        context.setVisitedDetails(identityPair, delta);
      }
    }

    return (delta);
  }

  /**
   * With no ClassDeltaPolicy registered under TYPE_ID, all four attributes are compared with their
   * default algorithms. With a policy, only the attributes it contains are compared, each with the
   * algorithm the policy assigns to it. For example, a policy listing only value yields at most
   * one attribute delta, and differences in type, constraint or relativeLocations are ignored.
   */
  protected List<AttributeDelta> deltaAttributes(ValidationError that, DeltaContext context)
  {
    List<AttributeDelta> deltas = null;

    ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);

    if (classPolicy == null)
    {
      deltas = AttributeEngine.add(deltas, Engine.instance._type.delta(_type, that._type, context));
      deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(_value, that._value, context));
      deltas = AttributeEngine.add(deltas, Engine.instance._constraint.delta(_constraint, that._constraint, context));
      deltas = AttributeEngine.add(deltas, Engine.instance._relativeLocations.delta(_relativeLocations, that._relativeLocations, context));
    }
    else
    {
      if (classPolicy.containsAttribute(Attributes.type))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.type);
        deltas = AttributeEngine.add(deltas, Engine.instance._type.delta(_type, that._type, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.value))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.value);
        deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(_value, that._value, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.constraint))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.constraint);
        deltas = AttributeEngine.add(deltas, Engine.instance._constraint.delta(_constraint, that._constraint, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.relativeLocations))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.relativeLocations);
        deltas = AttributeEngine.add(deltas, Engine.instance._relativeLocations.delta(_relativeLocations, that._relativeLocations, algorithm, context));
      }
    }

    return deltas;
  }

  /**
   * Singleton holding one AttributeEngine per field; every ValidationError instance reaches the
   * same engines through Engine.instance.
   */
  public static class Engine extends ClassEngine
  {
    /**
     * Registered for ValidationError as neither abstract nor final.
     */
    public static final Engine instance = new Engine(ValidationError.class, false, false);

    public AttributeEngine<Attributes> _type;
    public AttributeEngine<Attributes> _value;
    public AttributeEngine<Attributes> _constraint;
    public AttributeEngine<Attributes> _relativeLocations;

    protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
    {
      super(type, isAbstract, isFinal);
    }

    /**
     * The attribute fields stay null until this runs. type gets an enum engine over
     * ValidationErrorType, value and constraint each get a string engine, and relativeLocations
     * gets an array engine whose elements use a string engine. Each attribute gets its own empty
     * maps for contextual engines and optionality, while all four share one empty
     * affectingContexts set.
     */
    @Override
    protected void initialise()
    {
      // Superclass setup runs before the attribute engines are built.
      super.initialise();

      HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

      TypeEngine defaultEngine = new EnumTypeEngine(ValidationErrorType.Engine.instance);

      Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();

      _type = new AttributeEngine<Attributes>(Attributes.type, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

      TypeEngine defaultValueEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, Boolean.FALSE, Boolean.FALSE, null, null);

      Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> valueContextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> valueContextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();

      _value = new AttributeEngine<Attributes>(Attributes.value, true, defaultValueEngine, valueContextualEngines, valueContextualOptionality, affectingContexts);

      TypeEngine defaultConstraintEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, Boolean.FALSE, Boolean.FALSE, null, null);

      Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> constraintContextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> constraintContextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();

      _constraint = new AttributeEngine<Attributes>(Attributes.constraint, true, defaultConstraintEngine, constraintContextualEngines, constraintContextualOptionality, affectingContexts);

      TypeEngine defaultRelativeLocationsEngine = new ArrayTypeEngine(null, null, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, new StringTypeEngine(ExchangeModelType.IEM, null, null, Boolean.FALSE, Boolean.FALSE, null, null));

      Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> relativeLocationsContextualEngines  = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> relativeLocationsContextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();

      _relativeLocations = new AttributeEngine<Attributes>(Attributes.relativeLocations, true, defaultRelativeLocationsEngine, relativeLocationsContextualEngines, relativeLocationsContextualOptionality, affectingContexts);
    }

    /**
     * Factory producing an empty instance whose attributes are all null.
     */
    public ValidationError create()
    {
      return new ValidationError();
    }
  }
}
