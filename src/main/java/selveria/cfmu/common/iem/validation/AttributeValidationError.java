/*
 * Holds one validation finding about a single attribute: its name, a nested type error, a presence
 * violation and an unsupported-version string. It plugs into the model engine for equality,
 * validation, copying and delta computation. Each per-attribute operation is delegated to one of
 * the four AttributeEngine fields of the singleton Engine, which builds them in initialise from a
 * string, class or enum type engine. Validation and delta mark the object or pair as visited in
 * their context before recursing, so a repeat visit within the same context returns the recorded
 * result instead of redoing the work. Convenience overloads supply an IEM context and
 * CURRENT_VERSION.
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

import java.util.HashSet;
import java.util.List;

public final class AttributeValidationError implements ModelClass
{
  private static final long serialVersionUID = 1L;
  public static final java.lang.String TYPE_ID = "common_validation_AttributeValidationError";
  
  private String _attributeName;
  
  private TypeValidationError _typeValidationError;
  
  private AttributePresence _presenceViolation;
  
  private String _unsupportedVersion;
  
  public String typeId()
  {
    return TYPE_ID;
  }
  
  /**
   * Uses the object itself as its delta identity, so delta contexts tell instances apart by
   * reference rather than by field values.
   */
  public Object deltaId()
  {
    return this;
  }
  
  /**
   * The invoking class is ignored; every caller gets the same fixed TYPE_ID.
   */
  public String typeId(java.lang.Class<?> invokerClass)
  {
    return typeId();
  }
  
  public void setAttributeName(java.lang.String attributeName)
  {
    _attributeName = attributeName;
  }
  
  public java.lang.String getAttributeName()
  {
    return _attributeName;
  }
  
  public void setTypeValidationError(TypeValidationError typeValidationError)
  {
    _typeValidationError = typeValidationError;
  }
  
  public TypeValidationError getTypeValidationError()
  {
    return _typeValidationError;
  }
  
  public void setPresenceViolation(AttributePresence presenceViolation)
  {
    _presenceViolation = presenceViolation;
  }
  
  public AttributePresence getPresenceViolation()
  {
    return _presenceViolation;
  }
  
  public void setUnsupportedVersion(java.lang.String unsupportedVersion)
  {
    _unsupportedVersion = unsupportedVersion;
  }
  
  public java.lang.String getUnsupportedVersion()
  {
    return _unsupportedVersion;
  }
  
  /**
   * Returns 0 for every instance, so the hash stays consistent with the field-by-field equals
   * below even after setters change the fields.
   */
  public int hashCode()
  {
    int code=0;
    return code;
  }
  
  public final boolean equals(Object o)
  {
    // Anything that is not a ComplexModelObject is unequal at once; otherwise comparison goes
    // through deepEquals with a fresh IEM context.
    if (o instanceof ComplexModelObject)
		{
			return deepEquals((ComplexModelObject)o,new EqualsContext(ExchangeModelType.IEM));
		}
		else
		{
			return false;
		}
  }
  /**
   * The current version of the NM messages supported by this model object.
   */
  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[] {24, 0, 0});

  /**
   * Validates against CURRENT_VERSION using a default validation context built for the given role.
   */
  public final ClassTypeValidationError validate(java.lang.String role)
  {
    return validate(role,CURRENT_VERSION);
  }
  
  public final ClassTypeValidationError validate(java.lang.String role, NMVersion version)
  {
    return validate(new ValidateContext(ExchangeModelType.IEM,ValidationContext.DEFAULT,role),version);
  }
  
  /**
   * Called with a caller-supplied context, for example when this object is validated as part of a
   * larger graph.
   */
  public ClassTypeValidationError validate(ValidateContext context)
  {
    return validate(context,CURRENT_VERSION);
  }
  
  public final ClassTypeDelta delta(ModelObject o)
  {
    return delta(o,new DeltaContext(ExchangeModelType.IEM));
  }
  
  public AttributeValidationError copy()
  {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }
  
  /**
   * Reference identity short-circuits to true. Otherwise the other object must be of this class,
   * and the four attributes are compared in declaration order, each by its own engine, stopping at
   * the first mismatch.
   */
  public boolean deepEquals(ComplexModelObject o, EqualsContext context)
  {
    boolean equals = this == o;
    if (!equals && o instanceof AttributeValidationError)
    {
      AttributeValidationError that = (AttributeValidationError)o;
      equals =
           Engine.instance._attributeName.deepEquals(_attributeName,that._attributeName,context) && Engine.instance._typeValidationError.deepEquals(_typeValidationError,that._typeValidationError,context) && Engine.instance._presenceViolation.deepEquals(_presenceViolation,that._presenceViolation,context) && Engine.instance._unsupportedVersion.deepEquals(_unsupportedVersion,that._unsupportedVersion,context)
      ;
    }
    return equals;
  }
  
  public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
  {
    ClassTypeValidationError error = null;
    // A repeat visit in the same context returns the stored result instead of validating again.
    // Because the object is marked visited before validateClass runs, a cycle leading back here
    // ends at the second visit rather than recursing forever.
    if (context.wasVisited(this))
    {
      error = (ClassTypeValidationError)context.getVisitedDetails(this);
    }
    else
    {
      context.setVisited(this);
      error = validateClass(context,version);
      // The result is stored only after validation completes, so a re-entrant visit during
      // validateClass reads back whatever was stored before this point.
      context.setVisitedDetails(this,error);
    }
    return error;
  }
  
  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
  {
    ClassTypeValidationError error = null;
    // isSupportedBy returns true for every version, so this branch leaves error null. The
    // class-level error would otherwise carry the version formatted with three components.
    if (!isSupportedBy(version))
    {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion(version.format(3));
    }
    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context,version);
    // No element or named validation errors are produced at class level. ClassTypeEngine.add
    // therefore merges only the possible version error with the per-attribute errors.
    String [] emElementErrorsStr = null;
    java.util.Map<String, List<ValidationError>> validationErrorsStr = null;
    return ClassTypeEngine.add(typeId(),error,attributeValidationErrorList,emElementErrorsStr,validationErrorsStr);
  }
  
  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
  {
    // The list starts as null and is threaded through AttributeEngine.add once per attribute, so
    // each attribute engine's result is merged in declaration order.
    List<AttributeValidationError> errors = null;
    errors = AttributeEngine.add(errors,Engine.instance._attributeName.validate(_attributeName,context,version));
    errors = AttributeEngine.add(errors,Engine.instance._typeValidationError.validate(_typeValidationError,context,version));
    errors = AttributeEngine.add(errors,Engine.instance._presenceViolation.validate(_presenceViolation,context,version));
    errors = AttributeEngine.add(errors,Engine.instance._unsupportedVersion.validate(_unsupportedVersion,context,version));
    return errors;
  }
  
  public AttributeValidationError deepCopy(CopyContext context)
  {
    // Creates a blank instance and fills it attribute by attribute. The shared CopyContext is
    // passed to each engine so nested objects are copied under the same context.
    AttributeValidationError copy = new AttributeValidationError();
    deepCopyAttributes(copy,context);
    return copy;
  }
  
  protected void deepCopyAttributes(AttributeValidationError copy, CopyContext context)
  {
    // Each field is copied by its own engine, so the nested TypeValidationError is deep-copied
    // through its class engine rather than shared by reference.
    copy._attributeName = Engine.instance._attributeName.deepCopy(_attributeName,context);
    copy._typeValidationError = Engine.instance._typeValidationError.deepCopy(_typeValidationError,context);
    copy._presenceViolation = Engine.instance._presenceViolation.deepCopy(_presenceViolation,context);
    copy._unsupportedVersion = Engine.instance._unsupportedVersion.deepCopy(_unsupportedVersion,context);
  }
  
  public ClassTypeDelta delta(ModelObject o, DeltaContext context)
  {
    ClassTypeDelta delta = null;
    // The pair of this object and the other is the memo key, so the same two objects compared
    // again in one context reuse the earlier delta.
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this,o);
    if (context.wasVisited(identityPair))
    {
      delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
    }
    else
    {
      context.setVisited(identityPair);
      // A null other side yields a null-delta with left false and right true, meaning only the
      // right-hand side is null.
      if (o == null)
      {
        delta = new ClassTypeDelta();
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(false);
        nullDelta.setRight(true);
        delta.setNullDelta(nullDelta);
      }
      else
      {
        // Different type ids yield a delta holding just the two ids, and attributes are not
        // compared. For example, comparing with an object whose typeId differs from TYPE_ID
        // records that id as the right value.
        if (!(typeId().equals(o.typeId())))
        {
          delta = new ClassTypeDelta();
          StringTypeDelta typeIdDelta = new StringTypeDelta();
          typeIdDelta.setLeft(typeId());
          typeIdDelta.setRight(o.typeId());
          delta.setTypeIdDelta(typeIdDelta);
        }
        else
        {
          // The cast relies on equal type ids here. A null attribute list means no attribute
          // differed, and delta then stays null.
          List<AttributeDelta> attributeDeltaList = deltaAttributes((AttributeValidationError)o,context);
          if (attributeDeltaList != null)
          {
            delta = new ClassTypeDelta();
            delta.setTypeId(typeId());
            AttributeDelta [] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
            attributeDeltaList.toArray(attributeDeltas);
            delta.setAttributeDeltas(attributeDeltas);
          }
        }
      }
      // Only a non-null delta is stored, so identical pairs record no details in the context.
      if (delta != null)
      {
        context.setVisitedDetails(identityPair,delta);
      }
    }
    return delta;
  }
  
  protected List<AttributeDelta> deltaAttributes(AttributeValidationError that, DeltaContext context)
  {
    List<AttributeDelta> deltas = null;
    // The policy is looked up by TYPE_ID. When none is registered, all four attributes are
    // compared with their engines' default algorithm.
    ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
    if (classPolicy == null)
    {
      deltas = AttributeEngine.add(deltas,
                          Engine.instance._attributeName.delta(_attributeName,that._attributeName,context));
      deltas = AttributeEngine.add(deltas,
                          Engine.instance._typeValidationError.delta(_typeValidationError,that._typeValidationError,context));
      deltas = AttributeEngine.add(deltas,
                          Engine.instance._presenceViolation.delta(_presenceViolation,that._presenceViolation,context));
      deltas = AttributeEngine.add(deltas,
                          Engine.instance._unsupportedVersion.delta(_unsupportedVersion,that._unsupportedVersion,context));
     }
    else
    {
      // With a policy, only the attributes it names are compared, each with the algorithm the
      // policy assigns to it. For example, a policy listing only attributeName ignores differences
      // in the other three fields.
      if (classPolicy.containsAttribute(AttributeValidationError.Attributes.attributeName))
      {
         TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(AttributeValidationError.Attributes.attributeName);
         deltas = AttributeEngine.add(deltas,
                             Engine.instance._attributeName.delta(_attributeName,that._attributeName,algorithm,context));
      }
      if (classPolicy.containsAttribute(AttributeValidationError.Attributes.typeValidationError))
      {
         TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(AttributeValidationError.Attributes.typeValidationError);
         deltas = AttributeEngine.add(deltas,
                             Engine.instance._typeValidationError.delta(_typeValidationError,that._typeValidationError,algorithm,context));
      }
      if (classPolicy.containsAttribute(AttributeValidationError.Attributes.presenceViolation))
      {
         TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(AttributeValidationError.Attributes.presenceViolation);
         deltas = AttributeEngine.add(deltas,
                             Engine.instance._presenceViolation.delta(_presenceViolation,that._presenceViolation,algorithm,context));
      }
      if (classPolicy.containsAttribute(AttributeValidationError.Attributes.unsupportedVersion))
      {
         TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(AttributeValidationError.Attributes.unsupportedVersion);
         deltas = AttributeEngine.add(deltas,
                             Engine.instance._unsupportedVersion.delta(_unsupportedVersion,that._unsupportedVersion,algorithm,context));
      }
     }
    return deltas;
  }
  
  /**
   * One constant per attribute, in the same order used by equality, validation, copying and
   * deltas. The constants are the keys that delta policies use to select attributes.
   */
  public enum  Attributes
  implements Versioned
  {
    attributeName,
    typeValidationError,
    presenceViolation,
    unsupportedVersion;
    
    /**
     * Returns true for every version, so no attribute is ever excluded on version grounds.
     */
    public boolean isSupportedBy(NMVersion version)
    {
      boolean supported = true;
      return supported;
    }
  };
  
  /**
   * Returns true for every version, which keeps validateClass from recording an
   * unsupported-version error.
   */
  public boolean isSupportedBy(NMVersion version)
  {
    boolean supported = true;
    return supported;
  }
  
  /**
   * Shared metadata holding one AttributeEngine per attribute. Every instance method above reaches
   * these engines through the static instance.
   */
  public static final class Engine extends ClassEngine
  {
    /**
     * Constructed as a concrete, final class engine. Its attribute engine fields stay null until
     * initialise runs.
     */
    public static final Engine instance = new Engine(AttributeValidationError.class,false,true);
    
    public AttributeEngine<Attributes> _attributeName;
    
    public AttributeEngine<Attributes> _typeValidationError;
    
    public AttributeEngine<Attributes> _presenceViolation;
    
    public AttributeEngine<Attributes> _unsupportedVersion;
    
    protected Engine(Class<?> type,boolean isAbstract,boolean isFinal)
    {
      super(type,isAbstract,isFinal);
    }
    
    /**
     * Builds the four attribute engines in declaration order, reusing the local variables for
     * each. Each attribute gets its own empty contextual-engine and optionality maps, while all
     * four share a single affecting-contexts set. The boolean passed after each enum constant is
     * false for the two string attributes and true for the nested error and the presence enum.
     */
    protected void initialise()
    {
      super.initialise();
      HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
      // Plain string engine for the IEM model with no constraints configured. A second engine of
      // the same kind is built later for unsupportedVersion.
      TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM,null,null,false,false,null,null);
      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine> contextualEngines = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence> contextualOptionality = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
      _attributeName = new AttributeEngine<Attributes>(Attributes.attributeName,false,defaultEngine,contextualEngines,contextualOptionality,affectingContexts);
      // The nested error is handled by TypeValidationError's own class engine, so its validation,
      // copying and deltas recurse into that class.
      defaultEngine = new ClassTypeEngine(TypeValidationError.Engine.instance);
      contextualEngines = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      contextualOptionality = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
      _typeValidationError = new AttributeEngine<Attributes>(Attributes.typeValidationError,true,defaultEngine,contextualEngines,contextualOptionality,affectingContexts);
      // The presence violation is handled through AttributePresence's enum engine.
      defaultEngine = new EnumTypeEngine(AttributePresence.Engine.instance);
      contextualEngines = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      contextualOptionality = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
      _presenceViolation = new AttributeEngine<Attributes>(Attributes.presenceViolation,true,defaultEngine,contextualEngines,contextualOptionality,affectingContexts);
      defaultEngine = new StringTypeEngine(ExchangeModelType.IEM,null,null,false,false,null,null);
      contextualEngines = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,TypeEngine>();
      contextualOptionality = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,AttributePresence>();
      _unsupportedVersion = new AttributeEngine<Attributes>(Attributes.unsupportedVersion,false,defaultEngine,contextualEngines,contextualOptionality,affectingContexts);
    }
    
    /**
     * Factory used by the engine framework to obtain a blank instance, equivalent to the public
     * no-argument constructor.
     */
    public AttributeValidationError create()
    {
      return new AttributeValidationError();
    }
  }
}
