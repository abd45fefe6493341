/*
 * Holds a validation error for an int-valued attribute, with three optional int attributes:
 * minViolation, maxViolation and value. Each is stored as a raw int plus a flag that marks it
 * undefined, and getters throw while that flag is set. The nested Engine singleton builds one
 * AttributeEngine per attribute. copy, deepEquals, validate and delta first delegate to the
 * superclass for inherited attributes, then pass each raw value and its flag to those engines.
 * validate and delta record each object or pair they process in the passed context, so a cycle
 * does not recurse indefinitely.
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
import selveria.cfmu.common.em.engine.IntTypeEngine;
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
import java.util.Set;

/**
 * <p>
 * <b><font size="+2"> <font color="#99CC00">Int</font><font
 * color="#FF0000">TypeValidationError</font> </font></b>
 * </p>
 *
 */
public final class IntTypeValidationError
        extends PrimitiveTypeValidationError
{
    private static final long serialVersionUID = 1L;

    /**
     * Identifier returned by typeId(); delta compares it to spot a change of type, and
     * deltaAttributes uses it to look up a ClassDeltaPolicy.
     */
    public static final String TYPE_ID = "common_validation_IntTypeValidationError";

    @Override
    public String typeId()
    {
        return TYPE_ID;
    }

    @Override
    public Object deltaId()
    {
        // The delta identity is the object reference itself rather than any attribute value.
        return this;
    }

    @Override
    public String typeId(Class<?> invokerClass)
    {
        String typeId;

        // Answers TYPE_ID both for this class and for its direct superclass, and lets the
        // superclass resolve any other invoker class.
        if (   invokerClass == IntTypeValidationError.class || invokerClass == IntTypeValidationError.class.getSuperclass())
        {
            typeId = TYPE_ID;
        }
        else
        {
            typeId = super.typeId(invokerClass);
        }

        return typeId;
    }


    /**
     * <p>
     * <b><font size="+1"> <font color="#99CC00">Enumeration of</font> <font
     * color="#FF0000">attributes</font></font></b>
     * </p>
     */
    public static enum Attributes
            implements Versioned
    {
        /** Attribute <code>manualValidationErrorsMap</code> */
        manualValidationErrorsMap,

        /** Attribute <code>minViolation</code> */
        minViolation,

        /** Attribute <code>maxViolation</code> */
        maxViolation,

        /** Attribute <code>value</code> */
        value,
        ;

        /**
         * @return true, every attribute is supported by all versions
         * @see selveria.cfmu.common.em.Versioned#isSupportedBy(NMVersion)
         */
        @Override
        public boolean isSupportedBy(NMVersion version)
        {
            // Every constant answers true for any version, null included, because the argument is
            // never read.
            return true;
        }
    }

    @Override
    public boolean isSupportedBy(NMVersion version)
    {
        // The type as a whole is likewise accepted for any version; the parameter is not read.
        return true;
    }

    public static final class Engine
            extends PrimitiveTypeValidationError.Engine
    {
        /**
         * Singleton used by every instance method for attribute comparison, validation and delta,
         * created as a concrete, final engine for this class.
         */
        public static final Engine instance = new Engine(IntTypeValidationError.class, false, true);

        /**
         * One engine per int attribute, assigned only in initialise(); the instance methods
         * dereference them, so they rely on initialise having run.
         */
        public AttributeEngine<Attributes> _minViolation;
        public AttributeEngine<Attributes> _maxViolation;
        public AttributeEngine<Attributes> _value;
        @Override
        protected void initialise()
        {
            // Superclass attributes are set up first; the three engines below are then built the
            // same way.
            super.initialise();

            // A single set instance is handed to all three attribute engines, so the same set is
            // seen by each of them.
            final Set<ValidationContext> affectingContexts = new HashSet<ValidationContext>();
            {
                TypeEngine defaultEngine;
                {
                    // Default int engine for minViolation; with both contextual maps below left
                    // empty, no per-context engine or optionality is registered for this
                    // attribute.
                    defaultEngine = new IntTypeEngine(null, null, Boolean.FALSE, Boolean.FALSE);
                }

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                {
                }

                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                {
                }

                _minViolation =
                        new AttributeEngine<Attributes>(Attributes.minViolation,
                                                        true,
                                                        defaultEngine,
                                                        contextualEngines,
                                                        contextualOptionality,
                                                        affectingContexts);

            }
            {
                TypeEngine defaultEngine;
                {
                    // Same configuration as minViolation: default IntTypeEngine and empty
                    // contextual maps.
                    defaultEngine = new IntTypeEngine(null, null, Boolean.FALSE, Boolean.FALSE);
                }

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                {
                }

                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                {
                }

                _maxViolation =
                        new AttributeEngine<Attributes>(Attributes.maxViolation,
                                                        true,
                                                        defaultEngine,
                                                        contextualEngines,
                                                        contextualOptionality,
                                                        affectingContexts);

            }
            {
                TypeEngine defaultEngine;
                {
                    // Same configuration again for value, sharing affectingContexts with the other
                    // two engines.
                    defaultEngine = new IntTypeEngine(null, null, Boolean.FALSE, Boolean.FALSE);
                }

                Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
                {
                }

                Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
                {
                }

                _value =
                        new AttributeEngine<Attributes>(Attributes.value,
                                                        true,
                                                        defaultEngine,
                                                        contextualEngines,
                                                        contextualOptionality,
                                                        affectingContexts);

            }

        }

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        public IntTypeValidationError create()
        {
            // Returns a fresh instance whose three attributes all start undefined.
            return new IntTypeValidationError();
        }
    }

    private int _minViolation;
    /**
     * The flag starts true, so a new object reports minViolation as undefined even though the int
     * field reads 0.
     */
    private boolean _minViolationNull = true;

    private int _maxViolation;
    private boolean _maxViolationNull = true;

    private int _value;
    private boolean _valueNull = true;

    public void setMinViolation(int minViolation)
    {
        _minViolation = minViolation;
        // Clearing the flag is what makes the value defined; the int alone can't tell 0 from
        // unset.
        _minViolationNull = false;
    }

    public int getMinViolation()
    {
        // Reading an undefined attribute throws rather than returning the stale or default int.
        if (_minViolationNull)
        {
            throw new UndefinedPrimitiveFieldException("minViolation");
        }

        return _minViolation;
    }

    public void setMinViolationNull()
    {
        // Only the flag changes: the old int stays in the field, hidden from getMinViolation but
        // still passed alongside the true flag to the engines.
        _minViolationNull = true;
    }

    public boolean isMinViolationNull()
    {
        return _minViolationNull;
    }

    public void setMaxViolation(int maxViolation)
    {
        _maxViolation = maxViolation;
        // As with minViolation, setting a value is the only way the flag becomes false.
        _maxViolationNull = false;
    }

    public int getMaxViolation()
    {
        // Same guard as getMinViolation, for maxViolation.
        if (_maxViolationNull)
        {
            throw new UndefinedPrimitiveFieldException("maxViolation");
        }

        return _maxViolation;
    }

    public void setMaxViolationNull()
    {
        // Leaves the previous int in place; only the flag marks it undefined.
        _maxViolationNull = true;
    }

    public boolean isMaxViolationNull()
    {
        return _maxViolationNull;
    }

    public void setValue(int value)
    {
        _value = value;
        _valueNull = false;
    }

    public int getValue()
    {
        // Same guard as the other getters, for value.
        if (_valueNull)
        {
            throw new UndefinedPrimitiveFieldException("value");
        }

        return _value;
    }

    public void setValueNull()
    {
        _valueNull = true;
    }

    public boolean isValueNull()
    {
        return _valueNull;
    }


    @Override
    public int hashCode()
    {
        int _hash = 0;
        
        // The hash comes from the superclass only, so instances that differ just in the three int
        // attributes hash alike.
        _hash = super.hashCode();
        return _hash;
    }

    /**
     * {@inheritDoc}
     *
     * <br>
     * This method returns an IntTypeValidationError
     *
     * @see ModelObject#copy()
     */
    @Override
    public IntTypeValidationError copy()
    {
        // Starts a deep copy with a fresh IEM copy context; deepCopy takes a context supplied by
        // the caller instead.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        // Identical references are equal at once; otherwise the inherited attributes must match, o
        // must be an IntTypeValidationError, and then each int attribute must match.
        boolean equals = (this == o);

        if (!equals && super.deepEquals(o, context) && o instanceof IntTypeValidationError)
        {
            IntTypeValidationError that = (IntTypeValidationError) o;

            // Each engine compares value and null flag together, and the && chain stops at the
            // first mismatch; for example, differing minViolation skips the maxViolation and value
            // checks.
            equals = Engine.instance._minViolation.deepEquals(this._minViolation,
                                                              this._minViolationNull,
                                                              that._minViolation,
                                                              that._minViolationNull,
                                                              context) &&
                     Engine.instance._maxViolation.deepEquals(this._maxViolation,
                                                              this._maxViolationNull,
                                                              that._maxViolation,
                                                              that._maxViolationNull,
                                                              context) &&
                     Engine.instance._value.deepEquals(this._value,
                                                       this._valueNull,
                                                       that._value,
                                                       that._valueNull,
                                                       context);
        }

        return equals;
    }

    /**
     * @return {@link ClassTypeValidationError}
     */
    @Override
    public ClassTypeValidationError validate(final ValidateContext context, final NMVersion version)
    {
        ClassTypeValidationError result = null;

        // A repeated request within one context returns the stored result instead of validating
        // again.
        if (context.wasVisited(this))
        {
            result = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        else
        {
            // Marked visited before validating, so a re-entrant call for this object during
            // validateClass takes the branch above instead of recursing; the details are stored
            // only after validateClass returns.
            context.setVisited(this);

            result = validateClass(context, version);

            context.setVisitedDetails(this, result);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * <br>
     * Validates this IntTypeValidationError such that its attributes
     * are valid, as well as that those semantic rules defined for this object
     * or its super objects (if defined) are met.
     *
     * @return {@link ClassTypeValidationError}
     */
    @Override
    protected ClassTypeValidationError validateClass(final ValidateContext context, final NMVersion version)
    {
        // Inherited attribute errors come first and are then merged with this class's own.
        ClassTypeValidationError result = super.validateClass(context, version);

        final List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        // This class contributes no element or semantic error strings, so both arguments are
        // passed to ClassTypeEngine.add as null.
        final String[] emElementErrorsStr = null;

        final Map<String, List<ValidationError>> validationErrorsStr = null;

        // Merges the attribute errors into the superclass result under this object's type id.
        result = ClassTypeEngine.add(typeId(), result, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);

        return result;
    }


    private List<AttributeValidationError> validateAttributes(final ValidateContext context, final NMVersion version)
    {
        // Starts as null and is passed through AttributeEngine.add each time, keeping the list it
        // returns; attributes are checked in the order minViolation, maxViolation, value.
        List<AttributeValidationError> result = null;

        result = AttributeEngine.add(result,
                                     Engine.instance._minViolation.validate(_minViolation,
                                                                            _minViolationNull,
                                                                            context,
                                                                            version));
        result = AttributeEngine.add(result,
                                     Engine.instance._maxViolation.validate(_maxViolation,
                                                                            _maxViolationNull,
                                                                            context,
                                                                            version));
        result = AttributeEngine.add(result,
                                     Engine.instance._value.validate(_value,
                                                                     _valueNull,
                                                                     context,
                                                                     version));
        
        return result;
    }



    /**
     * @param context
     *            a copy context
     * @return IntTypeValidationError copied.
     * @see ModelObject#deepCopy(CopyContext)
     */
    @Override
    public IntTypeValidationError deepCopy(final CopyContext context)
    {
        final IntTypeValidationError copy = new IntTypeValidationError();

        // Fills the new copy through deepCopyAttributes, so superclass fields are copied as well.
        deepCopyAttributes(copy, context);

        return copy;
    }

    /**
     * Copies the attributes of this object into the given copy.
     *
     * @param copy
     *            the copy to set
     * @param context
     *            the context
     */
    protected void deepCopyAttributes(final IntTypeValidationError copy, final CopyContext context)
    {
        // Superclass attributes are copied first.
        super.deepCopyAttributes(copy, context);

        /*
         * Copy all attribute fields of the object.
         */
        copy._minViolation = this._minViolation;
        // Flags are copied with the ints, so an undefined attribute stays undefined in the copy
        // even if its hidden int is non-zero.
        copy._minViolationNull = this._minViolationNull;

        copy._maxViolation = this._maxViolation;
        copy._maxViolationNull = this._maxViolationNull;

        copy._value = this._value;
        copy._valueNull = this._valueNull;

    }


    /**
     * @param o
     *            the object which this instance is compared to
     * @param context
     *            the delta context
     * @return {@link ClassTypeDelta}
     * @see ModelObject#delta(ModelObject, DeltaContext)
     */
    @Override
    public ClassTypeDelta delta(final ModelObject o, final DeltaContext context)
    {
        ClassTypeDelta result = null;

        // The pair of this and o is the memo key, so each comparison runs once per delta context.
        final IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);

        if (context.wasVisited(identityPair))
        {
            result = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else
        {
            // Marked visited before computing, so a cycle that reaches the same pair returns
            // whatever details are stored instead of recursing.
            context.setVisited(identityPair);

            if (o == null)
            {
                // Other side missing: the delta records a null state going from FALSE on this side
                // to TRUE on the other.
                result = new ClassTypeDelta();

                BooleanTypeDelta nullDelta = new BooleanTypeDelta();

                nullDelta.setLeft(Boolean.FALSE);
                nullDelta.setRight(Boolean.TRUE);

                result.setNullDelta(nullDelta);
            }
            else if (!typeId().equals(o.typeId()))
            {
                // Different type ids: only the type change is reported, this id on the left and
                // the other's on the right, with no attribute comparison.
                result = new ClassTypeDelta();

                final StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());

                result.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                // Same type id, so the two objects are compared attribute by attribute.
                List<AttributeDelta> attributeDeltaList = deltaAttributes((IntTypeValidationError)o, context);

                // A null list means no attribute differs; result stays null and the caller sees no
                // delta.
                if (attributeDeltaList != null)
                {
                    result = new ClassTypeDelta();

                    result.setTypeId(typeId());

                    // Copies the list into an array sized exactly to it, as setAttributeDeltas
                    // takes an array.
                    final AttributeDelta[] tmp = new AttributeDelta[attributeDeltaList.size()];

                    attributeDeltaList.toArray(tmp);

                    result.setAttributeDeltas(tmp);
                }
            }

            // Only real deltas are stored; for equal objects the pair stays marked visited with no
            // details stored.
            if (result != null)
            {
                context.setVisitedDetails(identityPair, result);
            }
        }

        return result;
    }

    /**
     * Make list of attribute deltas between two instances of this type
     *
     * @param that
     *            the target object
     * @param context
     *            the delta context
     * @return the list of attribute deltas
     */
    protected List<AttributeDelta> deltaAttributes(final IntTypeValidationError that, final DeltaContext context)
    {
        // Inherited attribute deltas first, then this class's three are added to the same list.
        List<AttributeDelta> result = super.deltaAttributes(that, context);

        // A policy registered under TYPE_ID limits which attributes are compared and chooses their
        // algorithm.
        final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);

        // Without a policy, all three attributes are compared with the engine's default delta; an
        // undefined side is passed as null, so a defined minViolation of 5 against an undefined
        // one gives delta(5, null).
        if (classPolicy == null )
        {
            result = AttributeEngine.add(result,
                                         Engine.instance._minViolation.delta(!_minViolationNull ? Integer.valueOf(_minViolation) : null,
                                                                             !that._minViolationNull ? Integer.valueOf(that._minViolation) : null,
                                                                             context));

            result = AttributeEngine.add(result,
                                         Engine.instance._maxViolation.delta(!_maxViolationNull ? Integer.valueOf(_maxViolation) : null,
                                                                             !that._maxViolationNull ? Integer.valueOf(that._maxViolation) : null,
                                                                             context));

            result = AttributeEngine.add(result,
                                         Engine.instance._value.delta(!_valueNull ? Integer.valueOf(_value) : null,
                                                                      !that._valueNull ? Integer.valueOf(that._value) : null,
                                                                      context));

        }
        else
        {
            // With a policy, only the attributes it contains are compared, each with the algorithm
            // the policy assigns; an attribute the policy omits adds no delta.
            if ( classPolicy.containsAttribute(Attributes.minViolation) )
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.minViolation);
                result = AttributeEngine.add(result,
                                             Engine.instance._minViolation.delta(!_minViolationNull ? Integer.valueOf(_minViolation) : null,
                                                                                 !that._minViolationNull ? Integer.valueOf(that._minViolation) : null,
                                                                                 algorithm,
                                                                                 context));
            }

            // maxViolation follows the same rule: skipped unless the policy contains it.
            if ( classPolicy.containsAttribute(Attributes.maxViolation) )
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.maxViolation);
                result = AttributeEngine.add(result,
                                             Engine.instance._maxViolation.delta(!_maxViolationNull ? Integer.valueOf(_maxViolation) : null,
                                                                                 !that._maxViolationNull ? Integer.valueOf(that._maxViolation) : null,
                                                                                 algorithm,
                                                                                 context));
            }

            // value is handled last, after the two violation attributes.
            if ( classPolicy.containsAttribute(Attributes.value) )
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.value);
                result = AttributeEngine.add(result,
                                             Engine.instance._value.delta(!_valueNull ? Integer.valueOf(_value) : null,
                                                                          !that._valueNull ? Integer.valueOf(that._value) : null,
                                                                          algorithm,
                                                                          context));
            }

        }

        return result;
    }

}
