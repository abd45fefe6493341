package selveria.cfmu.common.em.engine;

/**
 * {@link TypeEngine} for handling string types defined in exchange models.
 * 
 */
public final class StringTypeEngine extends AbstractStringTypeEngine {
    // this can be used for holding a non-configured default engine instance
    public static StringTypeEngine instance = new StringTypeEngine();

    /**
     * Creates an unconstrained string type engine.
     */
    public StringTypeEngine() {
        // No model type and no constraints; the parent receives every argument as null.
        super(null, null, null, null, null, null, null);
    }

    /**
     * Creates a string type engine with the given constraints.
     * 
     * @param minLength
     *            the minimum length of string values
     * @param maxLength
     *            the maximum length of string values
     * @param minLengthExclusive
     *            {@code true} for text length violation if string size is equal to {@code minLength}
     * @param maxLengthInclusive
     *            {@code true} if string size may be equal to {@code maxLength}
     * @param pattern
     *            the pattern values should match against
     */
    public StringTypeEngine(ExchangeModelType modelType, Integer minLength, Integer maxLength, Boolean minLengthExclusive, Boolean maxLengthInclusive, String pattern) {
        // Builds the engine with no custom pattern validation message.
        this(modelType, minLength, maxLength, minLengthExclusive, maxLengthInclusive, pattern, null);
    }

    public StringTypeEngine(ExchangeModelType modelType, Integer minLength, Integer maxLength, Boolean minLengthExclusive, Boolean maxLengthInclusive, String pattern,
            String patternValidationMessage) {
        super(modelType, minLength, maxLength, minLengthExclusive, maxLengthInclusive, pattern, patternValidationMessage);
    }
}
