/*
 * Type engine for String values: it compares them with equals, copies them by sharing the
 * instance, and checks them against optional length bounds and a compiled pattern. Its deltas also
 * note a switch between null and non-null. Constraints are fixed at construction, and a null bound
 * or pattern turns that check off. validate gathers every violation into one
 * StringTypeValidationError, created on the first failure, and returns null when the value passes.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.common.iem.validation.StringTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

public abstract class AbstractStringTypeEngine extends ObjectTypeEngine {
	
	private Integer minLength;
    private Integer maxLength;
    private Boolean minLengthExclusive;
    private Boolean maxLengthInclusive;
    private PatternValidator patternValidator;
    private String patternValidationMessage;

	/**
	 * No constraints at all; with a null pattern no validator is built, so no engine instance is
	 * looked up.
	 */
	protected AbstractStringTypeEngine() {
        this(null, null, null, null, null, null, null);
    }
	
	protected AbstractStringTypeEngine(
	        final ExchangeModelType modelType,
	        final Integer minLength,
	        final Integer maxLength,
	        final Boolean minLengthExclusive,
            final Boolean maxLengthInclusive,
	        final String pattern) {
	    this(modelType, minLength, maxLength, minLengthExclusive, maxLengthInclusive, pattern, null);
	}
	
	protected AbstractStringTypeEngine(
	        final ExchangeModelType modelType,
	        final Integer minLength,
	        final Integer maxLength, 
	        final Boolean minLengthExclusive,
	        final Boolean maxLengthInclusive,
	        final String pattern,
	        final String patternValidationMessage) {
	    this.minLength = minLength;
	    this.maxLength = maxLength;
	    this.minLengthExclusive = minLengthExclusive;
	    this.maxLengthInclusive = maxLengthInclusive;
	    this.patternValidationMessage = patternValidationMessage;
	    // An empty pattern counts as absent; otherwise the validator comes from the engine for the
	    // given model type and is compiled once here, so validate only has to call matches.
	    if (pattern != null && !pattern.isEmpty()) {
	        patternValidator = Engine.getInstance(modelType).newPatternValidator(pattern);
	        patternValidator.compile();
	    } else {
	        patternValidator = null;
	    }
	}
	
	@Override
    public Class<?> getHandledType(final EngineContext<?, ?> context) {
        return String.class;
    }

	/**
	 * The same reference, including both null, or equal content counts as equal.
	 */
	@Override
	public boolean deepEquals(final Object left, final Object right, final EqualsContext context) {
		return left == right || left != null && left.equals(right);
	}

	@Override
	public TypeValidationError validate(final Object valueObject, final ValidateContext context,
	        final NMVersion nmVersion) {
		StringTypeValidationError error = null;
		final String value = (String)valueObject;
		if (minLength != null) {
		    // The exclusive flag makes the bound strict: with minLength 3, "abc" fails when
		    // exclusive and passes otherwise.
		    boolean valid = minLengthExclusive ? value.length() > minLength : value.length() >= minLength;
		    if (!valid) {
		        error = new StringTypeValidationError();
	            error.setMinLengthViolation(minLength);
	            error.setValue(value);
		    }
		}
		if (maxLength != null) {
		    // The inclusive flag admits the bound itself: with maxLength 5, a five-character value
		    // passes when inclusive and fails otherwise.
		    boolean valid = maxLengthInclusive ? value.length() <= maxLength : value.length() < maxLength;
		    if (!valid) {
		        // Reuse the error from the minimum check, so both violations land in one object.
		        if (error == null) {
		            error = new StringTypeValidationError();
		        }
		        error.setMaxLengthViolation(maxLength);
		        error.setValue(value);
		    }
		}
		if (patternValidator != null && !patternValidator.matches(value)) {
		    if (error == null) {
                error = new StringTypeValidationError();
            }
		    // Reports the custom message if one was given, else the raw pattern text.
		    error.setPatternViolation(patternValidationMessage != null 
		            ? patternValidationMessage : patternValidator.pattern());
            error.setValue(value);
		}
		return error;
	}

    @Override
    public Object deepCopy(final Object value, final CopyContext context) {
        // Strings are immutable, so the value itself is returned instead of a copy.
        return value;
    }

    @Override
    public StringTypeDelta delta(final Object left, final Object right, final DeltaContext context) {
        StringTypeDelta delta = null;
        // Identical references, including both null, give no delta.
        if (left != right) {
            if (left == null) {
                delta = new StringTypeDelta();
                // Left null and right set: the null delta records the flag going from true to
                // false, and left is stored as null.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
                delta.setLeft((String)left);
                delta.setRight((String)right);
            } else if (right == null) {
                delta = new StringTypeDelta();
                // Left set and right null: the null delta goes from false to true, and right is
                // stored as null.
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                delta.setLeft((String)left);
                delta.setRight((String)right);
            } else if (!left.equals(right)) {
                delta = new StringTypeDelta();
                delta.setLeft((String)left);
                delta.setRight((String)right);
            }
        }
        return delta;
    }
}
