/*
 * Passes every configuration value straight to AbstractStringTypeEngine and adds no behaviour of
 * its own. A shared instance is built with all settings null.
 */
package selveria.cfmu.common.em.engine;

public final class I18NStringTypeEngine
        extends AbstractStringTypeEngine
{
    /**
     * Shared engine built by the no-argument constructor, so all seven settings reach the
     * superclass as null.
     */
    public static I18NStringTypeEngine instance = new I18NStringTypeEngine();

    public I18NStringTypeEngine() {
        super(null, null, null, null, null, null, null);
    }

    public I18NStringTypeEngine(ExchangeModelType modelType,
                                Integer minLength,
                                Integer maxLength,
                                Boolean minLengthExclusive,
                                Boolean maxLengthInclusive,
                                String pattern)
    {
        // Same as the seven-argument form, with patternValidationMessage passed as null.
        super(modelType, minLength, maxLength, minLengthExclusive, maxLengthInclusive, pattern, null);
    }

    public I18NStringTypeEngine(ExchangeModelType modelType,
                                Integer minLength,
                                Integer maxLength,
                                Boolean minLengthExclusive,
                                Boolean maxLengthInclusive,
                                String pattern,
                                String patternValidationMessage)
    {
        super(modelType, minLength, maxLength, minLengthExclusive, maxLengthInclusive, pattern, patternValidationMessage);
    }
}
