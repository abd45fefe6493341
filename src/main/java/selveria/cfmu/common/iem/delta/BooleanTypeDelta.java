/*
 * Records a change in a Boolean value as a left and a right Boolean, on top of whatever
 * PrimitiveTypeDelta holds; the delta methods use it, with left false and right true, to mark a
 * comparison against null. Copying, comparing, validating and diffing each run the superclass
 * version first and then handle left and right through the attribute engines of the singleton
 * Engine. Validation and diffing keep visited bookkeeping in the passed context, so each object or
 * pair is processed once. A ClassDeltaPolicy under TYPE_ID can limit which of the two fields are
 * diffed.
 */
package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.BooleanWrapperTypeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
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

public final class BooleanTypeDelta extends PrimitiveTypeDelta
{
    private static final long serialVersionUID = 1L;
    /**
     * Returned by typeId, compared with the other side's id in delta, and the key under which
     * deltaAttributes looks up a ClassDeltaPolicy.
     */
    public static final String TYPE_ID = "common_delta_BooleanTypeDelta";
    private Boolean _left;
    private Boolean _right;

    @Override
    public String typeId()
    {
        return TYPE_ID;
    }

    @Override
    public Object deltaId()
    {
        return this;
    }

    @Override
    public String typeId(Class<?> invokerClass)
    {
        // Answers TYPE_ID only when the invoker is this class or its direct superclass; any other
        // invoker gets the superclass's answer. Example: BooleanTypeDelta.class or
        // PrimitiveTypeDelta.class gives TYPE_ID, while another class falls through to
        // super.typeId(invokerClass).
        return (((invokerClass != BooleanTypeDelta.class) && (invokerClass != BooleanTypeDelta.class.getSuperclass())) ? super.typeId(invokerClass) : TYPE_ID);
    }

    public void setLeft(Boolean _left)
    {
        this._left = _left;
    }

    public Boolean getLeft()
    {
        return this._left;
    }

    public void setRight(Boolean _right)
    {
        this._right = _right;
    }

    public Boolean getRight()
    {
        return this._right;
    }

    @Override
    public int hashCode()
    {
        // left and right are not mixed into the hash, which comes only from the superclass.
        @SuppressWarnings("hiding")
        int code = super.hashCode();
        return code;
    }

    @Override
    public BooleanTypeDelta copy()
    {
        // Deep copy with a fresh IEM CopyContext; the return type is narrowed to BooleanTypeDelta.
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        boolean equals = (this == o);
        // The same reference is equal at once; otherwise the superclass comparison must pass
        // before the type is checked, so a mismatch in inherited state ends the comparison early.
        if (!equals && super.deepEquals(o, context) && (o instanceof BooleanTypeDelta))
        {
            BooleanTypeDelta that = (BooleanTypeDelta) o;
            // Both Booleans go through their attribute engines, and && skips right when left
            // already differs.
            equals = BooleanTypeDelta.Engine.instance._left.deepEquals(_left, that._left, context) && BooleanTypeDelta.Engine.instance._right.deepEquals(_right, that._right, context);
        }
        return equals;
    }

    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;
        // One result per object is cached in the context, and repeat visits return it without
        // validating again.
        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError) context.getVisitedDetails(this);
        }
        else
        {
            // Marked visited before validating, so a cycle back to this object takes the cached
            // branch instead of recursing.
            context.setVisited(this);
            error = validateClass(context, version);
            context.setVisitedDetails(this, error);
        }
        return error;
    }

    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        // Starts from the superclass error, so inherited checks come first, then merges the left
        // and right results under this class's type id.
        ClassTypeValidationError error = super.validateClass(context, version);

        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        String[] emElementErrorsStr = null;
        Map<String, List<ValidationError>> validationErrorsStr = null;

        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        // Accumulates from null, with left's result first, then right's.
        List<AttributeValidationError> errors = null;
        errors = AttributeEngine.add(errors, BooleanTypeDelta.Engine.instance._left.validate(_left, context, version));
        errors = AttributeEngine.add(errors, BooleanTypeDelta.Engine.instance._right.validate(_right, context, version));
        return errors;
    }

    @Override
    public BooleanTypeDelta deepCopy(CopyContext context)
    {
        BooleanTypeDelta copy = new BooleanTypeDelta();
        deepCopyAttributes(copy, context);
        return copy;
    }

    protected void deepCopyAttributes(BooleanTypeDelta copy, CopyContext context)
    {
        // Superclass fields are copied first, then left and right, all through the same
        // CopyContext.
        super.deepCopyAttributes(copy, context);
        copy._left = BooleanTypeDelta.Engine.instance._left.deepCopy(this._left, context);
        copy._right = BooleanTypeDelta.Engine.instance._right.deepCopy(this._right, context);
    }

    @Override
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;
        // Cached per ordered pair of this and o, so repeated or cyclic comparisons are computed
        // once.
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
        }
        else
        {
            context.setVisited(identityPair);

            // A null counterpart is described by a nested BooleanTypeDelta with left false and
            // right true rather than by field differences.
            if (o == null)
            {
                delta = new ClassTypeDelta();
                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(false);
                nullDelta.setRight(true);
                delta.setNullDelta(nullDelta);
            }
            else if (!typeId().equals(o.typeId()))
            {
                delta = new ClassTypeDelta();
                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(typeId());
                typeIdDelta.setRight(o.typeId());
                delta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                List<AttributeDelta> attributeDeltaList = deltaAttributes((BooleanTypeDelta) o, context);
                // A null list means neither inherited nor own attributes differ, so delta stays
                // null.
                if (attributeDeltaList != null)
                {
                    delta = new ClassTypeDelta();
                    delta.setTypeId(typeId());
                    @SuppressWarnings("hiding")
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Stored only when non-null; an equal pair stays visited with no details.
            if (delta != null)
            {
                context.setVisitedDetails(identityPair, delta);
            }
        }
        return delta;
    }

    protected List<AttributeDelta> deltaAttributes(BooleanTypeDelta that, DeltaContext context)
    {
        // Begins with the superclass's attribute deltas and adds left and right to that same list.
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(BooleanTypeDelta.TYPE_ID);
        // Without a policy for TYPE_ID both fields are diffed with their default algorithm; with
        // one, only listed fields are diffed, each with the algorithm the policy names. Example: a
        // policy that lists only right leaves a change of left from true to false unreported.
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, BooleanTypeDelta.Engine.instance._left.delta(_left, that._left, context));
            deltas = AttributeEngine.add(deltas, BooleanTypeDelta.Engine.instance._right.delta(_right, that._right, context));
        }
        else
        {
            if (classPolicy.containsAttribute(BooleanTypeDelta.Attributes.left))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(BooleanTypeDelta.Attributes.left);
                deltas = AttributeEngine.add(deltas, BooleanTypeDelta.Engine.instance._left.delta(_left, that._left, algorithm, context));
            }
            if (classPolicy.containsAttribute(BooleanTypeDelta.Attributes.right))
            {
                TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(BooleanTypeDelta.Attributes.right);
                deltas = AttributeEngine.add(deltas, BooleanTypeDelta.Engine.instance._right.delta(_right, that._right, algorithm, context));
            }
        }
        return deltas;
    }

    @Override
    public boolean isSupportedBy(NMVersion version)
    {
        // Every version supports this class and each of its attributes.
        return true;
    }

    public static enum Attributes implements Versioned
    {
        nullDelta,
        left,
        right;

        @Override
        public boolean isSupportedBy(NMVersion version)
        {
            return true;
        }
    }

    public static final class Engine extends PrimitiveTypeDelta.Engine
    {
        /**
         * Singleton that supplies the left and right attribute engines used by every instance
         * method.
         */
        public static final BooleanTypeDelta.Engine instance = new BooleanTypeDelta.Engine(BooleanTypeDelta.class, false, true);

        /**
         * Set in initialise, after the superclass has set up its own engines.
         */
        public AttributeEngine<BooleanTypeDelta.Attributes> _left;
        public AttributeEngine<BooleanTypeDelta.Attributes> _right;

        @Override
        protected void initialise()
        {
            super.initialise();
            // One set shared by both attribute engines.
            @SuppressWarnings("hiding")
            HashSet<ValidationContext> affectingContexts = new HashSet<ValidationContext>();

            // left and right each get their own BooleanWrapperTypeEngine and empty maps, so no
            // contextual engine or optionality override applies.
            TypeEngine defaultEngine = new BooleanWrapperTypeEngine();
            Map<ValidationContext, TypeEngine> contextualEngines = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality = new HashMap<ValidationContext, AttributePresence>();
            _left = new AttributeEngine<BooleanTypeDelta.Attributes>(BooleanTypeDelta.Attributes.left, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            TypeEngine defaultEngine1 = new BooleanWrapperTypeEngine();
            Map<ValidationContext, TypeEngine> contextualEngines1 = new HashMap<ValidationContext, TypeEngine>();
            Map<ValidationContext, AttributePresence> contextualOptionality1 = new HashMap<ValidationContext, AttributePresence>();
            _right = new AttributeEngine<BooleanTypeDelta.Attributes>(BooleanTypeDelta.Attributes.right, false, defaultEngine1, contextualEngines1, contextualOptionality1, affectingContexts);
        }

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        @Override
        public BooleanTypeDelta create()
        {
            // Factory for an empty instance with left and right null.
            return new BooleanTypeDelta();
        }
    }
}
