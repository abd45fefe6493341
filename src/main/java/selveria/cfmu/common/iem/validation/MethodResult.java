package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelException;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.DynamicTypeEngine;
import selveria.cfmu.common.em.engine.EnumTypeEngine;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.FreeTypeEngine;
import selveria.cfmu.common.em.engine.IdentityPair;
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
 * Result of a method call: status, validation error, result and exception.
 */
public final class MethodResult<T> implements ModelClass {

  /**
   * The default serialVersionUID for all classes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Model constant for this class.
   */
  public static final String TYPE_ID = "common_validation_MethodResult";

  /**
   * {@link selveria.cfmu.common.iem.validation.ValidationStatus} value of member <code>status</code>.
   */
  private ValidationStatus _status;

  /**
   * {@link selveria.cfmu.common.iem.validation.MethodValidationError} value of member <code>validationError</code>.
   */
  private MethodValidationError _validationError;

  /**
   * <code>dynamic</code> value of member <code>result</code>.
   */
  private T _result;

  /**
   * {@link selveria.cfmu.common.em.ModelException} value of member <code>exception</code>.
   */
  private ModelException _exception;

  /**
   * Return the model type identifier of this class.
   * @return typeId <code>common_validation_MethodResult</code>
   */
  public String typeId() {
    return "common_validation_MethodResult"; //NOI18N
  }

  /**
   * Return an object which identifies this object instance for the purpose of computing deltas between versions.
   * @return object for delta identification, always <code>this</code>.
   */
  public Object deltaId() {
    // The object itself serves as its delta identity, so only the exact same instance is treated
    // as the same entity.
    return this;
  }

  /**
   * Obtain the model type identifier of this class for particular class as used by a class that contains the class.
   * @param specifier Class which directly contains the class.
   * @return typeId.
   */
  public String typeId(Class<?> specifier) {
    // The type id is the same whichever class contains this one.
    return typeId();
  }

  /**
   * Set the value of member <code>status</code>.
   * @param status {@link selveria.cfmu.common.iem.validation.ValidationStatus} value to set.
   */
  public void setStatus(ValidationStatus status) {
    _status = status;
  }

  /**
   * Return the value of member <code>status</code>.
   * @return status {@link selveria.cfmu.common.iem.validation.ValidationStatus}.
   */
  public ValidationStatus getStatus() {
    return _status;
  }

  /**
   * Set the value of member <code>validationError</code>.
   * @param validationError {@link selveria.cfmu.common.iem.validation.MethodValidationError} value to set.
   */
  public void setValidationError(MethodValidationError validationError) {
    _validationError = validationError;
  }

  /**
   * Return the value of member <code>validationError</code>.
   * @return validationError {@link selveria.cfmu.common.iem.validation.MethodValidationError}.
   */
  public MethodValidationError getValidationError() {
    return _validationError;
  }

  /**
   * Set the value of member <code>result</code>.
   * @param result <code>dynamic</code> value to set.
   */
  public void setResult(T result) {
    _result = result;
  }

  /**
   * Return the value of member <code>result</code>.
   * @return result <code>dynamic</code>.
   */
  public T getResult() {
    return _result;
  }

  /**
   * Set the value of member <code>exception</code>.
   * @param exception {@link selveria.cfmu.common.em.ModelException} value to set.
   */
  public void setException(ModelException exception) {
    _exception = exception;
  }

  /**
   * Return the value of member <code>exception</code>.
   * @return exception {@link selveria.cfmu.common.em.ModelException}.
   */
  public ModelException getException() {
    return _exception;
  }

  /* [GenDoc] Hash code of this object. No attributes are taken into account.
   * @return Always <code>0</code>.
   */
  public int hashCode() {
    // The hash is always 0 so that it stays consistent with the attribute-based equals. Every
    // instance therefore lands in the same hash bucket.
    int code = 0;
    return code;
  }

  /**
   * [GenDoc] Compares the current object with the specified object. Returns <code>true</code> if and only if the specified object is also a <code>ComplexModelObject</code> which has the same attribute values as this object.
   * @param other object to be compared.
   * @return <code>true</code> if and only if the specified object is the same as this object.
   */
  public final boolean equals(Object other) {
    // Equality is structural. Any ComplexModelObject is accepted here, but deepEquals returns true
    // for a different object only when it is also a MethodResult with equal attributes.
    if (other instanceof ComplexModelObject) {
      return deepEquals((ComplexModelObject) other, new EqualsContext(ExchangeModelType.IEM));
    }
    return false;
  }

  /**
   * The NM version 24.0.0 used by default for validation.
   */
  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

  /**
   * [GenDoc] Validates an IEM object for a specific role.
   * @param role Role which the object is playing.
   * @return Validation error for this object, or <code>null</code> if there are no validation errors.
   */
  public final ClassTypeValidationError validate(String role) {
    // With no version given, validation uses CURRENT_VERSION (24, 0, 0).
    return validate(role, CURRENT_VERSION);
  }

  /**
   * [GenDoc] Validates an IEM object for a specific role.
   * @param role Role which the object is playing.
   * @param version NM version to use for validation.
   * @return Validation error for this object, or <code>null</code> if there are no validation errors.
   */
  public final ClassTypeValidationError validate(String role, NMVersion version) {
    // The role is wrapped in an IEM context using the DEFAULT validation context.
    return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
  }

  /**
   * [GenDoc] Validates an IEM object for a specific context.
   * @param context Context (including role) which the object is playing.
   * @return Validation error for this object, or <code>null</code> if there are no validation errors.
   */
  public ClassTypeValidationError validate(ValidateContext context) {
    return validate(context, CURRENT_VERSION);
  }

  /**
   * [GenDoc] Compares two IEM objects and returns their delta.
   * @param left Object to compare against.
   * @return Delta between the current object and the given object.
   */
  public final ClassTypeDelta delta(ModelObject left) {
    return delta(left, new DeltaContext(ExchangeModelType.IEM));
  }

  /**
   * [GenDoc] Returns a deep copy of the Object.
   * @return Deep copy
   */
  public MethodResult<T> copy() {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }

  /* [GenDoc] deepEquals
   * @param other other object.
   * @return boolean indicating if objects are the same.
   */
  public boolean deepEquals(ComplexModelObject other, EqualsContext context) {
    // The identity check comes first, so comparing an object with itself returns true without
    // reaching the engines.
    boolean equals = (this == other);
    if (!equals && (other instanceof MethodResult)) {
      MethodResult that = (MethodResult) other;
      // The conjunction short-circuits, so attributes after the first unequal one are not
      // compared.
      equals =
          Engine.instance._status.deepEquals(this._status, that._status, context) &&
          Engine.instance._validationError.deepEquals(this._validationError, that._validationError, context) &&
          Engine.instance._result.deepEquals(this._result, that._result, context) &&
          Engine.instance._exception.deepEquals(this._exception, that._exception, context);
    }
    return equals;
  }

  /* [GenDoc] validate
   * @param context The validation context.
   * @param version NMversion to use to perform validation.
   * @return Validation error for this object, or <code>null</code> if there are no validation errors.
   */
  public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
    ClassTypeValidationError error = null;
    // Validation results are cached in the context per object, so an object reached more than once
    // in the same context (shared or cyclic references) is validated only once and later visits
    // return the stored error, which may be null.
    if (context.wasVisited(this)) {
      error = (ClassTypeValidationError) context.getVisitedDetails(this);
    } else {
      // The object is marked visited before its attributes are validated, so a cycle that leads
      // back to this object finds it already visited and does not recurse again.
      context.setVisited(this);
      error = validateClass(context, version);
      context.setVisitedDetails(this, error);
    }
    return error;
  }

  /**
   * Perform validation specific to this class.
   * @param context The validation context.
   * @param version NM version to use to perform validation.
   * @return A ClassTypeValidationError containing details of any errors with this class, or null if there are none.
   */
  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
    ClassTypeValidationError error = null;
    // An unsupported version is recorded with its version formatted by format(3), but attribute
    // validation still runs. Since isSupportedBy always returns true here, this branch is never
    // taken.
    if (!isSupportedBy(version)) {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion(version.format(3));
    }

    // Attribute errors are collected whether or not the class-level check failed.
    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

    String[] emElementErrorsStr = null;
    Map<String, java.util.List<ValidationError>> validationErrorsStr = null;
    // There are no element-level or named validation errors for this class, so null is passed for
    // both.
    return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }

  /**
   * Perform validation on the attributes of this class.
   * @param context The validation context.
   * @param version NM version to use to perform validation.
   * @return Details of any attribute validation errors being added by this class. If there are no errors, this
   * method returns <code>null</code>.
   */
  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
    // AttributeEngine.add is given the list and returns it, possibly changed; it starts as null
    // and stays null when no attribute reports an error.
    List<AttributeValidationError> errors = null;
    errors = AttributeEngine.add(errors, MethodResult.Engine.instance._status.validate(_status, context, version));
    errors = AttributeEngine.add(errors, MethodResult.Engine.instance._validationError.validate(_validationError, context, version));
    errors = AttributeEngine.add(errors, MethodResult.Engine.instance._result.validate(_result, context, version));
    errors = AttributeEngine.add(errors, MethodResult.Engine.instance._exception.validate(_exception, context, version));
    return errors;
  }

  /**
   * [GenDoc] deepCopy
   * @return deep copy of the object
   */
  public MethodResult<T> deepCopy(CopyContext context) {
    // The copy is filled field by field through the attribute engines, so how deep each member is
    // copied, including the generic result, is decided by its engine and the copy context.
    final MethodResult<T> copy = new MethodResult<T>();
    deepCopyAttributes(copy, context);
    return copy;
  }

  /**
   * [GenDoc] deepCopyAttributes
   * @param copy object to receive attributes.
   */
  protected void deepCopyAttributes(MethodResult copy, CopyContext context) {
    // The raw MethodResult parameter lets the fields be assigned without generic checks.
    // copy._result therefore takes whatever the dynamic engine returns, unchecked against T.
    copy._status = MethodResult.Engine.instance._status.deepCopy(this._status, context);
    copy._validationError = MethodResult.Engine.instance._validationError.deepCopy(this._validationError, context);
    copy._result = MethodResult.Engine.instance._result.deepCopy(this._result, context);
    copy._exception = MethodResult.Engine.instance._exception.deepCopy(this._exception, context);
  }

  /* [GenDoc] Compares two IEM objects and returns their delta.
   * @param left Object to compare against.
   * @param context Delta Context to be used to determine which atributes shall be considered or not.
   * @return Delta between the current object and the given object.
   */
  public ClassTypeDelta delta(ModelObject left, DeltaContext context) {
    ClassTypeDelta delta = null;
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, left);
    // Deltas are cached per (this, left) identity pair, so a pair already compared in this context
    // returns the stored delta instead of recursing again through a cycle.
    if (context.wasVisited(identityPair)) {
      delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
    } else {
      // The pair is marked visited before the attributes are compared, so a cycle back to the same
      // pair stops here and yields null, which means no difference.
      context.setVisited(identityPair);
      // A null left side is reported as a null delta, with left FALSE and right TRUE, rather than
      // as an attribute comparison.
      if (left == null) {
        delta = new ClassTypeDelta();
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      } else if (!typeId().equals(left.typeId())) {
        delta = new ClassTypeDelta();
        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(left.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      } else {
        List<AttributeDelta> attributeDeltaList = deltaAttributes((MethodResult) left, context);
        // A null list means no attribute differs, so delta stays null and the two objects count as
        // equal for delta purposes.
        if (attributeDeltaList != null) {
          delta = new ClassTypeDelta();
          delta.setTypeId(typeId());
          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);
        }
      }
      // Only non-null deltas are stored. A pair with no difference stays visited with no details,
      // and a later visit then returns null.
      if (delta != null) {
        context.setVisitedDetails(identityPair, delta);
      }
    }
    return delta;
  }

  /**
   * Compares two MethodResult ModelObjects and returns the array of AttributeDeltas.
   * @param context DeltaContext containing ClassDeltaConfigurations on how to EMElements are determined : are equal or not.
   * @return List of AttributeDeltas between the current object and the given object.
   */
  protected List<AttributeDelta> deltaAttributes(MethodResult that, DeltaContext context) {
    List<AttributeDelta> deltas = null;
    // With no policy for this type id, all four attributes are compared with their default
    // algorithms. With a policy, only the attributes it lists are compared, each using the
    // algorithm the policy gives for it.
    final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) (context.getPolicy(MethodResult.TYPE_ID));
    if (classPolicy == null) {
      deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._status.delta(this._status, that._status, context));
      deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._validationError.delta(this._validationError, that._validationError, context));
      deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._result.delta(this._result, that._result, context));
      deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._exception.delta(this._exception, that._exception, context));
    } else {
      if (classPolicy.containsAttribute(Attributes.status)) {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.status);
        deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._status.delta(this._status, that._status, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.validationError)) {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.validationError);
        deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._validationError.delta(this._validationError, that._validationError, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.result)) {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.result);
        deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._result.delta(this._result, that._result, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.exception)) {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.exception);
        deltas = AttributeEngine.add(deltas, MethodResult.Engine.instance._exception.delta(this._exception, that._exception, algorithm, context));
      }
    }
    return deltas;
  }

  /**
   * [GenDoc] The attributes of this type.
   */
  public enum Attributes implements Versioned {

    /**
     * [GenDoc] [SpecDoc] Result status
     * @return Engine.instance._status
     */
    status,

    /**
     * [GenDoc] [SpecDoc] Exact error in case of validation failure
     * @return Engine.instance._validationError
     */
    validationError,

    /**
     * [GenDoc] [SpecDoc] Expected result
     * @return Engine.instance._result
     */
    result,

    /**
     * [GenDoc] [SpecDoc] Expected exception in case of exception
     * @return Engine.instance._exception
     */
    exception;

    /**
     * Every attribute is reported as supported by every version.
     */
    public boolean isSupportedBy(NMVersion version) {
      return true;
    }
  }
  /* [GenDoc] isSupportedBy
   * @param version The NM version which should be checked.
   * @return true if the type is supported by the version.
   */
  public boolean isSupportedBy(NMVersion version) {
    return true;
  }

  /**
   * [GenDoc] Engine
   */
  public static final class Engine extends ClassEngine {

    /**
     * [GenDoc] The primary Engine instance.
     */
    public static final Engine instance = new Engine(MethodResult.class, false, true);

    /**
     * [GenDoc] The Engine for attribute <code>status</code>.
     */
    public AttributeEngine<Attributes> _status;

    /**
     * [GenDoc] The Engine for attribute <code>validationError</code>.
     */
    public AttributeEngine<Attributes> _validationError;

    /**
     * [GenDoc] The Engine for attribute <code>result</code>.
     */
    public AttributeEngine<Attributes> _result;

    /**
     * [GenDoc] The Engine for attribute <code>exception</code>.
     */
    public AttributeEngine<Attributes> _exception;

    /* [GenDoc] Constructs an Engine.
     * @param type for which this Engine is created
     * @param isAbstract if the type of this Engine is abstract
     * @param isFinal if the type of this Engine is final
     */
    protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
      super(type, isAbstract, isFinal);
    }

    /* [GenDoc] Initialises the Engine.
     */
    protected void initialise() {
      // The attribute engines are created here rather than in the constructor, after
      // super.initialise() has run. Until initialise has been called, the four attribute engine
      // fields are null.
      super.initialise();
      // All four attribute engines share one empty set of affecting contexts.
      HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
      TypeEngine defaultEngine = new EnumTypeEngine(ValidationStatus.Engine.instance);
      Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      // Status is the only attribute created with false for the second constructor argument, while
      // the other three pass true. Each attribute is given its own fresh maps, so entries added
      // for one attribute do not affect another.
      _status = new AttributeEngine<Attributes>(Attributes.status, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

      defaultEngine = new ClassTypeEngine(MethodValidationError.Engine.instance);
      contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      _validationError = new AttributeEngine<Attributes>(Attributes.validationError, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

      // The result is generic, so its type is resolved dynamically from the value rather than from
      // a fixed class engine.
      defaultEngine = new DynamicTypeEngine();
      contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      _result = new AttributeEngine<Attributes>(Attributes.result, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

      // The exception is handled as a free type bound to ModelException, not through a model class
      // engine.
      defaultEngine = new FreeTypeEngine(ModelException.class);
      contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      _exception = new AttributeEngine<Attributes>(Attributes.exception, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

    }

    /* (non-Javadoc)
     * @see selveria.cfmu.common.em.engine.ClassEngine#create()
     */
    @Override
    public MethodResult create() {
      // A raw instance is returned because the type argument cannot be known when creating by
      // reflection.
      return new MethodResult();
    }
  }

}
