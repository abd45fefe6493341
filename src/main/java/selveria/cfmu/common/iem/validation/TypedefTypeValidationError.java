package selveria.cfmu.common.iem.validation;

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
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"RedundantIfStatement"})
public final class TypedefTypeValidationError extends EMElementTypeValidationError
{
  private static final long serialVersionUID = 1L;

  public static final String TYPE_ID = "common_validation_TypedefTypeValidationError";

  /** Returns this object's type identifier.*/
  @Override
  public String typeId()
  {
    return TYPE_ID;
  }
  
  public Object deltaId()
  {
    return this;
  }

  /** Returns this object's type identifier.*/
  public String typeId(Class<?> invokerClass)
  {
    // Answers its own identifier both when asked directly and when asked by its direct superclass,
    // so the superclass's discriminator lookup resolves to this type; other invokers get the
    // superclass's answer.
    if (invokerClass == TypedefTypeValidationError.class || invokerClass == TypedefTypeValidationError.class.getSuperclass())
    {
      return TYPE_ID;
    }
    else
    {
      return super.typeId(invokerClass);
    }
  }

  /**
   * Set the <code>typedef</code> attribute.
   * <p>
   * Defines the typedef in IEM that this value conforms to.
   *
   * @param _typedef. The <code>String</code> to use.
   * @see #getTypedef()
   */
  public void setTypedef(String _typedef)
  {
    this._typedef = _typedef;
  }

  /**
   * Returns the value of the <code>typedef</code> attribute.
   * <p>
   * Defines the typedef in IEM that this value conforms to.
   *
   * @see #setTypedef(java.lang.String)
   */
  public String getTypedef()
  {
    return _typedef;
  }

  /**
   * Set the <code>typeValidationError</code> attribute.
   * <p>
   * Sets the value of the <code>typeValidationError</code> attribute.
   *
   * @param _typeValidationError. The <code>TypeValidationError</code> to use.
   * @see #getTypeValidationError()
   */
  public void setTypeValidationError(TypeValidationError _typeValidationError)
  {
    this._typeValidationError = _typeValidationError;
  }

  /**
   * Returns the value of the <code>typeValidationError</code> attribute.
   *
   * @see #setTypeValidationError(selveria.cfmu.common.iem.validation.TypeValidationError)
   */
  public TypeValidationError getTypeValidationError()
  {
    return _typeValidationError;
  }

  /**
   * Returns the hash code of the superclass; the
   * <code>TypedefTypeValidationError</code> attributes are not involved.
   */
  @Override
  public int hashCode()
  {
    // add your attribute and super class hash codes here
    int code = super.hashCode();
    return code;
  }

  /**
   * Creates and returns a copy of this <code>TypedefTypeValidationError</code> object.
   * <p>
   * The copy is obtained by applying the {@link #deepCopy(CopyContext)} method
   * to this <code>TypedefTypeValidationError</code> object.
   * This method is only a convenience method
   * for invoking the {@link #deepCopy(CopyContext)} method.
   */
  public TypedefTypeValidationError copy()
  {
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }

  /**
   * Compares the specified object with this <code>TypedefTypeValidationError</code> object for equality.
   * <p>
   * The inherited <code>deepEquals</code> method is invoked first, then the
   * <code>TypedefTypeValidationError</code> attributes are compared.
   * <p>
   * @param two. The reference object with which to compare.
   * @return <code>true</code> if this object is <i>semantically</i> equal to the specified two object.
   * @see ComplexModelObject
   * @see #hashCode()
   * @see #deepEquals(ComplexModelObject, EqualsContext)
   * @see #equals(java.lang.Object)
   */
  @Override
  public boolean deepEquals(final ComplexModelObject two, final EqualsContext context)
  {
    boolean equals = (this == two);

    if (!equals)
    {
      // The inherited attributes must match before the two own attributes are compared.
      if (super.deepEquals(two, context))
      {
        if (two instanceof TypedefTypeValidationError)
        {
          TypedefTypeValidationError that = (TypedefTypeValidationError)two;

          // The nested error is compared through its own deepEquals, so nested structures are
          // compared in depth.
          equals = Engine.instance._typedef.deepEquals(_typedef, that._typedef, context) && Engine.instance._typeValidationError.deepEquals(_typeValidationError, that._typeValidationError, context);
        }
      }
    }

    return equals;
  }

// Validation

  public ClassTypeValidationError validate(final ValidateContext context,
                                           final NMVersion version)
  {
    ClassTypeValidationError error = null;

    // Marking the object visited before validating means a cycle through typeValidationError
    // returns the details already stored instead of recursing forever; before those details are
    // stored, a revisit can see null.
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

  protected ClassTypeValidationError validateClass(final ValidateContext context,
                                                   final NMVersion version)
  {
    // The parents' errors come first, and the two own attributes are merged on top under this
    // type's identifier.
    ClassTypeValidationError error = super.validateClass(context, version);

    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

    String[] emElementErrorsStr = null;

    Map<String, List<ValidationError>> validationErrorsStr = null;

    return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }

  private List<AttributeValidationError> validateAttributes(final ValidateContext context,
                                                            final NMVersion version)
  {
    List<AttributeValidationError> errors = null;

    errors = AttributeEngine.add(errors, Engine.instance._typedef.validate(_typedef, context, version));

    // The nested error is validated through the engine, which re-enters validate() with the same
    // context, so cycles are caught there.
    errors = AttributeEngine.add(errors, Engine.instance._typeValidationError.validate(_typeValidationError, context, version));

    return errors;
  }

// Deep copy

  /** @see ComplexModelObject#deepCopy(CopyContext) */
  public TypedefTypeValidationError deepCopy(final CopyContext context)
  {
    TypedefTypeValidationError copy = new TypedefTypeValidationError();

    // Builds a new instance, then fills it through the whole chain of deepCopyAttributes calls.
    deepCopyAttributes(copy, context);

    return copy;
  }

  protected void deepCopyAttributes(final TypedefTypeValidationError copy,
                                    final CopyContext context)
  {
    // The parent attributes are copied first; the nested error is copied deeply through the engine
    // with the same context.
    super.deepCopyAttributes(copy, context);
    copy._typedef = Engine.instance._typedef.deepCopy(_typedef, context);
    copy._typeValidationError = Engine.instance._typeValidationError.deepCopy(_typeValidationError, context);
  }

// Deep delta

  /** Compares this <code>TypedefTypeValidationError</code> object with another <code>ModelObject</code> and returns the complex object describing the difference between them.
   * 
   * @param two: another object to compare to.
   * @param context: the delta context to use for this comparison.
   * @return: a complex object describing the delta between this object and the passed one.
   * @see ModelObject
   */
  public ClassTypeDelta delta(ModelObject two, DeltaContext context)
  {
    ClassTypeDelta delta = null;

    // The pair is keyed on the two objects, so a cyclic comparison of the same two objects is
    // handled once.
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, two);
    if (context.wasVisited(identityPair))
    {
      delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
    }
    else
    {
      context.setVisited(identityPair);

      // A null right side is recorded as a null-ness change from false to true, without comparing
      // attributes.
      if (two == null)
      {
        delta = new ClassTypeDelta();

        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      }
      else if (!typeId().equals(two.typeId()))
      {
        delta = new ClassTypeDelta();

        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(two.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      }
      else
      {
        List<AttributeDelta> attributeDeltaList = deltaAttributes((TypedefTypeValidationError)two, context);

        // A null list means no difference, and then delta stays null.
        if (attributeDeltaList != null)
        {
          delta = new ClassTypeDelta();

          delta.setTypeId(typeId());

          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);
        }
      }

      // Only non-null deltas are stored, so a pair with no difference that is visited again gets
      // null from the stored details, which matches its result.
      if (delta != null)
      {
        // we have found something that is different, and it must be recorded in the delta context

        context.setVisitedDetails(identityPair, delta);
      }
    }

    return delta;
  }

  /** Compares this <code>TypedefTypeValidationError</code> object with another one and returns the complex object describing the difference between them.
   * 
   * @param that: a <code>TypedefTypeValidationError</code> object to compare to.
   * @param context: the delta context being used for this comparison.
   * @return: a list of attribute delta objects containing the set of object differences, or null if no differences were found.
   */
  protected List<AttributeDelta> deltaAttributes(TypedefTypeValidationError that, DeltaContext context)
  {
    // The parent's deltas come first; each class looks up a policy under its own TYPE_ID.
    List<AttributeDelta> deltas = super.deltaAttributes(that, context);

    ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
    if (classPolicy == null)
    {
      deltas = AttributeEngine.add(deltas, Engine.instance._typedef.delta(_typedef, that._typedef, context));
      deltas = AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(_typeValidationError, that._typeValidationError, context));
    }
    else
    {
      if (classPolicy.containsAttribute(Attributes.typedef))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.typedef);
        deltas = AttributeEngine.add(deltas, Engine.instance._typedef.delta(_typedef, that._typedef, algorithm, context));
      }
      if (classPolicy.containsAttribute(Attributes.typeValidationError))
      {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.typeValidationError);
        deltas = AttributeEngine.add(deltas, Engine.instance._typeValidationError.delta(_typeValidationError, that._typeValidationError, algorithm, context));
      }
    }

    return deltas;
  }

// Versioned

  public static enum Attributes implements Versioned
  {
    /**
     * Lists the inherited attribute names as well as the two declared here; every attribute is
     * supported by every version.
     */
    manualValidationErrorsMap,

    typeId,

    typedef,

    typeValidationError;

    public boolean isSupportedBy(final NMVersion version)
    { return true; }
  }

  @Override
  public boolean isSupportedBy(final NMVersion version)
  { return true; }

// TypedefTypeValidationError attributes declaration

  private String _typedef;
  private TypeValidationError _typeValidationError;

  public static final class Engine extends EMElementTypeValidationError.Engine
  {
    /**
     * A concrete, final engine: not abstract, so create() can build instances.
     */
    public final static Engine instance = new Engine(TypedefTypeValidationError.class, false, true);

    public AttributeEngine<Attributes> _typedef;
    public AttributeEngine<Attributes> _typeValidationError;

    protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
    {
      super(type, isAbstract, isFinal);
    }

    protected void initialise()
    {
      // The parent engines are initialised first so that the inherited attribute engines exist.
      super.initialise();

      HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

      TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null,
                                               null,
                                               false, false,
                                               null,
                                               null);

      Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

      _typedef = new AttributeEngine(Attributes.typedef,
                                     false,
                                     defaultEngine,
                                     contextualEngines, contextualOptionality, affectingContexts);

      // The nested error is typed as the abstract base, so any concrete subclass can be stored in
      // it.
      TypeEngine defaultEngine1 = new ClassTypeEngine(TypeValidationError.Engine.instance);

      Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality1 = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();

      _typeValidationError = new AttributeEngine(Attributes.typeValidationError,
                                                 false,
                                                 defaultEngine1,
                                                 contextualEngines1, contextualOptionality1, affectingContexts);
    }

    public TypedefTypeValidationError create()
    {
      return new TypedefTypeValidationError();
    }

  }

}
