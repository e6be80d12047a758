// Small stand-in for WebLogic's dbKona classes, written over plain JDBC.
package weblogic.db.jdbc;

public class Record {
    private final Schema schema;
    private final Value[] values;

    Record(Schema schema, Value[] values) {
        this.schema = schema;
        this.values = values;
    }

    /** Number of columns. */
    public int size() {
        return values.length;
    }

    /** 1-based, like JDBC. */
    public Value getValue(int i) {
        return values[i - 1];
    }

    public Schema schema() {
        return schema;
    }
}
