package local.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.TransactionSynchronizationRegistry;

import local.seguridad.InterfaceSesionUsuario;

/**
 * Acceso al contexto JNDI del contenedor y a las conexiones del DataSource SICAS_DS.
 */
public final class FactoriaConexiones {

    private static final String DATASOURCE = "openejb:Resource/SICAS_DS";

    private static Context contexto = null;

    private FactoriaConexiones() {
    }

    public static Context getInitialContext() throws NamingException {
        if (contexto == null) {
            contexto = new InitialContext();
        }
        return contexto;
    }

    public static Connection getConnection(boolean autoCommit) throws NamingException, SQLException {
        DataSource ds = (DataSource) getInitialContext().lookup(DATASOURCE);
        Connection conn = ds.getConnection();
        conn.setAutoCommit(autoCommit);
        return conn;
    }

    public static Connection getConnection(boolean autoCommit, InterfaceSesionUsuario isu) throws NamingException, SQLException {
        return getConnection(autoCommit);
    }

    /**
     * Conexion para los envios: el codigo confirma por si mismo cuando getTransactionStatus()
     * indica que no hay transaccion del contenedor.
     */
    public static Connection getConnectionJTA(boolean autoCommit, InterfaceSesionUsuario isu) throws NamingException, SQLException {
        return getConnection(autoCommit);
    }

    /** Estado de la transaccion en curso (javax.transaction.Status); 6 si no hay ninguna. */
    public static int getTransactionStatus() throws NamingException {
        TransactionSynchronizationRegistry tsr = (TransactionSynchronizationRegistry)
                new InitialContext().lookup("java:comp/TransactionSynchronizationRegistry");
        return tsr.getTransactionStatus();
    }
}
