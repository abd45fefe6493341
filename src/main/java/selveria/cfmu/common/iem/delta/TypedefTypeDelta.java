/*
 * Holds the delta between two typedef definitions: on top of the inherited null delta it keeps a
 * string for the typedef name and a nested TypeDelta for the aliased type. Each operation runs the
 * superclass step first, then handles these two attributes through
 * TypedefTypeDelta.Engine.instance. validate and delta store their results in the context they are
 * given, keyed by the object or by the (this, other) pair, so recursion through the nested
 * typeDelta stops at objects already seen. deltaAttributes follows a per-class policy that can
 * limit which attributes are compared and choose the algorithm for each.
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
import selveria.cfmu.common.em.engine.StringTypeEngine;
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

/**
 * Delta for a typedef type: the typedef name and the delta of the aliased type.
 */
public final class TypedefTypeDelta extends EMElementTypeDelta {
  private static final long serialVersionUID = 1L;
  public static final String TYPE_ID = "common_delta_TypedefTypeDelta";
  
  // Type IDs
  public String typeId() { return TypedefTypeDelta.TYPE_ID; }
  public Object deltaId() { return this; }
  public String typeId(Class<?> invokerClass)
  {
    // Gives this class's name when asked as itself or as its direct superclass; other invokers,
    // such as TypeDelta.discriminator passing TypeDelta.class, get the superclass's answer.
    if (invokerClass == TypedefTypeDelta.class || 
        invokerClass == TypedefTypeDelta.class.getSuperclass()) {
      return TypedefTypeDelta.TYPE_ID;
    } else {
      return super.typeId(invokerClass);
    }
  }
  
  
  //--------------
  // State related
  //--------------
  private String _typedef;
  private TypeDelta _typeDelta;
  
  public void setTypedef(String typedef) { _typedef = typedef; }
  public String getTypedef() { return _typedef; }
  
  public void setTypeDelta(TypeDelta typeDelta) { _typeDelta = typeDelta; }
  public TypeDelta getTypeDelta() { return _typeDelta; }
  
  //------------------------------------
  // ModelObject interface implementation
  //------------------------------------
  public int hashCode()
  {
    // Adds nothing for _typedef or _typeDelta, so objects that differ only there hash alike; this
    // stays consistent with deepEquals.
    int code = super.hashCode();
    return code;
  }
  
  // Copy
  public TypedefTypeDelta copy()
  {
    // Each call copies in a fresh IEM context, so no copy state is shared with other copy
    // operations.
    return deepCopy( new CopyContext(ExchangeModelType.IEM) );
  }
  
  // Deep Equals
  public boolean deepEquals(ComplexModelObject other, EqualsContext context)
  {
    boolean equals = (this == other);
    // Inherited attributes must match first; after that only another TypedefTypeDelta can be
    // equal, and both the typedef name and the nested delta must match through their attribute
    // engines.
    if (!equals && super.deepEquals(other, context)) {
      if (other instanceof TypedefTypeDelta) {
        final TypedefTypeDelta that = (TypedefTypeDelta)other;
        equals = Engine.instance._typedef.deepEquals(_typedef, that._typedef, context) &&
            Engine.instance._typeDelta.deepEquals(_typeDelta, that._typeDelta, context);
      }
    }
    return equals;
  }
  
  // Validation
  public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
  {
    // Return previously cached details (if any)
    ClassTypeValidationError error = null;
    // Marking the object visited before validateClass means a cycle that leads back here through
    // _typeDelta takes this branch instead of recursing; the details are stored only once
    // validateClass returns.
    if (context.wasVisited(this)) {
      error = (ClassTypeValidationError) context.getVisitedDetails(this);
    }    
    else {
      // Cache the object for later
      context.setVisited(this);
      error = validateClass(context, version);
      context.setVisitedDetails(this, error);
    }
    return error;
  }
  
  //-------------------------------------------
  // ModelObject implementation specific methods
  //-------------------------------------------
  
  /**
   * Validate the object for this class.
   */
  @SuppressWarnings("unchecked")
  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
  {
    // Inherited checks run first, and their combined error is passed to ClassTypeEngine.add
    // together with this class's attribute errors.
    ClassTypeValidationError error = super.validateClass(context, version);
    
    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
    String[] emElementErrorsStr = null;
    Map<String,List<ValidationError>> validationErrorsStr = null;
    return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }
  
  /**
   * Validate the object's attributes.
   */
  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
  {
    List<AttributeValidationError> errors = null;
    // Validates in declaration order, typedef then typeDelta, and adds each result to the same
    // list.
    errors = AttributeEngine.add(errors, Engine.instance._typedef.validate(_typedef, context, version));
    errors = AttributeEngine.add(errors, Engine.instance._typeDelta.validate(_typeDelta, context, version));
    return errors;
  }
  
  public TypedefTypeDelta deepCopy(CopyContext context)
  {
    // Creates a bare instance and lets the deepCopyAttributes chain fill it in.
    TypedefTypeDelta copy = new TypedefTypeDelta();
    deepCopyAttributes(copy, context);
    return copy;
  }
  
  protected void deepCopyAttributes(TypedefTypeDelta copy, CopyContext context)
  {
    // Superclass attributes are copied before this class's two, the same order that validation and
    // deltaAttributes use.
    super.deepCopyAttributes(copy, context);
    copy._typedef = Engine.instance._typedef.deepCopy(_typedef, context);
    copy._typeDelta = Engine.instance._typeDelta.deepCopy(_typeDelta, context);
  }

  // Deltas
  public ClassTypeDelta delta(ModelObject other, DeltaContext context)
  {
    ClassTypeDelta delta = null;
    // The cache key holds both this and other, so reaching the same pair again through nested
    // deltas returns the stored result.
    final IdentityPair<ModelObject> identityPair
          = new IdentityPair<ModelObject>(this, other);
    
    // Return previously cached details (if any)
    if (context.wasVisited(identityPair)) {
      delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
    }
    else {
      // Cache the object for later
      context.setVisited(identityPair);
      
      // Calculate delta
      if (other == null) {
        delta = new ClassTypeDelta();
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      }
      else if (!typeId().equals(other.typeId())) {
        delta = new ClassTypeDelta();
        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(other.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      }
      else {
        // If deltaAttributes returns null, no ClassTypeDelta is built and the method returns null.
        List<AttributeDelta> attributeDeltaList =
            deltaAttributes((TypedefTypeDelta)other, context);
        if (attributeDeltaList != null) {
          delta = new ClassTypeDelta();
          delta.setTypeId(typeId());
          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);
        }
      }
      // A null result is not stored as details, although the pair stays marked visited.
      if (delta != null) {
        context.setVisitedDetails(identityPair, delta);
      }
    }
    return delta;
  }
  
  protected List<AttributeDelta> deltaAttributes(TypedefTypeDelta that, DeltaContext context)
  {    
    // Starts from the superclass's attribute deltas, which are worked out under the superclass's
    // own policy lookup.
    List<AttributeDelta> deltas = super.deltaAttributes(that, context);
    @SuppressWarnings("unchecked")
    final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)
        context.getPolicy(TypedefTypeDelta.TYPE_ID);
    // Without a policy for this TYPE_ID, both attributes are compared with default algorithms;
    // with one, only the attributes it lists are compared, each with the algorithm it names, so a
    // policy listing neither adds nothing at this level.
    if (classPolicy == null) {
    
      // Default policy
      deltas = AttributeEngine.add(deltas, Engine.instance._typedef.delta(_typedef, that._typedef, context));
      deltas = AttributeEngine.add(deltas, Engine.instance._typeDelta.delta(_typeDelta, that._typeDelta, context));
    
    } else {
      if (classPolicy.containsAttribute(Attributes.typedef)) {
        final TypeDeltaAlgorithm algorithm =
            classPolicy.getTypeDeltaAlgorithm(Attributes.typedef);
        deltas = AttributeEngine.add(deltas, Engine.instance._typedef.delta(_typedef, that._typedef, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.typeDelta)) {
        final TypeDeltaAlgorithm algorithm =
            classPolicy.getTypeDeltaAlgorithm(Attributes.typeDelta);
        deltas = AttributeEngine.add(deltas, Engine.instance._typeDelta.delta(_typeDelta, that._typeDelta, algorithm, context));
      }
    }
    return deltas;
  }
  
  /**
   * Attribute engine for classes of this type.
   */
  public static final class Engine extends EMElementTypeDelta.Engine
  {
    /**
     * Concrete and final, unlike the TypeDelta engine; its two attribute engine fields stay null
     * until initialise runs, after the superclass's initialise.
     */
    public static final TypedefTypeDelta.Engine instance = new TypedefTypeDelta.Engine(TypedefTypeDelta.class, false, true);
    
    public AttributeEngine<Attributes> _typedef;
    public AttributeEngine<Attributes> _typeDelta;

    protected Engine(Class<?> clazz, boolean isAbstract, boolean isFinal)
    {
      super(clazz, isAbstract, isFinal);
    }
    
    protected void initialise()
    {
      super.initialise();
      // Both attributes share the same set of affecting contexts
      final HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
      {
        // The typedef name uses a string engine set up for the IEM model.
        final TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, Boolean.valueOf(false), Boolean.valueOf(false), null, null);
        final Map<ValidationContext,TypeEngine> contextualEngines = new HashMap<ValidationContext,TypeEngine>();
        final Map<ValidationContext,AttributePresence> contextualOptionality = new HashMap<ValidationContext,AttributePresence>();
        _typedef = new AttributeEngine<Attributes>(
            Attributes.typedef,
            false, 
            defaultEngine, 
            contextualEngines, 
            contextualOptionality, 
            affectingContexts);
      }
      {
        // The nested delta is typed by the abstract TypeDelta engine, so its declared type is the
        // base class and not any one delta kind.
        final TypeEngine defaultEngine = new ClassTypeEngine(TypeDelta.Engine.instance);
        final Map<ValidationContext,TypeEngine> contextualEngines = new HashMap<ValidationContext,TypeEngine>();
        final Map<ValidationContext,AttributePresence> contextualOptionality = new HashMap<ValidationContext,AttributePresence>();
        _typeDelta = new AttributeEngine<Attributes>(
            Attributes.typeDelta,
            false, 
            defaultEngine, 
            contextualEngines, 
            contextualOptionality, 
            affectingContexts);
      }
    }
    
    public TypedefTypeDelta create()
    {
      // Unlike the abstract base engine, this engine can create instances.
      return new TypedefTypeDelta();
    }
  }
  
  // Attributes
  public enum Attributes implements Versioned
  {
    /**
     * Besides typedef and typeDelta, which this class's engine and policy checks use, it names
     * nullDelta, typeIdDelta and typeId; each constant reports support for any version.
     */
    nullDelta,
    typeIdDelta,
    typeId,
    typedef,
    typeDelta;

    @Override
    public boolean isSupportedBy(NMVersion version) 
    { return true; }
  }
  
    /**
     * Accepts every version, so the isSupportedBy version check never flags this class.
     */
    public boolean isSupportedBy(NMVersion version) 
    { return true; }
}
