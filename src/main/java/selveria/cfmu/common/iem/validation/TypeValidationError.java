/*
 * Abstract base for type validation errors, holding one attribute: a map from string keys to lists
 * of ValidationError. Equality, validation, copying and delta computation for that attribute are
 * all delegated to the shared Engine singleton, whose attribute engine is built in initialise from
 * a map-of-string-to-list-of-class type engine. The validate overloads funnel down to the abstract
 * validate(context, version), and subclasses call validateClass and deepCopyAttributes through
 * super so this attribute is handled before their own. Delta policies are looked up by TYPE_ID and
 * decide whether the map attribute takes part in a comparison.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.ListTypeEngine;
import selveria.cfmu.common.em.engine.MapTypeEngine;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"RedundantIfStatement"})
public abstract class TypeValidationError implements ModelClass
{
  private static final long serialVersionUID = 1L;

  // Returned by typeId() and also used as the key when looking up a ClassDeltaPolicy in
  // deltaAttributes.
  public static final String TYPE_ID = "common_validation_TypeValidationError";

  /** This enum must contain all possible subclasses of the TypeValidationError class.*/
  public static enum Discriminator
  {
    common_validation_CollectionTypeValidationError,

    common_validation_DynamicTypeValidationError,

    common_validation_EMElementTypeValidationError,

    common_validation_PrimitiveTypeValidationError
  }

  /** Returns the discriminator for the given value.*/
  public static Discriminator discriminator(TypeValidationError value)
  {
    // Asks for the identifier as seen from this class, so a subclass that overrides typeId(Class)
    // can report the name of its direct subclass of TypeValidationError; Enum.valueOf throws
    // IllegalArgumentException when the returned name matches no constant.
    return Discriminator.valueOf(value.typeId(TypeValidationError.class));
  }

  /** Returns this object's type identifier.*/
  @Override
  public String typeId()
  {
    return TYPE_ID;
  }
  
  // The object itself serves as its delta identity, so deltas are keyed by instance rather than by
  // attribute values.
  public Object deltaId()
  {
    return this;
  }

  /** Returns this object's type identifier.*/
  public String typeId(Class<?> invokerClass)
  {
    // At this level the invoker class is ignored; subclasses override this to answer differently
    // per invoking class.
    return typeId();
  }

  /**
   * Set the <code>manualValidationErrorsMap</code> attribute.
   * <p>
   * Sets the value of the <code>manualValidationErrorsMap</code> attribute.
   *
   * @param _manualValidationErrorsMap. The <code>Map</code> to use.
   * @see #getManualValidationErrorsMap()
   */
  public void setManualValidationErrorsMap(Map<String, List<ValidationError>> _manualValidationErrorsMap)
  {
    this._manualValidationErrorsMap = _manualValidationErrorsMap;
  }

  /**
   * Returns the value of the <code>manualValidationErrorsMap</code> attribute.
   *
   * @see #setManualValidationErrorsMap(java.util.Map)
   */
  public Map<String, List<ValidationError>> getManualValidationErrorsMap()
  {
    return _manualValidationErrorsMap;
  }

  /**
   * The default implementation for the <code>hashCode()</code> method of the <code>TypeValidationError</code> class.
   * <p>
   * No attributes are involved in the computation of the hash code.
   */
  @Override
  public int hashCode()
  {
    // add your attribute and super class hash codes here
    int code = 0;
    return code;
  }

  /**
   * The default implementation for the <code>equals(java.lang.Object)</code> method.
   * <p>
   * This method ensures
   * that the objects are equal if and only if
   * all their attributes are equal.
   * <p>
   * @see #hashCode()
   * @see #deepEquals(ComplexModelObject, EqualsContext)
   */
  @Override
  public final boolean equals(Object o)
  {
    // Anything that is not a ComplexModelObject, including null, is unequal; otherwise a deep
    // comparison in the IEM exchange model decides.
    if (o instanceof ComplexModelObject)
    {
      return deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM));  
    }
    else
    {
      return false;
    }
  }

  /** @see ComplexModelObject */
  private final static NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

  @Override
  public final ClassTypeValidationError validate(final String role)
  {
    // Expands to validate(role, CURRENT_VERSION), which in turn builds a default IEM context
    // around the role.
    return validate(role, CURRENT_VERSION);
  }

  @Override
  public final ClassTypeValidationError validate(final String role,
                                                 final NMVersion version)
  {
    return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
  }

  @Override
  public ClassTypeValidationError validate(final ValidateContext context)
  {
    return validate(context, CURRENT_VERSION);
  }

  @Override
  public abstract ClassTypeValidationError validate(final ValidateContext context,
                                                    final NMVersion version);

  /** Validates this <code>TypeValidationError</code> object.*/
  protected ClassTypeValidationError validateClass(final ValidateContext context,
                                                   final NMVersion version)
  {
    ClassTypeValidationError error = null;

    // Only an unsupported version creates the error object here; since isSupportedBy returns true
    // at this level, error stays null unless a subclass overrides it.
    if (!isSupportedBy(version))
    {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion(version.format(3));
    }

    // Attribute errors are gathered regardless of the version check, so both kinds can be reported
    // together.
    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

    String[] emElementErrorsStr = null;

    Map<String, List<ValidationError>> validationErrorsStr = null;

    // No element-level or free-form errors are produced at this level, so null is passed for both
    // and ClassTypeEngine.add merges only the version error and attribute errors under this type
    // id.
    return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }

  private List<AttributeValidationError> validateAttributes(final ValidateContext context,
                                                            final NMVersion version)
  {
    List<AttributeValidationError> errors = null;

    // The attribute engine validates the map against the context and version; AttributeEngine.add
    // folds its result into the list, which starts as null.
    errors = AttributeEngine.add(errors, Engine.instance._manualValidationErrorsMap.validate(_manualValidationErrorsMap, context, version));

    return errors;
  }

  @Override
  public final ClassTypeDelta delta(ModelObject two)
  {
    // Uses a fresh IEM delta context; the cast relies on the two-argument delta returning a
    // ClassTypeDelta.
    return (ClassTypeDelta)delta(two, new DeltaContext(ExchangeModelType.IEM));
  }

  @Override
  public boolean deepEquals(final ComplexModelObject two, final EqualsContext context)
  {
    // Identity short-circuits the comparison, which also returns true when both references are the
    // same object.
    boolean equals = (this == two);

    if (!equals)
    {
      // Objects of another type, or null, leave equals false.
      if (two instanceof TypeValidationError)
      {
        TypeValidationError that = (TypeValidationError)two;

        equals = Engine.instance._manualValidationErrorsMap.deepEquals(_manualValidationErrorsMap, that._manualValidationErrorsMap, context);
      }
    }

    return equals;
  }

  protected void deepCopyAttributes(final TypeValidationError copy,
                                    final CopyContext context)
  {
    // Called by subclass deepCopyAttributes via super so the map is copied through the engine
    // before subclass fields.
    copy._manualValidationErrorsMap = Engine.instance._manualValidationErrorsMap.deepCopy(_manualValidationErrorsMap, context);
  }

  /** Compares this <code>TypeValidationError</code> object with another one and returns the complex object describing the difference between them.
   * 
   * @param that: a <code>TypeValidationError</code> object to compare to.
   * @param context: the delta context being used for this comparison.
   * @return: a list of attribute delta objects containing the set of object differences, or null if no differences were found.
   */
  protected List<AttributeDelta> deltaAttributes(TypeValidationError that, DeltaContext context)
  {
    List<AttributeDelta> deltas = null;

    ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
    // With no policy registered for TYPE_ID the attribute is always compared with the engine's
    // default algorithm.
    if (classPolicy == null)
    {
      deltas = AttributeEngine.add(deltas, Engine.instance._manualValidationErrorsMap.delta(_manualValidationErrorsMap, that._manualValidationErrorsMap, context));
    }
    else if (classPolicy.containsAttribute(Attributes.manualValidationErrorsMap))
    {
      TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.manualValidationErrorsMap);
      deltas = AttributeEngine.add(deltas, Engine.instance._manualValidationErrorsMap.delta(_manualValidationErrorsMap, that._manualValidationErrorsMap, algorithm, context));
    }

    return deltas;
  }

// Versioned

  public static enum Attributes implements Versioned
  {
    /**
     * Key naming the single attribute, used by delta policies to select and configure its
     * comparison.
     */
    manualValidationErrorsMap;

    /**
     * The attribute is accepted in every version.
     */
    @Override
    public boolean isSupportedBy(final NMVersion version)
    { return true; }
  }

  @Override
  public boolean isSupportedBy(final NMVersion version)
  { return true; }

// TypeValidationError attributes declaration

  private Map<String, List<ValidationError>> _manualValidationErrorsMap;

  public static class Engine extends ClassEngine
  {
    /**
     * Singleton created as abstract and non-final; all instance methods of the model class reach
     * their attribute engine through it.
     */
    public final static Engine instance = new Engine(TypeValidationError.class, true, false);

    /**
     * Assigned in initialise; the model methods above dereference it directly.
     */
    public AttributeEngine<Attributes> _manualValidationErrorsMap;

    protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
    {
      super(type, isAbstract, isFinal);
    }

    protected void initialise()
    {
      // The superclass setup runs before this attribute's engine is built.
      super.initialise();

      // Shared with the attribute engine below and left empty, so no validation context is
      // registered as affecting this attribute.
      HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

      // Describes the attribute type: a map whose keys use a string engine and whose values are
      // lists of ValidationError objects handled by that class's engine.
      TypeEngine defaultEngine = new MapTypeEngine(null, null, false, false, false, false,
                                  new StringTypeEngine(ExchangeModelType.IEM, null,
                                               null,
                                               false, false,
                                               null,
                                               null),
                                  
                                  new ListTypeEngine(null,
                                             null,
                                             false, false, false, false,    
                                             new ClassTypeEngine(ValidationError.Engine.instance)));

      // Both maps stay empty, so every validation context falls back to the default engine and
      // optionality.
      Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

      _manualValidationErrorsMap = new AttributeEngine(Attributes.manualValidationErrorsMap,
                                                       true,
                                                       defaultEngine,
                                                       contextualEngines, contextualOptionality, affectingContexts);
    }

    public TypeValidationError create()
    {
      // The class is abstract, so the factory refuses to create instances; concrete subclass
      // engines provide create.
      throw new EngineException("Cannot instantiate abstract class \\'selveria.cfmu.common.iem.validation.TypeValidationError\\'");
    }

  }

}
