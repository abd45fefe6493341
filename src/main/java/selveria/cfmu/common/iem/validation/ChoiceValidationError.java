/*
 * Stores a four-field record (a discriminant string, a nested TypeValidationError, a
 * presence-violation flag with its own unset marker, and an unsupported-version string) and
 * supports deep equality, deep copy, validation and delta computation over it. Each of those
 * operations hands per-attribute work to the AttributeEngine fields of the shared Engine.instance,
 * passing along a context object that records which objects were already visited. The short
 * overloads build a fresh IEM context, or use CURRENT_VERSION, and forward to the context-taking
 * methods. The boolean field keeps a separate null flag so that "unset" stays distinct from false
 * through copy, equals, validate and delta.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.BooleanTypeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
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
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class ChoiceValidationError
    implements ModelClass
{  
  //region serialVersionUID
  private static final long serialVersionUID = 1L;
  //endregion

  //region TYPE_ID
  /** The type identifier for this type. */
  public static final String TYPE_ID = "common_validation_ChoiceValidationError";
  //endregion

  //region typeId()

  /// {@inheritDoc}
  public String typeId()
  {
    return TYPE_ID;
  }

  //endregion

  //region deltaId()

  /// {@inheritDoc}
  public Object deltaId()
  {
    return this;
  }

  //endregion

  //region typeId(Class)

  /// {@inheritDoc}
  public String typeId(Class<?> invokerClass)
  {
    return typeId();
  }

  //endregion

  //region discriminant
  private String _discriminant;

  /** Get the discriminant.
   * @return the discriminant */
    public String getDiscriminant()
    {
        return _discriminant;
    }

    //endregion

    //region typeValidationError
  private TypeValidationError _typeValidationError;

  /** Get the typeValidationError.
   * @return the typeValidationError */
    public TypeValidationError getTypeValidationError()
    {
        return _typeValidationError;
    }

    //endregion

    //region presenceViolation
  private boolean _presenceViolation;

  /** Get the presenceViolation.
   * @return the presenceViolation */
    public boolean getPresenceViolation()
    {
        if (_presenceViolationNull)
        {
          throw new UndefinedPrimitiveFieldException("presenceViolation");
        }
        return _presenceViolation;
    }

    //endregion

    //region unsupportedVersion
  private String _unsupportedVersion;

  /** Get the unsupportedVersion.
   * @return the unsupportedVersion */
    public String getUnsupportedVersion()
    {
        return _unsupportedVersion;
    }

    //endregion

    //region hashCode()

  @Override
  public int hashCode()
  {
    // Every instance hashes to zero whatever its fields hold, so objects that deepEquals reports
    // as equal hash alike.
    int code = 0;
    return code;
  }

  //endregion

    //region equals(Object)

  @Override
  public final boolean equals(Object o)
  {
    // Only ComplexModelObject arguments can be equal. Each call builds a fresh IEM EqualsContext,
    // so no visit state carries over between calls.
    if(o instanceof ComplexModelObject)
    {
      return deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM));
    }
    return false;
  }

  //endregion

    //region validate(String)

  /** Version used when validation is requested without an explicit version. */
  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

  /// {@inheritDoc}
  public final ClassTypeValidationError validate(String role)
  {
    return validate(role, CURRENT_VERSION);
  }

  //endregion

  //region validate(role,version)

  /// {@inheritDoc}
  public final ClassTypeValidationError validate(String role, NMVersion version)
  {
    // The fully qualified ValidationContext here is the iem.validation one; the imported
    // ValidationContext comes from the engine package and is a different type.
    return validate(new ValidateContext(ExchangeModelType.IEM, selveria.cfmu.common.iem.validation.ValidationContext.DEFAULT, role), version);
  }

  //endregion

  //region validate(context)

  /// {@inheritDoc}
  public ClassTypeValidationError validate(ValidateContext context)
  {
    return validate(context, CURRENT_VERSION);
  }

  //endregion

  //region delta(ModelObject)

  /// {@inheritDoc}
  public final ClassTypeDelta delta(ModelObject o)
  {
    // A fresh DeltaContext per call means the visited-pair cache starts empty, and no
    // ClassDeltaPolicy is set unless the context supplies one by default.
    return delta(o, new DeltaContext(ExchangeModelType.IEM));
  }

  //endregion

  //region copy()

  /// {@inheritDoc}
  public ChoiceValidationError copy()
  {
    // Deep copy with a fresh IEM CopyContext, so copy state is not shared with other copy calls.
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }

  //endregion

    //region deepEquals(o,context)

  /// {@inheritDoc}
  public boolean deepEquals(ComplexModelObject o, EqualsContext context)
  {
    // Reference identity short-circuits to true; a non-ChoiceValidationError argument stays false.
    boolean equals = (this == o);
    if(!equals && o instanceof ChoiceValidationError)
    {
      ChoiceValidationError that = (ChoiceValidationError)o;
      // Attributes are compared in declaration order, and the && chain stops at the first
      // mismatch. The boolean attribute passes both its value and its null flag, so an unset flag
      // never equals a set false.
      equals = Engine.instance._discriminant.deepEquals(_discriminant, that._discriminant, context);
      equals = equals && Engine.instance._typeValidationError.deepEquals(_typeValidationError, that._typeValidationError, context);
      equals = equals && Engine.instance._presenceViolation.deepEquals(_presenceViolation, _presenceViolationNull, that._presenceViolation, that._presenceViolationNull, context);
      equals = equals && Engine.instance._unsupportedVersion.deepEquals(_unsupportedVersion, that._unsupportedVersion, context);
    }
    return equals;
  }

  //endregion

    //region validate(context,version)

  /// {@inheritDoc}
  public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
  {
    ClassTypeValidationError error = null;
    // Results are memoised per ValidateContext. A second visit to the same object returns the
    // stored error instead of validating again.
    if(context.wasVisited(this))
    {
      error = (ClassTypeValidationError)context.getVisitedDetails(this);
    }
    else
    {
      // The object is marked visited before validateClass runs. If a reference cycle leads back
      // here during attribute validation, that call takes the visited branch and does not recurse
      // a second time.
      context.setVisited(this);
      error = validateClass(context, version);
      context.setVisitedDetails(this, error);
    }
    return error;
  }

  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
  {
    ClassTypeValidationError error = null;
    // isSupportedBy returns true for any version, so this branch does not run here. If it did, the
    // version would be recorded as text through format(3).
    if(!isSupportedBy(version))
    {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion(version.format(3));
    }
    // Attribute errors are gathered whatever the version check found. ClassTypeEngine.add then
    // combines them with the class-level error under TYPE_ID, with no element-level or named error
    // lists.
    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
    String[] emElementErrorsStr = null;
    Map<String,List<ValidationError>> validationErrorsStr = null;
    return ClassTypeEngine.add(TYPE_ID, error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }

  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
  {
    // The list starts as null and AttributeEngine.add builds it up, so the result can stay null
    // when no attribute reports an error.
    List<AttributeValidationError> errors = null;
    errors = AttributeEngine.add(errors, Engine.instance._discriminant.validate(_discriminant, context, version));
    errors = AttributeEngine.add(errors, Engine.instance._typeValidationError.validate(_typeValidationError, context, version));
    // The null flag is passed beside the primitive so the boolean engine can tell an unset value
    // from false.
    errors = AttributeEngine.add(errors, Engine.instance._presenceViolation.validate(_presenceViolation, _presenceViolationNull, context, version));
    errors = AttributeEngine.add(errors, Engine.instance._unsupportedVersion.validate(_unsupportedVersion, context, version));
    return errors;
  }

  //endregion

  //region deepCopy(CopyContext)

  /// {@inheritDoc}
  public ChoiceValidationError deepCopy(CopyContext context)
  {
    // The new instance starts with the defaults, presenceViolation included as unset, and
    // deepCopyAttributes then overwrites every field.
    ChoiceValidationError copy = new ChoiceValidationError();
    deepCopyAttributes(copy, context);
    return copy;
  }

  //endregion

  //region deepCopyAttributes(ChoiceValidationError, CopyContext)

  protected void deepCopyAttributes(ChoiceValidationError copy, CopyContext context)
  {
    // The reference-valued attributes are copied through their engines with the shared
    // CopyContext, which carries copy state across the nested TypeValidationError.
    copy._discriminant = Engine.instance._discriminant.deepCopy(_discriminant, context);
    copy._typeValidationError = Engine.instance._typeValidationError.deepCopy(_typeValidationError, context);
    // The primitive and its null flag are copied together, so an unset source gives an unset copy
    // rather than a defined false.
    copy._presenceViolation = _presenceViolation;
    copy._presenceViolationNull = _presenceViolationNull;
    copy._unsupportedVersion = Engine.instance._unsupportedVersion.deepCopy(_unsupportedVersion, context);
  }

  //endregion

    //region delta(ModelObject,DeltaContext)

  /// {@inheritDoc}
  public ClassTypeDelta delta(ModelObject o, DeltaContext context)
  {
    ClassTypeDelta delta = null;
    // The visit key is the ordered pair (this, o), so comparing the same two objects again within
    // one context reuses the stored delta.
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
    if(context.wasVisited(identityPair))
    {
      delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
    }
    else
    {
      context.setVisited(identityPair);
      // The left side is this object, which is non-null, and the right side is null. For example,
      // delta(null) gives a nullDelta with left FALSE and right TRUE and no attribute deltas.
      if(o == null)
      {
        delta = new ClassTypeDelta();
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      }
      else if(!typeId().equals(o.typeId()))
      {
        delta = new ClassTypeDelta();
        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(o.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      }
      else
      {
        List<AttributeDelta> attributeDeltaList = deltaAttributes((ChoiceValidationError)o, context);
        // With no attribute differences the delta stays null, meaning "no change", and nothing is
        // stored for the pair.
        if(attributeDeltaList != null)
        {
          delta = new ClassTypeDelta();
          delta.setTypeId(typeId());
          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);
        }
      }
      // Only non-null deltas are recorded, so a pair with no differences is marked visited but has
      // no stored details.
      if(delta != null)
      {
        context.setVisitedDetails(identityPair, delta);
      }
    }
    return delta;
  }

  protected List<AttributeDelta> deltaAttributes(ChoiceValidationError that, DeltaContext context)
  {
    List<AttributeDelta> deltas = null;
    // Without a policy for TYPE_ID, all four attributes are compared with their default
    // algorithms. With a policy, only the attributes it lists are compared, each with the
    // algorithm it names.
    ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
    if(classPolicy == null)
    {
      deltas = AttributeEngine.add(deltas, Engine.instance._discriminant.delta(this._discriminant, that._discriminant, context));
      deltas = AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(this._typeValidationError, that._typeValidationError, context));
      // An unset boolean is boxed to null and a set one to Boolean, so going from unset to false
      // counts as a difference.
      deltas = AttributeEngine.add(deltas, Engine.instance._presenceViolation.delta((this._presenceViolationNull ? null : Boolean.valueOf(this._presenceViolation)), (that._presenceViolationNull ? null : Boolean.valueOf(that._presenceViolation)), context));
      deltas = AttributeEngine.add(deltas, Engine.instance._unsupportedVersion.delta(this._unsupportedVersion, that._unsupportedVersion, context));
    }
    else
    {
      if(classPolicy.containsAttribute(Attributes.discriminant))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.discriminant);
        deltas = AttributeEngine.add(deltas, Engine.instance._discriminant.delta(this._discriminant, that._discriminant, algorithm, context));
      }
      if(classPolicy.containsAttribute(Attributes.typeValidationError))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.typeValidationError);
        deltas = AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(this._typeValidationError, that._typeValidationError, algorithm, context));
      }
      if(classPolicy.containsAttribute(Attributes.presenceViolation))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.presenceViolation);
        deltas = AttributeEngine.add(deltas, Engine.instance._presenceViolation.delta((this._presenceViolationNull ? null : Boolean.valueOf(this._presenceViolation)), (that._presenceViolationNull ? null : Boolean.valueOf(that._presenceViolation)), algorithm, context));
      }
      if(classPolicy.containsAttribute(Attributes.unsupportedVersion))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.unsupportedVersion);
        deltas = AttributeEngine.add(deltas, Engine.instance._unsupportedVersion.delta(this._unsupportedVersion, that._unsupportedVersion, algorithm, context));
      }
    }
    return deltas;
  }

  //endregion

  public enum Attributes implements Versioned
  {
    /**
     * The constants follow the attribute order used by deepEquals, validateAttributes and
     * deltaAttributes, and a ClassDeltaPolicy refers to attributes by these constants.
     */
    discriminant, typeValidationError, presenceViolation, unsupportedVersion;
    /**
     * Every attribute is reported as supported by every version.
     */
    public boolean isSupportedBy(NMVersion version){return true;}
  }

  //region isSupportedBy(NMVersion)

  /// {@inheritDoc}
  public boolean isSupportedBy(NMVersion version)
  {
    return true;
  }

  //endregion

    //region presenceViolationNull
  private boolean _presenceViolationNull = true;
  //endregion

  //region setDiscriminant
  public void setDiscriminant(String _discriminant)
  {
    this._discriminant = _discriminant;
  }
  //endregion

  //region setTypeValidationError
  public void setTypeValidationError(TypeValidationError _typeValidationError)
  {
    this._typeValidationError = _typeValidationError;
  }
  //endregion

  //region setPresenceViolation
  public void setPresenceViolation(boolean _presenceViolation)
  {
    this._presenceViolation = _presenceViolation;
    // Setting any value, false included, marks the field as defined.
    _presenceViolationNull = false;
  }
  //endregion

  //region setPresenceViolationNull
  public void setPresenceViolationNull()
  {
    // Only the flag changes; the old primitive value stays in place but is hidden, because the
    // getter throws while the flag is true.
    _presenceViolationNull = true;
  }
  //endregion

  //region isPresenceViolationNull
  public boolean isPresenceViolationNull()
  {
    return _presenceViolationNull;
  }
  //endregion

  //region setUnsupportedVersion
  public void setUnsupportedVersion(String _unsupportedVersion)
  {
    this._unsupportedVersion = _unsupportedVersion;
  }
  //endregion

  public static final class Engine extends ClassEngine
  {
    /**
     * These fields are public and not final, and they hold the per-attribute engines that every
     * instance method of the outer class reads through Engine.instance. They are assigned in
     * initialise.
     */
    public AttributeEngine<Attributes> _discriminant;
    public AttributeEngine<Attributes> _typeValidationError;
    public AttributeEngine<Attributes> _presenceViolation;
    public AttributeEngine<Attributes> _unsupportedVersion;
    /**
     * A single shared engine describes the class. The constructor flags say it is neither abstract
     * nor final in the sense ClassEngine gives those arguments: false for abstract, true for
     * final.
     */
    public static final Engine instance = new Engine(ChoiceValidationError.class, false, true);
    protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
    {
      super(type, isAbstract, isFinal);
    }
    protected void initialise()
    {
      // A single affectingContexts set is shared by all four attribute engines. Each attribute
      // gets its own empty maps of contextual engines and contextual presence, so only the default
      // engines apply as built here.
      super.initialise();
      HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
      // The discriminant and unsupportedVersion attributes use identical string engines with no
      // constraints given, and both pass false as the second AttributeEngine argument.
      TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null);
      Map<ValidationContext,TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
      Map<ValidationContext,AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
      _discriminant = new AttributeEngine<Attributes>(Attributes.discriminant, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
      // The nested error is handled through the engine singleton of TypeValidationError, so
      // validation, copy and delta recurse into that type.
      TypeEngine defaultEngine1 = new ClassTypeEngine(TypeValidationError.Engine.instance);
      Map<ValidationContext,TypeEngine> contextualEngines1 = new HashMap<ValidationContext, TypeEngine>();
      Map<ValidationContext,AttributePresence> contextualOptionality1 = new HashMap<ValidationContext, AttributePresence>();
      _typeValidationError = new AttributeEngine<Attributes>(Attributes.typeValidationError, true, defaultEngine1, contextualEngines1, contextualOptionality1, affectingContexts);
      // The boolean attribute gets a BooleanTypeEngine; its null flag travels separately through
      // the outer class's calls.
      TypeEngine defaultEngine2 = new BooleanTypeEngine();
      Map<ValidationContext,TypeEngine> contextualEngines2 = new HashMap<ValidationContext, TypeEngine>();
      Map<ValidationContext,AttributePresence> contextualOptionality2 = new HashMap<ValidationContext, AttributePresence>();
      _presenceViolation = new AttributeEngine<Attributes>(Attributes.presenceViolation, true, defaultEngine2, contextualEngines2, contextualOptionality2, affectingContexts);
      TypeEngine defaultEngine3 = new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null);
      Map<ValidationContext,TypeEngine> contextualEngines3 = new HashMap<ValidationContext, TypeEngine>();
      Map<ValidationContext,AttributePresence> contextualOptionality3 = new HashMap<ValidationContext, AttributePresence>();
      _unsupportedVersion = new AttributeEngine<Attributes>(Attributes.unsupportedVersion, false, defaultEngine3, contextualEngines3, contextualOptionality3, affectingContexts);
    }

    @Override
    public ChoiceValidationError create()
    {
      // Returns a blank instance with null references and presenceViolation unset.
      return new ChoiceValidationError();
    }
  }
}
