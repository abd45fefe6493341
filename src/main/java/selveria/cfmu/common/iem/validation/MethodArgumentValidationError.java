/*
 * A value object that records one method argument's validation error. It holds an argument name, a
 * nested TypeValidationError, and a mandatoryViolation flag whose unset state is tracked by a
 * separate marker. Validation, deep equality, deep copy and delta all hand the per-attribute work
 * to the three AttributeEngine fields of the shared Engine.instance. Those fields are built in
 * Engine.initialise. Validation and delta record each object or object pair they visit in their
 * context, and return the stored result when they meet it again. The short overloads build a
 * default IEM context, and the validate overloads without a version use 24.0.0.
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
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.List;

public final class MethodArgumentValidationError implements ModelClass {

  private static final long serialVersionUID = 1L;

  public static final String TYPE_ID = "common_validation_MethodArgumentValidationError";

  public String typeId() {
    return TYPE_ID;
  }

  /**
   * Returns the instance itself rather than a key built from its attribute values.
   */
  public Object deltaId() {
    return this;
  }

  public String typeId(Class<?> invokerClass) {
    return TYPE_ID;
  }

  private String _argumentName;

  public void setArgumentName(String _argumentName) {
    this._argumentName = _argumentName;
  }

  public String getArgumentName() {
    return _argumentName;
  }

  private TypeValidationError _typeValidationError;

  public void setTypeValidationError(TypeValidationError _typeValidationError) {
    this._typeValidationError = _typeValidationError;
  }

  public TypeValidationError getTypeValidationError() {
    return _typeValidationError;
  }

  private boolean _mandatoryViolation;

  /**
   * Starts true, so a new object has no mandatoryViolation value until setMandatoryViolation runs,
   * because the plain boolean alone cannot express "unset".
   */
  private boolean _mandatoryViolationNull = true;

  public void setMandatoryViolation(boolean _mandatoryViolation) {
    this._mandatoryViolation = _mandatoryViolation;
    _mandatoryViolationNull = false;
  }

  public boolean getMandatoryViolation() {
    // Reading an unset flag throws rather than returning the default false, so callers should
    // check isMandatoryViolationNull first.
    if (_mandatoryViolationNull) {
      throw new UndefinedPrimitiveFieldException("mandatoryViolation");
    }
    return _mandatoryViolation;
  }

  public void setMandatoryViolationNull() {
    // Only the marker changes and the stored boolean is kept. Equality, validation and delta pass
    // the marker along, and deepCopyAttributes copies both.
    _mandatoryViolationNull = true;
  }

  public boolean isMandatoryViolationNull() {
    return _mandatoryViolationNull;
  }

  public MethodArgumentValidationError() {
    super();
  }

  @Override
  public int hashCode() {
    // Every instance gets the same hash, so all of them share one bucket in hash collections.
    // Equal objects therefore always hash alike, even though equals compares attribute content
    // deeply.
    int code = 0;
    return code;
  }

  @Override
  public final boolean equals(Object o) {
    // Any ComplexModelObject gets through this check, but deepEquals returns true only for the
    // same reference or for another MethodArgumentValidationError whose attributes match.
    if (o instanceof ComplexModelObject) {
      return deepEquals((ComplexModelObject) o, new EqualsContext(ExchangeModelType.IEM));
    }

    return false;
  }

  /**
   * Version used by the validate overloads that take no version; isSupportedBy returns true for
   * any version here.
   */
  private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[] { 24, 0, 0 });

  public final ClassTypeValidationError validate(String role) {
    return validate(role, CURRENT_VERSION);
  }

  public final ClassTypeValidationError validate(String role, NMVersion version) {
    return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
  }

  public ClassTypeValidationError validate(ValidateContext context) {
    return validate(context, CURRENT_VERSION);
  }

  public final ClassTypeDelta delta(ModelObject that) {
    return delta(that, new DeltaContext(ExchangeModelType.IEM));
  }

  public MethodArgumentValidationError copy() {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }

  public boolean deepEquals(ComplexModelObject that, EqualsContext context) {
    boolean equals = this == that;
    if (!equals && that instanceof MethodArgumentValidationError) {
      MethodArgumentValidationError typedThat = (MethodArgumentValidationError) that;

      // Compares attribute by attribute through each attribute's engine and stops at the first
      // mismatch. The flag is passed with its null marker, so an unset flag is not mistaken for a
      // set false.
      equals = Engine.instance._argumentName.deepEquals(_argumentName, typedThat._argumentName, context)
          && Engine.instance._typeValidationError.deepEquals(_typeValidationError, typedThat._typeValidationError,
              context)
          && Engine.instance._mandatoryViolation.deepEquals(_mandatoryViolation, _mandatoryViolationNull,
              typedThat._mandatoryViolation, typedThat._mandatoryViolationNull, context);
    }

    return equals;
  }

  public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
    ClassTypeValidationError error = null;
    // A later visit to the same object within one context returns the error stored on the first
    // visit. setVisited runs before validateClass so that a nested path leading back here does not
    // validate this object again.
    if (context.wasVisited(this)) {
      error = (ClassTypeValidationError) context.getVisitedDetails(this);
    }
    else {
      context.setVisited(this);
      error = validateClass(context, version);
      context.setVisitedDetails(this, error);
    }
    return error;
  }

  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
    ClassTypeValidationError error = null;
    // isSupportedBy returns true unconditionally and the class is final, so this branch is not
    // taken and error stays null.
    if (!isSupportedBy(version)) {
      error = new ClassTypeValidationError();
      error.setUnsupportedVersion(version.format(3));
    }
    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

    // Both stay null, so no element-level or keyed validation errors are produced for this class;
    // only attribute errors reach ClassTypeEngine.add.
    String[] emElementErrorsStr = null;

    java.util.Map<String, List<ValidationError>> validationErrorsStr = null;

    return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }

  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
    // Each AttributeEngine.add call receives the running list and its return value replaces it, in
    // the order name, nested error, flag.
    List<AttributeValidationError> errors = null;

    errors = AttributeEngine.add(errors, Engine.instance._argumentName.validate(
        _argumentName, context, version));

    errors = AttributeEngine.add(errors, Engine.instance._typeValidationError.validate(
        _typeValidationError, context, version));

    // The flag goes in with its null marker so that the mandatory check can see an unset value.
    errors = AttributeEngine.add(errors, Engine.instance._mandatoryViolation.validate(
        _mandatoryViolation, _mandatoryViolationNull, context, version));

    return errors;
  }

  public MethodArgumentValidationError deepCopy(CopyContext context) {
    // The new object's null marker starts true, but deepCopyAttributes overwrites it from the
    // source.
    MethodArgumentValidationError copy = new MethodArgumentValidationError();

    deepCopyAttributes(copy, context);

    return copy;
  }

  protected void deepCopyAttributes(MethodArgumentValidationError copy, CopyContext context) {
    // The string and the nested error are copied through their engines using the same CopyContext.
    // The primitive flag and its marker are assigned directly.
    copy._argumentName = Engine.instance._argumentName.deepCopy(_argumentName, context);

    copy._typeValidationError = Engine.instance._typeValidationError.deepCopy(_typeValidationError, context);

    copy._mandatoryViolation = _mandatoryViolation;
    copy._mandatoryViolationNull = _mandatoryViolationNull;
  }

  public ClassTypeDelta delta(ModelObject that, DeltaContext context) {
    ClassTypeDelta delta = null;
    // Keyed on both objects, so comparing the same two objects again within one context reuses the
    // stored delta.
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, that);
    if (context.wasVisited(identityPair)) {
      delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
    }
    else {
      context.setVisited(identityPair);
      // A null other side gives a delta that holds only nullness: left false (this exists), right
      // true (that is null).
      if (that == null) {
        delta = new ClassTypeDelta();

        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);

      }
      else if (!typeId().equals(that.typeId())) {
        // A different type id yields only a type-id delta, with left as this type and right as the
        // other, and skips attribute comparison.
        delta = new ClassTypeDelta();

        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(that.typeId());
        delta.setTypeIdDelta(typeIdDelta);

      }
      else {
        List<AttributeDelta> attributeDeltaList = deltaAttributes((MethodArgumentValidationError) that, context);
        // A null list means no attribute differed; delta then stays null, which signals no
        // difference.
        if (attributeDeltaList != null) {
          delta = new ClassTypeDelta();
          delta.setTypeId(typeId());

          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);

        }
      }

      // Only a delta that was found is stored as details; an equal pair keeps just its visited
      // mark.
      if (delta != null) {
        context.setVisitedDetails(identityPair, delta);
      }
    }
    return delta;
  }

  protected List<AttributeDelta> deltaAttributes(MethodArgumentValidationError that, DeltaContext context) {
    List<AttributeDelta> deltas = null;

    // An optional per-type policy, looked up by TYPE_ID, limits which attributes are compared and
    // picks the algorithm for each. Without one, all three attributes are compared with each
    // engine's default delta.
    ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);

    if (classPolicy == null) {
      deltas = AttributeEngine.add(deltas, Engine.instance._argumentName.delta(_argumentName, that._argumentName,
          context));

      deltas = AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(_typeValidationError,
          that._typeValidationError, context));

      // An unset flag is boxed as null, so unset versus false counts as a difference.
      deltas = AttributeEngine.add(deltas, Engine.instance._mandatoryViolation.delta(
          (_mandatoryViolationNull) ? null : _mandatoryViolation, (that._mandatoryViolationNull) ? null
              : that._mandatoryViolation, context));

    }
    else {
      // Attributes the policy does not contain are skipped and never appear in the delta.
      if (classPolicy.containsAttribute(MethodArgumentValidationError.Attributes.argumentName)) {
        TypeDeltaAlgorithm algorithm = classPolicy
            .getTypeDeltaAlgorithm(MethodArgumentValidationError.Attributes.argumentName);
        deltas = AttributeEngine.add(deltas, Engine.instance._argumentName.delta(_argumentName, that._argumentName,
            algorithm, context));
      }

      if (classPolicy.containsAttribute(MethodArgumentValidationError.Attributes.typeValidationError)) {
        TypeDeltaAlgorithm algorithm = classPolicy
            .getTypeDeltaAlgorithm(MethodArgumentValidationError.Attributes.typeValidationError);
        deltas = AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(_typeValidationError,
            that._typeValidationError, algorithm, context));
      }

      if (classPolicy.containsAttribute(MethodArgumentValidationError.Attributes.mandatoryViolation)) {
        TypeDeltaAlgorithm algorithm = classPolicy
            .getTypeDeltaAlgorithm(MethodArgumentValidationError.Attributes.mandatoryViolation);
        deltas = AttributeEngine.add(deltas, Engine.instance._mandatoryViolation.delta(
            (_mandatoryViolationNull) ? null : _mandatoryViolation, (that._mandatoryViolationNull) ? null
                : that._mandatoryViolation, algorithm, context));
      }

    }

    return deltas;
  }

  /**
   * Attribute keys used by the policy lookups and the attribute engines; every constant reports
   * support for every version.
   */
  public static enum Attributes implements Versioned {
    argumentName, typeValidationError, mandatoryViolation;

    @Override
    public boolean isSupportedBy(NMVersion version) {
      return true;
    }
  }

  @Override
  public boolean isSupportedBy(NMVersion version) {
    return true;
  }

  public static final class Engine extends ClassEngine {

    /**
     * A single engine created when the class initialises and shared by every instance through
     * Engine.instance.
     */
    public static final MethodArgumentValidationError.Engine instance = new MethodArgumentValidationError.Engine(
        MethodArgumentValidationError.class, false /* not abstract */, true /* final */);

    /**
     * Stays null until initialise assigns it, and deepEquals, validation, copy and delta all read
     * these fields.
     */
    public AttributeEngine<MethodArgumentValidationError.Attributes> _argumentName;

    public AttributeEngine<MethodArgumentValidationError.Attributes> _typeValidationError;

    public AttributeEngine<MethodArgumentValidationError.Attributes> _mandatoryViolation;

    protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
      super(type, isAbstract, isFinal);
    }

    @Override
    protected void initialise() {
      super.initialise();
      // One set shared by all three attribute engines, left empty here.
      java.util.Set<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

      TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null);

      // Left empty, like the matching maps for the other two attributes, so no per-context engine
      // or presence override is registered.
      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();

      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

      // All three attributes are constructed as mandatory.
      _argumentName = new AttributeEngine<MethodArgumentValidationError.Attributes>(
          MethodArgumentValidationError.Attributes.argumentName, // The attribute's name
          true, // mandatory
          defaultEngine,
          contextualEngines,
          contextualOptionality,
          affectingContexts);

      // The nested error is handled through TypeValidationError's own shared engine.
      TypeEngine defaultEngine1 = new ClassTypeEngine(TypeValidationError.Engine.instance);

      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines1 = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();

      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality1 = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

      _typeValidationError = new AttributeEngine<MethodArgumentValidationError.Attributes>(
          MethodArgumentValidationError.Attributes.typeValidationError, // The attribute's name
          true, // mandatory
          defaultEngine1,
          contextualEngines1,
          contextualOptionality1,
          affectingContexts);

      // Engine for the primitive flag, which delta receives as a Boolean that may be null.
      TypeEngine defaultEngine2 = new BooleanTypeEngine();

      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines2 = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();

      java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality2 = new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

      _mandatoryViolation = new AttributeEngine<MethodArgumentValidationError.Attributes>(
          MethodArgumentValidationError.Attributes.mandatoryViolation, // The attribute's name
          true, // mandatory
          defaultEngine2,
          contextualEngines2,
          contextualOptionality2,
          affectingContexts);

    }

    /**
     * Returns a fresh instance with empty attributes and the flag unset.
     */
    public MethodArgumentValidationError create() {
      return new MethodArgumentValidationError();
    }

  }
}
