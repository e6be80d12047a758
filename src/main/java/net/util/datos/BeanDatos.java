package net.util.datos;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Base de los EJB de sesion sin estado de los modulos (ofertas, candidatos, empresarios,
 * empleadores, personas fisicas, generador de informes): ciclo de vida sin estado; leen el
 * esquema con UtilidadesDatos.filas.
 */
public abstract class BeanDatos implements SessionBean {

    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext sc) {
    }
}
