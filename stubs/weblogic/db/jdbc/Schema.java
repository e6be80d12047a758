// Small stand-in for WebLogic's dbKona classes, written over plain JDBC.
package weblogic.db.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class Schema {
    private final Column[] columns;

    Schema(ResultSetMetaData md) throws SQLException {
        columns = new Column[md.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Column(md.getColumnLabel(i + 1), md.getColumnType(i + 1));
        }
    }

    int size() {
        return columns.length;
    }

    /** 1-based, like JDBC. */
    public Column column(int i) {
        return columns[i - 1];
    }
}
