/*
 * Holds a validation error with three optional long attributes: min violation, max violation and
 * value. Each attribute is kept as a primitive plus a null flag, and its getter throws while the
 * flag is set. Deep copy, equality, validation and delta first delegate to the superclass and then
 * walk the three attributes through the attribute engines held by the shared `Engine.instance`.
 * Validation and delta store each result in their context, keyed by this object or by the (this,
 * other) identity pair, so an object met again returns the stored result instead of recursing.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.LongTypeEngine;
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

public final class LongTypeValidationError
    extends PrimitiveTypeValidationError {
  
  
  private static final long serialVersionUID = 1L;
  
  public static final String TYPE_ID = "common_validation_LongTypeValidationError";
  
  @Override
  public String typeId() {
    return TYPE_ID;
  }
  
  @Override
  public Object deltaId() {
    // The object itself serves as its delta key, so delta identity is object identity.
    return this;
  }

  
  @Override
  public String typeId(Class<?> invokerClass) {
    // Callers asking as this class or as its direct superclass get this class's type id; any other
    // invoker class falls through to the superclass mapping.
    if (invokerClass == LongTypeValidationError.class ||
        invokerClass == LongTypeValidationError.class.getSuperclass()) {
      return LongTypeValidationError.TYPE_ID;
    }
    else {
      return super.typeId(invokerClass);
    }
  }
  
  
  
  //
  // min violation
  //
  
  private long _minViolation;
  /**
   * The flag starts true, so a new instance reports minViolation as undefined and the primitive's
   * default 0 carries no meaning until a setter runs.
   */
  private boolean _minViolationNull = true;
  
  
  public void setMinViolation(long minViolation) {
    this._minViolation = minViolation;
    _minViolationNull = false;
  }
  
  public long getMinViolation() {
    if (_minViolationNull) {
      // Reading an unset attribute throws rather than returning the stale or default long, so
      // callers should check `isMinViolationNull` first.
      throw new UndefinedPrimitiveFieldException("minViolation");
    }
    return _minViolation;
  }
  
  public void setMinViolationNull() {
    // Only the flag changes; the old long stays in the field, and a later setter overwrites it.
    _minViolationNull = true;
  }
  
  public boolean isMinViolationNull() {
    return _minViolationNull;
  }
  
  
  //
  // max violation
  //
  
  private long _maxViolation;
  private boolean _maxViolationNull = true;
  
  
  public void setMaxViolation(long maxViolation) {
    this._maxViolation = maxViolation;
    _maxViolationNull = false;
  }
  
  public long getMaxViolation() {
    if (_maxViolationNull) {
      throw new UndefinedPrimitiveFieldException("maxViolation");
    }
    return _maxViolation;
  }
  
  public void setMaxViolationNull() {
    _maxViolationNull = true;
  }
  
  public boolean isMaxViolationNull() {
    return _maxViolationNull;
  }
  
  
  //
  // value
  //
  
  private long _value;
  private boolean _valueNull = true;
  
  
  public void setValue(long value) {
    this._value = value;
    _valueNull = false;
  }
  
  public long getValue() {
    if (_valueNull) {
      throw new UndefinedPrimitiveFieldException("value");
    }
    return _value;
  }
  
  public void setValueNull() {
    _valueNull = true;
  }
  
  public boolean isValueNull() {
    return _valueNull;
  }
  
  
  //
  // Copy
  //
  
  @SuppressWarnings("PMD.AvoidProtectedFieldInFinalClass")
  protected void deepCopyAttributes(LongTypeValidationError copy, CopyContext context) {
    super.deepCopyAttributes(copy, context);
    
    // Copying the flag along with the primitive keeps an undefined attribute undefined in the
    // copy, even though the stale long is copied too.
    copy._minViolation = _minViolation;
    copy._minViolationNull = _minViolationNull;
    copy._maxViolation = _maxViolation;
    copy._maxViolationNull = _maxViolationNull;
    copy._value = _value;
    copy._valueNull = _valueNull;
  }
  
  
  @Override
  public LongTypeValidationError deepCopy(CopyContext context) {
    // A blank instance is filled by `deepCopyAttributes`, which copies the superclass fields
    // before this class's three attributes.
    LongTypeValidationError copy = new LongTypeValidationError();
    deepCopyAttributes(copy, context);
    return copy;
  }
  
  @Override
  public LongTypeValidationError copy() {
    // Each call uses a fresh IEM copy context, so nothing is shared with other copy operations.
    return deepCopy(new CopyContext(ExchangeModelType.IEM));
  }
  

  //
  // Equality check
  //
  
  @Override
  @SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
  public boolean deepEquals(ComplexModelObject o,
                            EqualsContext context) {
    // Identity short-circuits to true. Otherwise the superclass comparison must pass and `o` must
    // be this class. The three attributes are then compared in order through their engines,
    // stopping at the first mismatch, and a non-matching class leaves the result false.
    boolean equals = (this == o);
    if (!equals && super.deepEquals(o, context)) {
      if (o instanceof LongTypeValidationError) {
        LongTypeValidationError that = (LongTypeValidationError) o;
        
        equals = Engine.instance._minViolation.deepEquals(_minViolation,
                                                          _minViolationNull,
                                                          that._minViolation,
                                                          that._minViolationNull,
                                                          context) &&
                 Engine.instance._maxViolation.deepEquals(_maxViolation,
                                                          _maxViolationNull,
                                                          that._maxViolation,
                                                          that._maxViolationNull,
                                                          context) &&
                 Engine.instance._value.deepEquals(_value,
                                                   _valueNull,
                                                   that._value,
                                                   that._valueNull,
                                                   context);
      }
    }
    return equals;
  }
  
  @Override
  public int hashCode() {
    // Only the superclass hash is used, so two objects that differ only in these three attributes
    // share a hash code.
    int code = super.hashCode();
    
    return code;
  }
  
  //
  // Validation
  //
  
  @Override
  public ClassTypeValidationError validate(ValidateContext context, NMVersion version) {
    ClassTypeValidationError error = null;

    // A repeat visit returns the error stored on the first visit instead of validating again.
    if (context.wasVisited(this)) {
      error = (ClassTypeValidationError)context.getVisitedDetails(this);
    }
    else {
      // The object is marked visited before `validateClass` runs, so a reference cycle reaching it
      // again during validation takes the visited branch rather than recursing.
      context.setVisited(this);

      error = validateClass(context, version);

      context.setVisitedDetails(this, error);
    }

    return error;
  }

  @Override
  @SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
  protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
    // The superclass error and this class's attribute errors are merged under this type id. The
    // element-error and validation-error arguments are null because this class adds neither.
    ClassTypeValidationError error = super.validateClass(context,version);

    List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context,version);

    String[] emElementErrorsStr = null;
    Map<String, List<ValidationError>> validationErrorsStr = null;

    return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
  }

  private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
    // The list starts as null and is threaded through `AttributeEngine.add` once per attribute, in
    // the order minViolation, maxViolation, value.
    List<AttributeValidationError> errors = null;

    errors = AttributeEngine.add(errors, Engine.instance._minViolation.validate(_minViolation,
                                                                                _minViolationNull,
                                                                                context, version));
    errors = AttributeEngine.add(errors, Engine.instance._maxViolation.validate(_maxViolation,
                                                                                _maxViolationNull,
                                                                                context, version));
    errors = AttributeEngine.add(errors, Engine.instance._value.validate(_value,
                                                                         _valueNull,
                                                                         context, version));
    return errors;
  }
  
  //
  // Delta
  //
  
  @Override
  public ClassTypeDelta delta(ModelObject o,
                              DeltaContext context) {
    ClassTypeDelta delta = null;
    
    // The pair of this object and `o` is the memo key, so comparing the same two objects again
    // within one context reuses the first delta.
    IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
    
    if (context.wasVisited(identityPair)) {
      delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
    }
    else {
      context.setVisited(identityPair);
      
      // With no other object, the delta only records null-ness: left not null, right null.
      if (o == null) {
        delta = new ClassTypeDelta();
        
        BooleanTypeDelta nullDelta = new BooleanTypeDelta();
        nullDelta.setLeft(Boolean.FALSE);
        nullDelta.setRight(Boolean.TRUE);
        delta.setNullDelta(nullDelta);
      }
      else if (!typeId().equals(o.typeId())) {
        delta = new ClassTypeDelta();
        
        StringTypeDelta typeIdDelta = new StringTypeDelta();
        typeIdDelta.setLeft(typeId());
        typeIdDelta.setRight(o.typeId());
        delta.setTypeIdDelta(typeIdDelta);
      }
      else {
        // A matching type id is taken to mean `o` is this class, which the cast requires.
        List<AttributeDelta> attributeDeltaList = deltaAttributes((LongTypeValidationError)o,
                                                                  context);
        // A null list means no attribute differed; `delta` then stays null and the method returns
        // null.
        if (attributeDeltaList != null) {
          delta = new ClassTypeDelta();
          delta.setTypeId(typeId());
          
          AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
          attributeDeltaList.toArray(attributeDeltas);
          delta.setAttributeDeltas(attributeDeltas);
        }
      }
      
      // Only non-null deltas are stored, so an identical pair is marked visited without details.
      if (delta != null) {
        context.setVisitedDetails(identityPair, delta);
      }
    }

    return delta;
  }

  protected List<AttributeDelta> deltaAttributes(LongTypeValidationError that,
                                                 DeltaContext context) {
    List<AttributeDelta> deltas = super.deltaAttributes(that, context);

    // With no policy registered for this type id, all three attributes are compared with their
    // default algorithm. With a policy, only the attributes it lists are compared, each with the
    // algorithm it names.
    ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
    if (classPolicy == null) {
      // An unset attribute is passed as null, not as its stored long. For example, unset on one
      // side and set to 0 on the other compares null with 0L and yields a delta.
      deltas = AttributeEngine.add(deltas, Engine.instance._minViolation.delta(_minViolationNull ? null : _minViolation,
                                                                               that._minViolationNull ? null : that._minViolation,
                                                                               context));
      deltas = AttributeEngine.add(deltas, Engine.instance._maxViolation.delta(_maxViolationNull ? null : _maxViolation,
                                                                               that._maxViolationNull ? null : that._maxViolation,
                                                                               context));
      deltas = AttributeEngine.add(deltas, Engine.instance._value.delta(_valueNull ? null : _value,
                                                                        that._valueNull ? null : that._value,
                                                                        context));
    }
    else {
      if (classPolicy.containsAttribute(LongTypeValidationError.Attributes.minViolation)) {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(LongTypeValidationError.Attributes.minViolation);
        
        deltas = AttributeEngine.add(deltas,
                                     Engine.instance._minViolation.delta(_minViolationNull ? null : _minViolation,
                                                                         that._minViolationNull ? null : that._minViolation,
                                                                         algorithm,
                                                                         context));
      }
      if (classPolicy.containsAttribute(LongTypeValidationError.Attributes.maxViolation)) {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(LongTypeValidationError.Attributes.maxViolation);
        
        deltas = AttributeEngine.add(deltas,
                                     Engine.instance._maxViolation.delta(_maxViolationNull ? null : _maxViolation,
                                                                         that._maxViolationNull ? null : that._maxViolation,
                                                                         algorithm,
                                                                         context));
      }
      if (classPolicy.containsAttribute(LongTypeValidationError.Attributes.value)) {
        TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(LongTypeValidationError.Attributes.value);
        
        deltas = AttributeEngine.add(deltas,
                                     Engine.instance._value.delta(_valueNull ? null : _value,
                                                                  that._valueNull ? null : that._value,
                                                                  algorithm,
                                                                  context));
      }
    }
    return deltas;
  }
  
  //
  // Attributes
  //
  
  public static enum Attributes
    implements Versioned {
    /**
     * This constant has no `AttributeEngine` field in this class's engine; only the other three
     * are compared, copied and validated here.
     */
    manualValidationErrorsMap,
    minViolation,
    maxViolation,
    value;
    
    @Override
    public boolean isSupportedBy(NMVersion version) {
      return true;
    }

  }

  
  //
  // Versioning
  //
  
  @Override
  public boolean isSupportedBy(NMVersion version) {
    return true;
  }
  
  //
  // Engine
  //
  
  public final static class Engine
    extends PrimitiveTypeValidationError.Engine {

    /**
     * Single shared engine, flagged non-abstract and final; all instance methods reach the
     * attribute engines through it.
     */
    public final static Engine instance = new Engine(LongTypeValidationError.class, 
                                                     false, true);
    
    public AttributeEngine<LongTypeValidationError.Attributes> _minViolation;
    public AttributeEngine<LongTypeValidationError.Attributes> _maxViolation;
    public AttributeEngine<LongTypeValidationError.Attributes> _value;

    protected Engine(Class<?> type, boolean isAbstract, boolean isFinal) {
      super(type, isAbstract, isFinal);
    }

    @Override
    protected void initialise() {
      // The superclass engines are set up first, then this class's three attribute engines.
      super.initialise();
      
      // One set instance is passed to all three attribute engines, so they share it.
      HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts =
          new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();
      
      // Each attribute gets its own `LongTypeEngine` and its own empty contextual engine and
      // optionality maps.
      TypeEngine defaultEngine = new LongTypeEngine(null, null, false, false);
      
      Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines =
          new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      
      Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality =
          new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      
      _minViolation = new AttributeEngine<LongTypeValidationError.Attributes>(
          LongTypeValidationError.Attributes.minViolation,
              true,
          defaultEngine,
          contextualEngines,
          contextualOptionality,
          affectingContexts);
      
      // New engine and map instances are created so that the max violation attribute shares no map
      // or engine object with min violation.
      defaultEngine = new LongTypeEngine(null, null, false, false);
      
      contextualEngines =
          new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      
      contextualOptionality =
          new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      
      _maxViolation = new AttributeEngine<LongTypeValidationError.Attributes>(
          LongTypeValidationError.Attributes.maxViolation,
              true,
          defaultEngine,
          contextualEngines,
          contextualOptionality,
          affectingContexts);
      
      defaultEngine = new LongTypeEngine(null, null, false, false);
      
      contextualEngines =
          new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
      
      contextualOptionality =
          new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
      
      _value = new AttributeEngine<LongTypeValidationError.Attributes>(
          LongTypeValidationError.Attributes.value,
              true,
          defaultEngine,
          contextualEngines,
          contextualOptionality,
          affectingContexts);

    }
    
    @Override
    public LongTypeValidationError create() {
      // Returns a blank instance with every attribute undefined.
      return new LongTypeValidationError();
    }
    
  }

}
