/*
 * Renders a tree of type deltas as indented text in one StringBuilder, through the open, close and
 * report callbacks that DeltaReport declares. Each open of a nesting delta raises nestingLevel and
 * the matching close lowers it, so calls must come in matched pairs for the indentation to stay
 * right. Only attribute, choice, indexed item and map key entries start a new line; class, union,
 * typedef, collection and scalar text is appended to the current line. A present null delta
 * replaces the value text of most deltas, and asString returns whatever has been written so far.
 */
package selveria.cfmu.common.iem.delta;

/**
 * Default implementation of a {@link DeltaReport}.
 */
public final class DefaultDeltaReport extends DeltaReport {

    /**
     * A bare line feed on every platform, not the system line separator.
     */
    private final static String NEW_LINE = "\n";

    /**
     * Depth of currently open nesting deltas; newLine writes this many copies of indentation.
     */
    private int nestingLevel = 0;

    /**
     * One nesting step of whitespace, fixed at construction.
     */
    private String indentation;

    private StringBuilder buffer = new StringBuilder();

    public DefaultDeltaReport() {
        super();
        
        // Two spaces per level by default.
        this.indentation = "  ";
    }

    /**
     * Builds indentation from identationSize spaces: with 4, each level indents four spaces, and
     * zero or a negative size gives no indentation because the loop never runs.
     */
    public DefaultDeltaReport(int identationSize) {
        super();
        
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < identationSize; i++) {
            buf.append(' ');
        }
        
        this.indentation = buf.toString();
    }
    
    /**
     * Can be called at any point; the result holds the text written so far and the buffer is not
     * reset.
     */
    public String asString() {
        return buffer.toString();
    }

    /**
     * Starts a line and indents it for the current depth: with nestingLevel 2 and the default
     * indentation it writes a line feed and then four spaces.
     */
    private void newLine() {
        buffer.append(NEW_LINE);
        for (int i = 0; i < nestingLevel; i++) {
            buffer.append(indentation);
        }
    }

    private void open() {
        nestingLevel++;
    }

    private void close() {
        nestingLevel--;
    }

    // ----- TypeDelta open/close

    @Override
    protected void close(ClassTypeDelta delta) {
        close();
    }

    @Override
    protected void close(UnionTypeDelta delta) {
        close();
    }

    @Override
    protected void close(AttributeDelta delta) {
        close();
    }

    @Override
    protected void close(ChoiceDelta delta) {
        close();
    }

    @Override
    protected void close(ArrayTypeDelta delta) {
        close();
    }

    @Override
    protected void close(ListTypeDelta delta) {
        close();
    }

    @Override
    protected void close(MapTypeDelta<?> delta) {
        close();
    }

    @Override
    protected void close(SetTypeDelta<?> delta) {
        close();
    }

    /**
     * Item and map key opens don't call open(), so their closes must not call close() either, or
     * nestingLevel would drop below the depth of the enclosing collection.
     */
    @Override
    protected void close(IndexedItemDelta delta) {
    // nothing
    }

    @Override
    protected void close(MapValueDelta<?> delta) {
    // nothing
    }

    @Override
    protected void close(TypedefTypeDelta delta) {
        close();
    }

    @Override
    protected void close(DynamicTypeDelta delta) {
        close();
    }

    // ----- TypeDelta open/close

    @Override
    protected void open(ClassTypeDelta delta) {
        // Class text stays on the current line; the type id delta is written only when the null
        // state did not change.
        buffer.append(" - class ").append(delta.getTypeId());
        open();

        if (!reportNullDelta(delta)) {
            if (delta.getTypeIdDelta() != null) {
                buffer.append(" - type delta");
                report(delta.getTypeIdDelta());
            }
        }
    }

    @Override
    protected void open(UnionTypeDelta delta) {
        buffer.append(" - union ").append(delta.getTypeId());
        open();
        
        if (!reportNullDelta(delta)) {
            if (delta.getTypeIdDelta() != null) {
                buffer.append(" - type delta");
                report(delta.getTypeIdDelta());
            }
            // The discriminant delta is written after the type id delta, both on the same line.
            if (delta.getDiscriminantDelta() != null) {
                buffer.append(" - discriminant delta");
                report(delta.getDiscriminantDelta());
            }
        }
    }

    @Override
    protected void open(AttributeDelta delta) {
        newLine();
        buffer.append(" - attribute ").append(delta.getAttributeName());
        open();
    }

    @Override
    protected void open(ChoiceDelta delta) {
        newLine();
        buffer.append(" - choice ").append(delta.getDiscriminant());
        open();
    }

    @Override
    protected void open(ArrayTypeDelta delta) {
        // Unlike list, map and set, the array raises the depth before writing its text; this line
        // is unaffected and only later lines indent deeper.
        open();
        buffer.append(" - array");
        
        if (!reportNullDelta(delta)) {
            if (delta.getSizeDelta() != null) {
                buffer.append(" - size delta");
                report(delta.getSizeDelta());
            }
        }
    }

    @Override
    protected void open(ListTypeDelta delta) {
        buffer.append(" - list");
        
        if (!reportNullDelta(delta)) {
            if (delta.getSizeDelta() != null) {
                buffer.append(" - size delta");
                report(delta.getSizeDelta());
            }
        }
        
        // Depth is raised only after the size delta, so items that follow on new lines sit one
        // level below the list.
        open();
    }

    @Override
    protected void open(MapTypeDelta<?> delta) {
        buffer.append(" - map");
        
        if (!reportNullDelta(delta)) {
            if (delta.getSizeDelta() != null) {
                buffer.append(" - size delta");
                report(delta.getSizeDelta());
            }
        }
        
        open();
    }        

    @Override
    protected void open(SetTypeDelta<?> delta) {
        buffer.append(" - set");
        
        if (!reportNullDelta(delta)) {
            if (delta.getSizeDelta() != null) {
                buffer.append(" - size delta");
                report(delta.getSizeDelta());
            }
        }
        
        open();
    }

    @Override
    protected void open(IndexedItemDelta delta) {
        newLine();
        // Opens no level, so the item's own content indents at the collection's depth.
        buffer.append(" - item # " + delta.getItemIndex() + ":");
    }

    @Override
    protected void open(MapValueDelta<?> delta) {
        newLine();
        // A null key is written as the text null instead of calling toString on it.
        buffer.append(" - key " + (delta.getKey() != null ? delta.getKey().toString() : "null"));
    }

    @Override
    protected void open(TypedefTypeDelta delta) {
        buffer.append(" - typedef ").append(delta.getTypedef());
        open();
    }

    @Override
    protected void open(DynamicTypeDelta delta) {
        // Writes no label, only the null state if any, yet still opens a level that
        // close(DynamicTypeDelta) lowers.
        open();
        reportNullDelta(delta);
    }

    // ----- TypeDelta report

    private boolean reportNullDelta(TypeDelta delta) {
        // Returns true only when a null delta exists, so callers skip writing left and right
        // values; for left true and right false it appends " null vs not null".
        boolean reported = false;
        BooleanTypeDelta nullDelta = delta.getNullDelta();
        if (nullDelta != null) {
            Boolean left = nullDelta.getLeft();
            Boolean right = nullDelta.getRight();
            
            buffer.append(left ? " null" : " not null");
            buffer.append(right ? " vs null" : " vs not null");
            
            reported = true;
        }
        
        return reported;
    }

    @Override
    protected void report(ByteTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(DoubleTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(FloatTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(IntTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(LongTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(ShortTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(StringTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(EnumTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            // An enum is reported through its value delta, using whichever report overload matches
            // that delta's type.
            report(delta.getValueDelta());
        }
    }

    @Override
    protected void report(SetItemDelta<?> detail) {
        // A presence change takes precedence over item changes; when neither delta is set nothing
        // is written.
        if (detail.getPresenceDelta() != null) {
            buffer.append(" item = ").append(detail.getItem() == null ? "null" : detail.getItem().toString()).append(" - presence");
            report(detail.getPresenceDelta());
        } else if (detail.getItemDelta() != null) {
            report(detail.getItemDelta());
        }
    }

    @Override
    protected void report(BooleanTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(CharTypeDelta delta) {
        if (!reportNullDelta(delta)) {
            buffer.append(" ").append(delta.getLeft()).append(" vs ").append(delta.getRight());
        }
    }

    @Override
    protected void report(SetTypeDelta<?> delta) {
        // Defers wholly to DeltaReport's own set reporting; the set label itself comes from
        // open(SetTypeDelta).
        super.report(delta);
    }
}
