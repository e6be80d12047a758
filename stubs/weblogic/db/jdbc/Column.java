// Small stand-in for WebLogic's dbKona classes, written over plain JDBC.
package weblogic.db.jdbc;

public class Column {
    private final String name;
    private final int type;

    Column(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /** Column label as reported by the database. */
    public String name() {
        return name;
    }

    int type() {
        return type;
    }
}
