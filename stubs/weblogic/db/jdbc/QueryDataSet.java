// Small stand-in for WebLogic's dbKona classes, written over plain JDBC.
package weblogic.db.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query at once and hands its rows out in batches. The result set is
 * read one row ahead, so allRecordsRetrieved() is true as soon as it is
 * exhausted. close() closes the ResultSet and Statement, never the Connection.
 */
public class QueryDataSet {
    private final Statement stmt;
    private final ResultSet rs;
    private final Schema schema;
    private final List<Record> records = new ArrayList<>();
    private boolean hasRow; // rs is positioned on a row not yet fetched

    public QueryDataSet(Connection conn, String sql) throws SQLException, DataSetException {
        if (conn == null) throw new DataSetException("No connection");
        stmt = conn.createStatement();
        try {
            rs = stmt.executeQuery(sql);
            schema = new Schema(rs.getMetaData());
            hasRow = rs.next();
        } catch (SQLException e) {
            stmt.close();
            throw e;
        }
    }

    /** Fetches all remaining rows. */
    public void fetchRecords() throws SQLException, DataSetException {
        fetch(-1);
    }

    /** Fetches at most the next n rows. */
    public void fetchRecords(int n) throws SQLException, DataSetException {
        fetch(n);
    }

    private void fetch(int max) throws SQLException, DataSetException {
        if (rs.isClosed()) throw new DataSetException("Data set is closed");
        for (int count = 0; hasRow && (max < 0 || count < max); count++) {
            Value[] values = new Value[schema.size()];
            for (int i = 1; i <= values.length; i++) {
                values[i - 1] = new Value(rs.getObject(i), schema.column(i).type());
            }
            records.add(new Record(schema, values));
            hasRow = rs.next();
        }
    }

    public boolean allRecordsRetrieved() {
        return !hasRow;
    }

    /** Rows currently held. */
    public int size() {
        return records.size();
    }

    /** 0-based. */
    public Record getRecord(int i) {
        return records.get(i);
    }

    public void clearRecords() {
        records.clear();
    }

    public void close() throws SQLException {
        try {
            rs.close();
        } finally {
            stmt.close();
        }
    }
}
