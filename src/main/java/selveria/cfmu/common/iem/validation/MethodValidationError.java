/*
 * Holds the validation errors for one method call: an array of per-argument errors for the inputs
 * and a single per-argument error for the output. Equality, validation, deep copy and delta over
 * these two fields all go through the two attribute engines held by the nested Engine singleton,
 * whose initialise() builds them. Validation and delta record visited objects, or object pairs, in
 * their context and reuse the recorded result on a repeat visit. The convenience overloads only
 * build an IEM-typed context, and a version where needed, before calling the full forms.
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
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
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

public final class MethodValidationError implements ModelClass
{
  /** Serialization version */
  private static final long serialVersionUID = 1L;
  /** Unique type id */
  public static final String TYPE_ID = "common_validation_MethodValidationError";

  public String typeId()
  {
    return TYPE_ID;
  }

  public Object deltaId()
  {
    return this;
  }

  /**
   * The invoker class is ignored: the class is final, so there is no other level whose id could be
   * asked for.
   */
  public String typeId(final Class<?> invokerClass)
  {
    return typeId();
  }

  private MethodArgumentValidationError[] _inputValidationErrors;

  public void setInputValidationErrors(final MethodArgumentValidationError[] inputValidationErrors)
  {
    _inputValidationErrors = inputValidationErrors;
  }

  public MethodArgumentValidationError[] getInputValidationErrors()
  {
    return _inputValidationErrors;
  }

  private MethodArgumentValidationError _outputValidationError;

  public void setOutputValidationError(final MethodArgumentValidationError outputValidationError)
  {
    _outputValidationError = outputValidationError;
  }

  public MethodArgumentValidationError getOutputValidationError()
  {
    return _outputValidationError;
  }

  /**
   * Every instance hashes to 0, which can never contradict the field-by-field equals below, but
   * all instances share one hash bucket.
   */
  public int hashCode()
  {
    int code = 0;
    return code;
  }

  public final boolean equals(final Object o)
  {
    // Each call builds a fresh IEM EqualsContext, so nothing is shared between separate equals
    // calls; an argument that is not a ComplexModelObject is never equal.
    if (o instanceof ComplexModelObject)
    {
      return deepEquals((ComplexModelObject) o, new EqualsContext(ExchangeModelType.IEM));
    }
    else
    {
      return false;
    }
  }

  public final ClassTypeValidationError validate(final String role)
  {
    return validate(role, CURRENT_VERSION);
  }

  /**
   * Builds a context with the DEFAULT validation context and the given role, then validates
   * against the given version.
   */
  public final ClassTypeValidationError validate(final String role, final NMVersion version)
  {
    return validate(new ValidateContext(ExchangeModelType.IEM, ValidationContext.DEFAULT, role), version);
  }

  public ClassTypeValidationError validate(final ValidateContext context)
  {
    return validate(context, CURRENT_VERSION);
  }

  public final ClassTypeDelta delta(final ModelObject other)
  {
    return delta(other, new DeltaContext(ExchangeModelType.IEM));
  }

  public MethodValidationError copy()
  {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }

  /**
   * Deep equality comparison of two MethodValidationError objects.
   * @param other The other object to compare to
   * @param context Equality context
   * @return true iff each field is deep equals in this and the given object, false otherwise
   */
  public boolean deepEquals(final ComplexModelObject other, final EqualsContext context)
  {
    // The same reference is equal at once; any other type stays false, and for this type the input
    // array is compared before the output error, stopping at the first mismatch.
    boolean equals = this == other;
    if (!equals && other instanceof MethodValidationError)
    {
      final MethodValidationError otherMethodValidationError = (MethodValidationError) other;
      equals = Engine.instance._inputValidationErrors.deepEquals(_inputValidationErrors, otherMethodValidationError._inputValidationErrors, context)
          && Engine.instance._outputValidationError.deepEquals(_outputValidationError, otherMethodValidationError._outputValidationError, context);
    }
    return equals;
  }

  /** Stable reference to the current version of the Exchange Model */
  private final static NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[]{24, 0, 0});

  public ClassTypeValidationError validate(final ValidateContext context, final NMVersion version)
  {
    ClassTypeValidationError classTypeValidationError = null;
    // The object is marked visited before validateClass runs and its result is stored only
    // afterwards. A revisit reached through a cycle during that run therefore gets whatever
    // details are stored at that moment, not the final result.
    if (context.wasVisited(this))
    {
      classTypeValidationError = (ClassTypeValidationError) context.getVisitedDetails(this);
    }
    else
    {
      context.setVisited(this);
      classTypeValidationError = validateClass(context, version);
      context.setVisitedDetails(this, classTypeValidationError);
    }
    return classTypeValidationError;
  }

  protected ClassTypeValidationError validateClass(final ValidateContext context, final NMVersion version)
  {
    ClassTypeValidationError classTypeValidationError = null;
    // For an unsupported version the class-level error carries the version formatted by format(3),
    // and the attribute checks still run afterwards.
    if (!isSupportedBy(version))
    {
      classTypeValidationError = new ClassTypeValidationError();
      classTypeValidationError.setUnsupportedVersion(version.format(3));
    }
    final List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);
    // This class reports no element-level or keyed errors, so both arguments are passed as null
    // and only the class-level and attribute errors are combined under this type id.
    final String[] emElementErrorsStr = null;
    final Map<String, List<ValidationError>> validationErrorsStr = null;
    return ClassTypeEngine.add(typeId(),
                               classTypeValidationError,
                               attributeValidationErrorList,
                               emElementErrorsStr,
                               validationErrorsStr);
  }

  private List<AttributeValidationError> validateAttributes(final ValidateContext context, final NMVersion version)
  {
    // The list starts as null, and each AttributeEngine.add call returns the list to carry
    // forward. Inputs are checked before the output.
    List<AttributeValidationError> attributeValidationErrors = null;
    attributeValidationErrors =
    AttributeEngine.add(attributeValidationErrors, Engine.instance._inputValidationErrors.validate(_inputValidationErrors, context, version));
    attributeValidationErrors =
    AttributeEngine.add(attributeValidationErrors, Engine.instance._outputValidationError.validate(_outputValidationError, context, version));
    return attributeValidationErrors;
  }

  public MethodValidationError deepCopy(final CopyContext context)
  {
    final MethodValidationError methodValidationErrorCopy = new MethodValidationError();
    // The copy starts with null fields, and each field is then filled through its attribute engine
    // using the same context.
    deepCopyAttributes(methodValidationErrorCopy, context);
    return methodValidationErrorCopy;
  }

  protected void deepCopyAttributes(final MethodValidationError methodValidationErrorCopy, final CopyContext context)
  {
    methodValidationErrorCopy._inputValidationErrors = Engine.instance._inputValidationErrors.deepCopy(_inputValidationErrors, context);
    methodValidationErrorCopy._outputValidationError = Engine.instance._outputValidationError.deepCopy(_outputValidationError, context);
  }

  public ClassTypeDelta delta(final ModelObject other, final DeltaContext context)
  {
    ClassTypeDelta classTypeDelta = null;
    // The visited cache is keyed by the pair (this, other), so comparing the same two objects
    // again reuses the earlier result.
    final IdentityPair<ModelObject> thisAndOther = new IdentityPair<ModelObject>(this, other);
    if (context.wasVisited(thisAndOther))
    {
      classTypeDelta = (ClassTypeDelta) context.getVisitedDetails(thisAndOther);
    }
    else
    {
      context.setVisited(thisAndOther);
      // A null other gives a null-delta whose left is FALSE and right is TRUE: this side is
      // present and the other is absent.
      if (other == null)
      {
        classTypeDelta = new ClassTypeDelta();
        final BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        classTypeDelta.setNullDelta(nullDelta);
      }
      else if (! typeId().equals(other.typeId()))
      {
        classTypeDelta = new ClassTypeDelta();
        final StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(other.typeId());
        classTypeDelta.setTypeIdDelta(typeIdDelta);
      }
      else
      {
        final List<AttributeDelta> attributeDeltaList = deltaAttributes((MethodValidationError) other, context);
        // A null attribute list means no attribute differed, so the method returns null for equal
        // objects.
        if (attributeDeltaList != null)
        {
          classTypeDelta = new ClassTypeDelta();
          classTypeDelta.setTypeId(typeId());
          final AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          classTypeDelta.setAttributeDeltas(attributeDeltas);
        }
      }
      // Only a non-null delta is recorded as the pair's details.
      if (classTypeDelta != null)
      {
        context.setVisitedDetails(thisAndOther, classTypeDelta);
      }
    }
    return classTypeDelta;
  }

  protected List<AttributeDelta> deltaAttributes(final MethodValidationError other,
                                                 final DeltaContext context)
  {
    List<AttributeDelta> attributeDeltas = null;
    // A policy registered under TYPE_ID limits the comparison to the attributes it lists and
    // supplies an algorithm for each. For example, a policy naming only outputValidationError
    // leaves differences in the input array unreported. Without a policy, both attributes are
    // compared with each engine's default delta.
    final ClassDeltaPolicy classDeltaPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);
    if (classDeltaPolicy == null)
    {
      attributeDeltas =
      AttributeEngine.add(attributeDeltas, Engine.instance._inputValidationErrors.delta(_inputValidationErrors, other._inputValidationErrors, context));
      attributeDeltas =
      AttributeEngine.add(attributeDeltas, Engine.instance._outputValidationError.delta(_outputValidationError, other._outputValidationError, context));
    }
    else
    {
      if (classDeltaPolicy.containsAttribute(Attributes.inputValidationErrors))
      {
        final TypeDeltaAlgorithm delta = classDeltaPolicy.getTypeDeltaAlgorithm(Attributes.inputValidationErrors);
        attributeDeltas =
        AttributeEngine.add(attributeDeltas, Engine.instance._inputValidationErrors.delta(_inputValidationErrors, other._inputValidationErrors, delta, context));
      }
      if (classDeltaPolicy.containsAttribute(Attributes.outputValidationError))
      {
        final TypeDeltaAlgorithm delta = classDeltaPolicy.getTypeDeltaAlgorithm(Attributes.outputValidationError);
        attributeDeltas =
        AttributeEngine.add(attributeDeltas, Engine.instance._outputValidationError.delta(_outputValidationError, other._outputValidationError, delta, context));
      }
    }
    return attributeDeltas;
  }

  /** Enumerates all properties. */
  public enum Attributes implements Versioned
  {
    inputValidationErrors,
    outputValidationError;

    /**
     * Every attribute is reported as supported in any version.
     */
    public boolean isSupportedBy(final NMVersion versionArg)
    {
      return true;
    }
  }

  public boolean isSupportedBy(final NMVersion versionArg)
  {
    return true;
  }

  /**
   * Singleton that describes this concrete, final class and its two attributes. The instance
   * methods above reach the per-field engines through its instance field.
   */
  public static final class Engine extends ClassEngine
  {
    public static final Engine instance = new Engine(MethodValidationError.class, false, true);

    public AttributeEngine<Attributes> _inputValidationErrors;

    public AttributeEngine<Attributes> _outputValidationError;

    protected Engine(final Class<?> aObjectType, final boolean isAbstract, final boolean isFinal)
    {
      super(aObjectType, isAbstract, isFinal);
    }

    protected void initialise()
    {
      super.initialise();

      // One empty set of affecting contexts is shared by both attribute engines.
      final HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
      // The input attribute is typed as an array whose elements use the
      // MethodArgumentValidationError class engine; the four Boolean flags are passed to
      // ArrayTypeEngine as they stand.
      final TypeEngine _inputValidationErrorsType =
          new ArrayTypeEngine(null,
                              null,
                              Boolean.valueOf(false),
                              Boolean.valueOf(false),
                              Boolean.valueOf(true),
                              Boolean.valueOf(false),
                              new ClassTypeEngine(MethodArgumentValidationError.Engine.instance));
      // Both contextual maps for this attribute are created empty and handed to its
      // AttributeEngine.
      final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> _inputValidationErrorsContextualTypes = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> _inputValidationErrorsContextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      _inputValidationErrors =
          new AttributeEngine<Attributes>(Attributes.inputValidationErrors, true, _inputValidationErrorsType, _inputValidationErrorsContextualTypes, _inputValidationErrorsContextualOptionality, affectingContexts);
      // The output attribute uses the same MethodArgumentValidationError class engine as the array
      // elements, but as a single value.
      final TypeEngine _outputValidationErrorType = new ClassTypeEngine(MethodArgumentValidationError.Engine.instance);
      final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> _outputValidationErrorContextualTypes = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> _outputValidationErrorContextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      _outputValidationError =
          new AttributeEngine<Attributes>(Attributes.outputValidationError, true, _outputValidationErrorType, _outputValidationErrorContextualTypes, _outputValidationErrorContextualOptionality, affectingContexts);
    }

    /**
     * Returns a new instance with both fields null.
     */
    @Override
    public MethodValidationError create()
    {
      return new MethodValidationError();
    }
  }
}
