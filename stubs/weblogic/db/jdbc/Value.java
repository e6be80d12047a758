// Small stand-in for WebLogic's dbKona classes, written over plain JDBC.
package weblogic.db.jdbc;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class Value {
    private final Object value;
    private final int type;

    Value(Object value, int type) {
        this.value = value;
        this.type = type;
    }

    /** The value as a String; null for SQL NULL. */
    public String asString() {
        if (value == null) return null;
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return value.toString();
    }

    /** True for a non-null value of a DATE column. */
    public boolean isDate() {
        return value != null && type == Types.DATE;
    }

    /** True for a non-null value of a TIMESTAMP column. */
    public boolean isTimestamp() {
        return value != null && type == Types.TIMESTAMP;
    }

    public java.util.Date asDate() {
        if (value == null || value instanceof java.util.Date) return (java.util.Date) value;
        if (value instanceof LocalDate) return java.sql.Date.valueOf((LocalDate) value);
        if (value instanceof LocalDateTime) return Timestamp.valueOf((LocalDateTime) value);
        throw new ClassCastException("Not a date: " + value.getClass().getName());
    }

    public Timestamp asTimestamp() {
        if (value == null || value instanceof Timestamp) return (Timestamp) value;
        if (value instanceof LocalDateTime) return Timestamp.valueOf((LocalDateTime) value);
        return new Timestamp(asDate().getTime());
    }
}
