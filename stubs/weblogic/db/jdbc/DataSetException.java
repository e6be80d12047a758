// Small stand-in for WebLogic's dbKona classes, written over plain JDBC.
package weblogic.db.jdbc;

public class DataSetException extends Exception {
    public DataSetException(String message) {
        super(message);
    }
}
