/*
 * Holds twelve text values, each kept in its own ByteBuffer2, plus five numeric values: count,
 * size, offset, mode and timestamp. Text accessors pass straight through to the buffer's getValue
 * and setValue, while numeric accessors read and write plain fields. reset puts every field back
 * to its starting state, and clone produces a copy whose buffer fields hold what each original
 * buffer's copy() returns.
 */
package CalroVia;

public class StatementStats implements Cloneable {
    /**
     * Each text field is created once here and reused afterwards, because reset clears it and
     * setters write into it instead of replacing the reference.
     */
    private ByteBuffer2 name = new ByteBuffer2();
    private ByteBuffer2 label = new ByteBuffer2();
    private ByteBuffer2 comment = new ByteBuffer2();
    private ByteBuffer2 owner = new ByteBuffer2();
    private ByteBuffer2 schema = new ByteBuffer2();
    private ByteBuffer2 table = new ByteBuffer2();
    private ByteBuffer2 column = new ByteBuffer2();
    private ByteBuffer2 index = new ByteBuffer2();
    private ByteBuffer2 sequence = new ByteBuffer2();
    private ByteBuffer2 trigger = new ByteBuffer2();
    private ByteBuffer2 view = new ByteBuffer2();
    private ByteBuffer2 procedure = new ByteBuffer2();
    /**
     * The numeric fields carry no range checks, so any value a caller passes to a setter is stored
     * as given.
     */
    private long count = 0;
    private long size = 0;
    private long offset = 0;
    private int mode = 0;
    private long timestamp = 0;

    /**
     * Routing construction through reset means a new instance starts in exactly the state that
     * reset later restores.
     */
    public StatementStats() {
        reset();
    }

    /**
     * Reuses the existing buffer objects rather than allocating new ones, so anything holding a
     * reference to this instance keeps seeing the same buffers.
     */
    public void reset() {
        this.count = 0;
        this.size = 0;
        this.offset = 0;
        this.mode = 0;
        this.timestamp = 0;

        // All twelve buffers are cleared; a buffer added later must be cleared here as well, or
        // its value would survive a reset.
        this.name.clear();
        this.label.clear();
        this.comment.clear();
        this.owner.clear();
        this.schema.clear();
        this.table.clear();
        this.column.clear();
        this.index.clear();
        this.sequence.clear();
        this.trigger.clear();
        this.view.clear();
        this.procedure.clear();
    }

    public String getName() {
        return this.name.getValue();
    }

    /**
     * Setters delegate to setValue with no checks of their own, so empty or null strings are
     * handled only as ByteBuffer2 handles them.
     */
    public void setName(String name) {
        this.name.setValue(name);
    }

    public String getLabel() {
        return this.label.getValue();
    }

    public void setLabel(String label) {
        this.label.setValue(label);
    }

    public String getComment() {
        return this.comment.getValue();
    }

    public void setComment(String comment) {
        this.comment.setValue(comment);
    }

    public String getOwner() {
        return this.owner.getValue();
    }

    public void setOwner(String owner) {
        this.owner.setValue(owner);
    }

    public String getSchema() {
        return this.schema.getValue();
    }

    public void setSchema(String schema) {
        this.schema.setValue(schema);
    }

    public String getTable() {
        return this.table.getValue();
    }

    public void setTable(String table) {
        this.table.setValue(table);
    }

    public String getColumn() {
        return this.column.getValue();
    }

    public void setColumn(String column) {
        this.column.setValue(column);
    }

    public String getIndex() {
        return this.index.getValue();
    }

    public void setIndex(String index) {
        this.index.setValue(index);
    }

    public String getSequence() {
        return this.sequence.getValue();
    }

    public void setSequence(String sequence) {
        this.sequence.setValue(sequence);
    }

    public String getTrigger() {
        return this.trigger.getValue();
    }

    public void setTrigger(String trigger) {
        this.trigger.setValue(trigger);
    }

    public String getView() {
        return this.view.getValue();
    }

    public void setView(String view) {
        this.view.setValue(view);
    }

    public String getProcedure() {
        return this.procedure.getValue();
    }

    public void setProcedure(String procedure) {
        this.procedure.setValue(procedure);
    }

    public long getCount() {
        return this.count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Object.clone only copies the references, so without the copy() calls below the clone and the
     * original would share every buffer object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies count, size, offset, mode and timestamp directly, since they are
        // primitives.
        StatementStats copy = (StatementStats) super.clone();
        // Every buffer field listed in reset has a matching copy line here; a new buffer field
        // needs both.
        copy.name = this.name.copy();
        copy.label = this.label.copy();
        copy.comment = this.comment.copy();
        copy.owner = this.owner.copy();
        copy.schema = this.schema.copy();
        copy.table = this.table.copy();
        copy.column = this.column.copy();
        copy.index = this.index.copy();
        copy.sequence = this.sequence.copy();
        copy.trigger = this.trigger.copy();
        copy.view = this.view.copy();
        copy.procedure = this.procedure.copy();
        return copy;
    }
}
