/*
 * Renders a validation error tree as indented plain text, collected in a StringBuilder and read
 * back through asString. The open overloads write an element's heading and usually raise
 * nestingLevel, the close overloads lower it again, and the report overloads append leaf details
 * to the current line without touching the level. Because newLine indents by the current level,
 * child headings appear beneath and inside their parents. The static report factory builds a
 * report only for input or output method errors.
 */
package selveria.cfmu.common.iem.validation;

public final class DefaultValidationReport extends ValidationReport {
    private static final String NEW_LINE = "\n";

    /**
     * Returns null for any status other than INPUT_ERROR and OUTPUT_ERROR. For those two it
     * creates a report with two-space indentation and passes it the status and the method's
     * validation error.
     */
    public static DefaultValidationReport report(final MethodResult<?> result){
        DefaultValidationReport report = null;

        switch (result.getStatus()){
            case INPUT_ERROR:
            case OUTPUT_ERROR:
                report = new DefaultValidationReport();
                report.report( result.getStatus(), result.getValidationError() );
                break;
        }

        return report;
    }

    @SuppressWarnings({"StringBufferField"})
    private StringBuilder buffer;

    /**
     * Depth used by newLine for indentation. Each open that raises it has a close that lowers it,
     * so a balanced sequence of calls returns it to 0.
     */
    private int nestingLevel = 0;

    private String indentation;

    public DefaultValidationReport(){
        // Two spaces per nesting level.
        indentation = "  " ;
        buffer = new StringBuilder();
    }

    /**
     * Builds the indentation from identationSize spaces; zero or a negative size gives an empty
     * string, so nested lines then carry no indentation.
     */
    public DefaultValidationReport(final int identationSize){
        StringBuilder buf = new StringBuilder();
        for( int i = 0; i < identationSize; i++ ) buf.append( ' ' );
        indentation = buf.toString();
        buffer = new StringBuilder();
    }

    @SuppressWarnings({"CpdPolicyVisibility"})
    public String asString(){
        return buffer.toString();
    }

    /**
     * Starts a line indented for the current depth. For example, with two-space indentation at
     * level 2 it appends "\n" followed by four spaces, and the caller then adds text such as " -
     * attribute x".
     */
    private void newLine(){
        buffer.append( NEW_LINE );
        for( int i = 0; i < nestingLevel; i++ ){
            buffer.append(indentation);
        }
    }

    private void open(){
        nestingLevel++;
    }

    private void close(){
        nestingLevel--;
    }

    /**
     * Each close overload below undoes the level raised by its matching open, except the
     * indexed-item and map-entry ones.
     */
    protected void close(final ClassTypeValidationError error){
        close();
    }

    protected void close(final UnionTypeValidationError error) {
        close();
    }

    protected void close(final AttributeValidationError error){
        close();
    }

    protected void close(final ChoiceValidationError error){
        close();
    }

    protected void close(final ArrayTypeValidationError error){
        close();
    }

    protected void close(final ListTypeValidationError error){
        close();
    }

    protected void close(final MapTypeValidationError error){
        close();
    }

    protected void close(final SetTypeValidationError error){
        close();
    }

    protected void close(final IndexedItemValidationError error){
        // not nested
    }

    protected void close(final MapEntryValidationError error){
        // not nested
    }

    protected void close(final TypedefTypeValidationError error){
        close();
    }

    /**
     * The heading continues the current line, for example after " - attribute a". The level rises
     * before the unsupported-version check, so the early return still leaves the level balanced
     * for close. Otherwise each manual error goes on its own line one level deeper; at level 1
     * that gives "\n" plus two spaces, then " - message".
     */
    protected void open(final ClassTypeValidationError error){
        buffer.append( " - class " ).append( error.getTypeId() );
        open();

        if( error.getUnsupportedVersion() != null ) {
            buffer.append( " is not supported by version " + error.getUnsupportedVersion() );
            return;
        }

        if( error.getManualValidationErrors() != null ) {
            for( String emElementValidationError : error.getManualValidationErrors() ){
                newLine();
                buffer.append( " - " ).append( emElementValidationError );
            }
        }
    }

    /**
     * Same layout as the class heading, labelled union.
     */
    protected void open(final UnionTypeValidationError error) {
        buffer.append( " - union " ).append( error.getTypeId() );
        open();

        if( error.getUnsupportedVersion() != null ) {
            buffer.append( " is not supported by version " + error.getUnsupportedVersion() );
            return;
        }

        if( error.getManualValidationErrors() != null ) {
            for( String emElementValidationError : error.getManualValidationErrors() ){
                newLine();
                buffer.append( " - " ).append( emElementValidationError );
            }
        }
    }

    protected void open(final AttributeValidationError error){
        // The line break comes before the level is raised, so the attribute sits at its parent's
        // depth and its children one level deeper.
        newLine();
        buffer.append( " - attribute " ).append( error.getAttributeName());

        // An unsupported version takes precedence over a presence violation; other presence values
        // add no text.
        if( error.getUnsupportedVersion() != null ){
            buffer.append( " is not supported by version " + error.getUnsupportedVersion() );
        }
        else if( error.getPresenceViolation() != null ) {
            switch(error.getPresenceViolation()){
                case MUST_BE_NULL:
                    buffer.append(" must be null");
                    break;
                case CANNOT_BE_NULL:
                    buffer.append(" is mandatory");
                    break;
            }
        }

        open();
    }

    protected void open(final ChoiceValidationError error){
        newLine();
        buffer.append( " - choice " ).append( error.getDiscriminant() );

        if( error.getUnsupportedVersion() != null ){
            buffer.append( " is not supported by version " + error.getUnsupportedVersion() );
        } else if( ! error.isPresenceViolationNull() && error.getPresenceViolation() ){
            buffer.append( " - presence violation" );
        }

        open();
    }

    protected void open(final ArrayTypeValidationError error){
        // Each violation that is present is appended on the same line. The boolean ones count only
        // when set and true, and the size ones print their value. Then the level rises for the
        // items.
        buffer.append( " - array" );

        if( ! error.isDuplicateItemsViolationNull() && error.getDuplicateItemsViolation() ) {
            buffer.append(" - dupplicate items violation");
        }

        if( ! error.isNullItemsViolationNull() && error.getNullItemsViolation() ) {
            buffer.append(" - null items violation");
        }

        if( ! error.isMinSizeViolationNull() ) {
            buffer.append(" - min size violation " + error.getMinSizeViolation());
        }

        if( ! error.isMaxSizeViolationNull() ) {
            buffer.append(" - max size violation " + error.getMaxSizeViolation());
        }

        open();
    }

    protected void open(final ListTypeValidationError error){
        buffer.append( " - list" );

        if( ! error.isDuplicateItemsViolationNull() && error.getDuplicateItemsViolation() ) {
            buffer.append(" - dupplicate items violation");
        }

        if( ! error.isNullItemsViolationNull() && error.getNullItemsViolation() ) {
            buffer.append(" - null items violation");
        }

        if( ! error.isMinSizeViolationNull() ) {
            buffer.append(" - min size violation " + error.getMinSizeViolation());
        }

        if( ! error.isMaxSizeViolationNull() ) {
            buffer.append(" - max size violation " + error.getMaxSizeViolation());
        }

        open();
    }

    /**
     * Maps and sets report only their size bounds before nesting.
     */
    protected void open(final MapTypeValidationError error){
        buffer.append( " - map" );
        if( ! error.isMinSizeViolationNull() ) {
            buffer.append(" - min size violation " + error.getMinSizeViolation());
        }

        if( ! error.isMaxSizeViolationNull() ) {
            buffer.append(" - max size violation " + error.getMaxSizeViolation());
        }

        open();
    }

    protected void open(final SetTypeValidationError error){
        buffer.append( " - set" );

        if( ! error.isMinSizeViolationNull() ) {
            buffer.append(" - min size violation " + error.getMinSizeViolation());
        }

        if( ! error.isMaxSizeViolationNull() ) {
            buffer.append(" - max size violation " + error.getMaxSizeViolation());
        }

        open();
    }

    /**
     * The item starts a new line but leaves the level unchanged, which is why its close does
     * nothing.
     */
    protected void open(final IndexedItemValidationError error){
        newLine();
        buffer.append( " - item # " + error.getItemIndex() );
        if( error.getNullViolation() != null ) {
            buffer.append(" - null violation");
        }
    }

    /**
     * Appends no line break and leaves the level unchanged, as close(MapEntryValidationError)
     * does.
     */
    protected void open(final MapEntryValidationError error){
        buffer.append( " - entry" );
        if( error.getKeyNullViolation() != null ) buffer.append( " - null key violation" );
        if( error.getValueNullViolation() != null ) buffer.append( " - null value violation" );
    }

    protected void close(final ValidationStatus status, final MethodValidationError error){
        close();
    }

    protected void open(final ValidationStatus status, final MethodValidationError error){
        // Statuses other than the two input and output errors leave just " - method " before
        // nesting.
        buffer.append( " - method " );

        switch( status ){
            case INPUT_ERROR:
                buffer.append("input validation error");
                break;
            case OUTPUT_ERROR:
                buffer.append("output validation error");
                break;
        }
        open();
    }

    protected void open(final MethodArgumentValidationError error){
        // The argument name is left out when it is null; the mandatory flag is checked for null
        // before it is unboxed.
        newLine();
        if( error.getArgumentName() != null ) {
            buffer.append(" - argument " + error.getArgumentName());
        }
        if( ! error.isMandatoryViolationNull() && error.getMandatoryViolation() ) {
            buffer.append(" - mandatory violation");
        }
        open();
    }

    protected void close(final MethodArgumentValidationError error){
        close();
    }

    protected void open(final TypedefTypeValidationError error){
        // Continues the current line with the typedef name, then nests.
        buffer.append( " - typedef " ).append( error.getTypedef() );
        open();
    }

    /**
     * Starts a nested "manual validation error" line; its details are appended by
     * report(ValidationError).
     */
    protected void open(final ValidationError error){
        newLine();
        buffer.append(" - manual validation error");
        open();
    }

    protected void close(final ValidationError error){
        close();
    }

    /**
     * Numeric leaf details: only the bounds that are set are printed, on the current line. The
     * double, float, int, long and short overloads below follow the same pattern.
     */
    protected void report(final ByteTypeValidationError error){
        if( ! error.isMinViolationNull() ) {
            buffer.append(" - min violation " + error.getMinViolation());
        }
        if( ! error.isMaxViolationNull() ) {
            buffer.append(" - max violation " + error.getMaxViolation());
        }
    }

    protected void report(final DoubleTypeValidationError error){
        if( ! error.isMinViolationNull() ) {
            buffer.append(" - min violation " + error.getMinViolation());
        }
        if( ! error.isMaxViolationNull() ) {
            buffer.append(" - max violation " + error.getMaxViolation());
        }
    }

    protected void report(final FloatTypeValidationError error){
        if( ! error.isMinViolationNull() ) {
            buffer.append(" - min violation " + error.getMinViolation());
        }
        if( ! error.isMaxViolationNull() ) {
            buffer.append(" - max violation " + error.getMaxViolation());
        }
    }

    protected void report(final IntTypeValidationError error){
        if( ! error.isMinViolationNull() ) {
            buffer.append(" - min violation " + error.getMinViolation());
        }
        if( ! error.isMaxViolationNull() ) {
            buffer.append(" - max violation " + error.getMaxViolation());
        }
    }

    protected void report(final LongTypeValidationError error){
        if( ! error.isMinViolationNull() ) {
            buffer.append(" - min violation " + error.getMinViolation());
        }
        if( ! error.isMaxViolationNull() ) {
            buffer.append(" - max violation " + error.getMaxViolation());
        }
    }

    protected void report(final ShortTypeValidationError error){
        if( ! error.isMinViolationNull() ) {
            buffer.append(" - min violation " + error.getMinViolation());
        }
        if( ! error.isMaxViolationNull() ) {
            buffer.append(" - max violation " + error.getMaxViolation());
        }
    }

    /**
     * Length bounds first, then the pattern, each printed only when present.
     */
    protected void report(final StringTypeValidationError error){
        if( ! error.isMinLengthViolationNull() ) {
            buffer.append(" - min length violation " + error.getMinLengthViolation());
        }
        if( ! error.isMaxLengthViolationNull() ) {
            buffer.append(" - max length violation " + error.getMaxLengthViolation());
        }
        if( error.getPatternViolation() != null ) {
            buffer.append(" - pattern violation " + error.getPatternViolation());
        }
    }

    protected void report(final EnumTypeValidationError error){
        // The enumerator message needs both a value and an unsupported version; the manual errors
        // map is handed on whether or not it was printed.
        if( error.getValue() != null && error.getUnsupportedVersion() != null ) {
            buffer.append(" - enumerator " + error.getValue());
            buffer.append(" is not supported by version " + error.getUnsupportedVersion());
        }

        report( error.getManualValidationErrorsMap() );
    }

    /**
     * Appends only the fields that are present. Relative locations are joined with commas and no
     * spaces, so ["a", "b"] gives " - relativeLocations: a,b", and an empty array leaves just the
     * label.
     */
    protected void report(final ValidationError error){
        if( error.getType() != null ){
            buffer.append( " - type " + error.getType().name() );
        }

        if( error.getValue() != null ) {
            buffer.append(" - value " + error.getValue());
        }

        if( error.getConstraint() != null ) {
            buffer.append(" - constraint " + error.getConstraint());
        }

        if( error.getRelativeLocations() != null ) {
            buffer.append(" - relativeLocations: ");

            boolean first = true;
            for( String relativeLocation : error.getRelativeLocations() ){
                buffer.append( ! first ? "," : "");
                buffer.append(relativeLocation);
                first = false;
            }
        }
    }
}
