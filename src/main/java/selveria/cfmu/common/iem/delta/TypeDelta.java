/*
 * Base for the delta model classes, holding the attribute they all share: a BooleanTypeDelta for a
 * change in nullness. Equality, validation, copying and delta computation each pass the attribute
 * work to the static Engine.instance, whose attribute engine is built in initialise, so these
 * calls need that engine to be initialised first. Subclasses call validateClass,
 * deepCopyAttributes and deltaAttributes on this class before handling their own attributes, and
 * typeId(Class) lets each subclass choose the name that discriminator maps to a constant.
 */
package selveria.cfmu.common.iem.delta;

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

/**
 * Abstract super-class for all "Delta" model classes.
 */
public abstract class TypeDelta implements ModelClass {
  private static final long serialVersionUID = 1L;
  public static final String TYPE_ID = "common_delta_TypeDelta";
  
  // The discriminator
  public static enum Discriminator {
    common_delta_DynamicTypeDelta,
    common_delta_SequenceTypeDelta,
    common_delta_PrimitiveTypeDelta,
    common_delta_CollectionTypeDelta,
    common_delta_EMElementTypeDelta
  }
  /**
   * Asks the value for its type name as seen from TypeDelta and returns the constant of that name;
   * Enum.valueOf throws IllegalArgumentException when no constant matches, and a null value raises
   * NullPointerException.
   */
  public static Discriminator discriminator(TypeDelta value)
  {
    return Discriminator.valueOf(value.typeId(TypeDelta.class)); 
  }
  
  // Type IDs
  public String typeId() { return "common_delta_TypeDelta"; }
  public Object deltaId() { return this; }
  /**
   * Ignores the invoker at this level; subclasses override it to give their own name for chosen
   * invokers.
   */
  public String typeId(Class<?> invokerClass) 
  { 
    return typeId(); }
  
  
  //--------------
  // State related
  //--------------
  private BooleanTypeDelta _nullDelta;
  
  public void setNullDelta(BooleanTypeDelta nullDelta) { _nullDelta = nullDelta; }
  public BooleanTypeDelta getNullDelta() { return _nullDelta; }
  
  //------------------------------------
  // ModelObject interface implementation
  //------------------------------------
  public int hashCode()
  {
    // Constant zero, so every instance hashes alike and equal objects always share a hash code,
    // whatever deepEquals compares.
    int code = 0;
    return code;
  }
  
  /**
   * Final, so subclasses change equality only through deepEquals; anything that is not a
   * ComplexModelObject, null included, is unequal, and each comparison runs in a fresh IEM
   * context.
   */
  public final boolean equals(Object o)
  {
    if (o instanceof ComplexModelObject) {
      return deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM));
    } else {
      return false;
    }
  }
  
  private static final NMVersion CURRENT_VERSION = 
      NMVersion.getNMVersion(new int[] { 24, 0, 0 });
  
  // Validation
  public final ClassTypeValidationError validate(String role)
  {
    return validate(role, CURRENT_VERSION);
  }
  
  public final ClassTypeValidationError validate(String role, NMVersion version)
  {
    // Builds an IEM context with the default validation context and the given role, then calls the
    // abstract overload that each concrete subclass implements.
    return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
  }
  
  public ClassTypeValidationError validate(ValidateContext context)
  {
    return validate(context, CURRENT_VERSION);
  }
  
  @Override
  public abstract ClassTypeValidationError validate(ValidateContext context, NMVersion version);

  // Deltas
  public final ClassTypeDelta delta(ModelObject other)
  {
    // Uses a fresh IEM context and casts the result, so the two-argument delta must return a
    // ClassTypeDelta or null.
    return (ClassTypeDelta) delta(other, new DeltaContext(ExchangeModelType.IEM));
  }
  
  // Deep Equals
  public boolean deepEquals(ComplexModelObject other, EqualsContext context)
  {
    // The same reference is equal at once; otherwise only another TypeDelta is compared, by its
    // null delta alone.
    boolean equals = (this == other);
    if (!equals && other instanceof TypeDelta) {
      final TypeDelta that = (TypeDelta)other;
      equals = Engine.instance._nullDelta.deepEquals(_nullDelta, that._nullDelta, context);
    }
    return equals;
  }
  
  /**
   * Validate the object for this class.
   */
  @SuppressWarnings("unchecked")
  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
  {
    ClassTypeValidationError error = null;
    
    // Check version
    if (!isSupportedBy(version)) {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion( version.format(3) );
    }
    
    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
    String[] emElementErrorsStr = null;
    Map<String,List<ValidationError>> validationErrorsStr = null;
    // The two null arguments leave the element and free-form error slots empty; typeId() is
    // passed, so a subclass instance reports under its own type name.
    return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }
  
  /**
   * Validate the object's attributes.
   */
  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
  {
    // Starts null, and each AttributeEngine.add return value replaces the list.
    List<AttributeValidationError> errors = null;
    errors = AttributeEngine.add(errors, Engine.instance._nullDelta.validate(_nullDelta, context, version));
    return errors;
  }
  
  protected void deepCopyAttributes(TypeDelta copy, CopyContext context)
  {
    copy._nullDelta = Engine.instance._nullDelta.deepCopy(_nullDelta, context);
  }

  protected List<AttributeDelta> deltaAttributes(TypeDelta that, DeltaContext context)
  {
    List<AttributeDelta> deltas = null;
    
    // Looked up under this class's TYPE_ID, so each subclass consults its own policy separately
    // for its own attributes.
    @SuppressWarnings("unchecked")
    final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)
        context.getPolicy(TypeDelta.TYPE_ID);
    // Without a policy the null delta is always compared; a policy that omits nullDelta skips it,
    // and one that lists it supplies the algorithm.
    if (classPolicy == null) {
    
      // Default policy
      deltas = AttributeEngine.add(deltas, Engine.instance._nullDelta.delta(_nullDelta, that._nullDelta, context));
    
    } else if (classPolicy.containsAttribute(Attributes.nullDelta)) {
      final TypeDeltaAlgorithm algorithm =
          classPolicy.getTypeDeltaAlgorithm(Attributes.nullDelta);
      deltas = AttributeEngine.add(deltas, Engine.instance._nullDelta.delta(_nullDelta, that._nullDelta, algorithm, context));
    }
    return deltas;
  }
  
  /**
   * Attribute engine for classes of this type.
   */
  public static class Engine extends ClassEngine
  {
    /**
     * Flagged abstract and not final; its attribute engine field stays null until initialise runs.
     */
    public static final Engine instance = new Engine(TypeDelta.class, true, false);
    
    public AttributeEngine<Attributes> _nullDelta;

    protected Engine(Class<?> clazz, boolean isAbstract, boolean isFinal)
    {
      super(clazz, isAbstract, isFinal);
    }
    
    protected void initialise()
    {
      super.initialise();
      {
        final HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
        // The null delta is typed by the BooleanTypeDelta class engine; the empty maps give no
        // per-context engines or optionality overrides.
        final TypeEngine defaultEngine = new ClassTypeEngine(BooleanTypeDelta.Engine.instance);
        final Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
        final Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
        _nullDelta = new AttributeEngine<Attributes>(
            Attributes.nullDelta,
            false, 
            defaultEngine, 
            contextualEngines, 
            contextualOptionality, 
            affectingContexts);
      }
    }
    
    public TypeDelta create()
    {
      // Generic creation is refused, so instances come only from the engines of concrete
      // subclasses.
      throw new EngineException("Cannot instantiate abstract class \\'selveria.cfmu.common.iem.delta.TypeDelta\\'");
    }
  }
  
  // Attributes
  public enum Attributes implements Versioned
  {
    nullDelta;

    @Override
    public boolean isSupportedBy(NMVersion version) 
    { return true; }
  }
  
    /**
     * Accepts every version, which keeps validateClass from flagging this class as unsupported.
     */
    public boolean isSupportedBy(NMVersion version) 
    { return true; }
}
