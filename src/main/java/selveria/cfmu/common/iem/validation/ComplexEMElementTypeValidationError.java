/*
 * Carries the two attributes common to the class and union validation errors: an
 * unsupported-version string and an array of manual error messages. It plugs them into the
 * engine-driven validation, deep copy, delta and deep-equality steps. Each of those methods first
 * runs the superclass step and then hands both fields to the matching AttributeEngine on the
 * static Engine singleton, so those engines must already exist, built in Engine.initialise, before
 * any of the steps runs. The discriminator maps a concrete instance to one of the two subtype
 * constants through typeId(Class).
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ArrayTypeEngine;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ComplexEMElementTypeValidationError extends EMElementTypeValidationError {
    /**
     * Returned by typeId() and used as the key for looking up this class's ClassDeltaPolicy in
     * deltaAttributes.
     */
    public static final String TYPE_ID = "common_validation_ComplexEMElementTypeValidationError";

    public String typeId() { return TYPE_ID; }
    public Object deltaId() { return this; }

    /**
     * Answers TYPE_ID only when the invoker is this class or its direct superclass, and defers up
     * the chain otherwise, so a subclass can give a different id to each invoker level.
     */
    public String typeId(final Class<?> invokerClass) {
        if ((invokerClass == ComplexEMElementTypeValidationError.class) || (invokerClass == ComplexEMElementTypeValidationError.class.getSuperclass())) {
            return TYPE_ID;
        }
        else {
            return super.typeId(invokerClass);
        }
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name that is not a Discriminator
     * constant, so this only works for instances whose typeId(Class) answers one of the two
     * constants for this class.
     */
    public static Discriminator discriminator(final ComplexEMElementTypeValidationError value) {
        return Discriminator.valueOf(value.typeId(ComplexEMElementTypeValidationError.class));
    }

    public enum Discriminator {
        common_validation_UnionTypeValidationError,
        common_validation_ClassTypeValidationError
    }

    private static final long serialVersionUID = 1L;

    /**
     * Read, copied, compared and diffed only through Engine.instance._unsupportedVersion.
     */
    private String _unsupportedVersion;

    /**
     * Handled through Engine.instance._manualValidationErrors, an array engine of strings.
     */
    private String[] _manualValidationErrors;

    public void setUnsupportedVersion(final String value) {
        _unsupportedVersion = value;
    }

    public String getUnsupportedVersion() {
        return _unsupportedVersion;
    }

    public void setManualValidationErrors(final String[] value) {
        _manualValidationErrors = value;
    }

    public String[] getManualValidationErrors() {
        return _manualValidationErrors;
    }

    @Override
    protected ClassTypeValidationError validateClass(final ValidateContext context, final NMVersion aipVersion) {
        final ClassTypeValidationError error = super.validateClass(context, aipVersion);

        final List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, aipVersion);
        final String[] emElementErrorsStr = null;
        final Map<String, List<ValidationError>> validationErrorsStr = null;

        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);
    }

    private List<AttributeValidationError> validateAttributes(final ValidateContext context, final NMVersion aipVersion) {
        // The list starts as null and each AttributeEngine.add call takes the running list plus
        // one attribute's result, unsupportedVersion first and then manualValidationErrors.
        List<AttributeValidationError> errors = null;	errors = AttributeEngine.add(errors, Engine.instance._unsupportedVersion.validate(_unsupportedVersion, context, aipVersion));

        errors = AttributeEngine.add(errors, Engine.instance._manualValidationErrors.validate(_manualValidationErrors, context, aipVersion));

        return errors;
    }

    /**
     * Superclass attributes are copied first, then each field goes through its own engine with the
     * same CopyContext, so one copy operation spans the whole object.
     */
    protected void deepCopyAttributes(final ComplexEMElementTypeValidationError copy, final CopyContext context) {
        super.deepCopyAttributes(copy, context);

        copy._unsupportedVersion = Engine.instance._unsupportedVersion.deepCopy(_unsupportedVersion, context);

        copy._manualValidationErrors = Engine.instance._manualValidationErrors.deepCopy(_manualValidationErrors, context);
    }

    protected List<AttributeDelta> deltaAttributes(final ComplexEMElementTypeValidationError ivalue, final DeltaContext context) {
        // With no policy registered under TYPE_ID, both fields are diffed with the engines'
        // default algorithm. With a policy, only the attributes it lists are diffed, each with the
        // algorithm it names. For example, a policy listing only unsupportedVersion yields no
        // delta for a changed manualValidationErrors array.
        List<AttributeDelta> deltas = super.deltaAttributes(ivalue, context);

        final ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
        if (classPolicy == null) {
            deltas = AttributeEngine.add(deltas, Engine.instance._unsupportedVersion.delta(_unsupportedVersion, ivalue._unsupportedVersion, context));

            deltas = AttributeEngine.add(deltas, Engine.instance._manualValidationErrors.delta(_manualValidationErrors, ivalue._manualValidationErrors, context));
        }
        else {
            if (classPolicy.containsAttribute(Attributes.unsupportedVersion)) {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.unsupportedVersion);
                deltas = AttributeEngine.add(deltas, Engine.instance._unsupportedVersion.delta(_unsupportedVersion, ivalue._unsupportedVersion, algorithm, context));
            }

            if (classPolicy.containsAttribute(Attributes.manualValidationErrors)) {
                final TypeDeltaAlgorithm algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.manualValidationErrors);
                deltas = AttributeEngine.add(deltas, Engine.instance._manualValidationErrors.delta(_manualValidationErrors, ivalue._manualValidationErrors, algorithm, context));
            }
        }

        return deltas;
    }

    /**
     * Neither field enters the hash, so the value is the superclass's.
     */
    public @Override int hashCode() {
        int code = super.hashCode();
        return code;
    }

    @Override
    public boolean deepEquals(final ComplexModelObject object, final EqualsContext context) {
        boolean equals = (this == object);
        if (!equals) {
            if (super.deepEquals(object, context)) {
                if (object instanceof ComplexEMElementTypeValidationError) {
                    final ComplexEMElementTypeValidationError that = (ComplexEMElementTypeValidationError)object;

                    if (Engine.instance._unsupportedVersion.deepEquals(_unsupportedVersion, that._unsupportedVersion, context)) {
                        if (Engine.instance._manualValidationErrors.deepEquals(_manualValidationErrors, that._manualValidationErrors, context)) {
                            equals = true;
                        }
                    }
                }
            }
        }

        return equals;
    }

    /**
     * Attribute keys for delta policies. Of these constants, deltaAttributes looks up only
     * unsupportedVersion and manualValidationErrors, and every constant reports itself supported
     * by any version.
     */
    public enum Attributes implements Versioned {
        manualValidationErrorsMap,
        typeId,
        unsupportedVersion,
        manualValidationErrors;

        @Override
        public boolean isSupportedBy(final NMVersion aipVersion) { return true; }
    }

    /**
     * Returns true for every version, so this class never rejects a version by itself.
     */
    public @Override boolean isSupportedBy(final NMVersion aipVersion) { return true; }

    public static class Engine extends EMElementTypeValidationError.Engine {
        /**
         * Singleton built at class initialisation, flagged abstract and not final, which matches
         * create always throwing.
         */
        public static final Engine instance = new Engine(ComplexEMElementTypeValidationError.class, true, false);

        public AttributeEngine<ComplexEMElementTypeValidationError.Attributes> _unsupportedVersion;
        public AttributeEngine<ComplexEMElementTypeValidationError.Attributes> _manualValidationErrors;

        protected Engine(final Class<?> type, final boolean isAbstract, final boolean isFinal) {
            super(type, isAbstract, isFinal);
        }

        @Override
        protected void initialise() {
            super.initialise();

            final HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

            {
                final TypeEngine defaultEngine = new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null);
                final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
                final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
                _unsupportedVersion = new AttributeEngine<ComplexEMElementTypeValidationError.Attributes>(Attributes.unsupportedVersion, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }

            {
                final TypeEngine defaultEngine = new ArrayTypeEngine(null, null, false, false, false, false, new StringTypeEngine(ExchangeModelType.IEM, null, null, false, false, null, null));
                final Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
                final Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
                _manualValidationErrors = new AttributeEngine<ComplexEMElementTypeValidationError.Attributes>(Attributes.manualValidationErrors, true, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
            }

        }

        /**
         * Always throws EngineException, since the class is abstract.
         */
        public ComplexEMElementTypeValidationError create() { throw new EngineException("Cannot instantiate abstract class \\'selveria.cfmu.common.iem.validation.ComplexEMElementTypeValidationError\\'"); }
    }
}
