package net.zenremex.clases.fecha;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fecha con los formatos que usa la aplicacion.
 */
public class Fecha {

    private final Date fecha;

    /** La fecha y hora actuales. */
    public Fecha() {
        this(new Date());
    }

    public Fecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFecha() {
        return fecha;
    }

    /** dd/MM/yyyy HH:mm:ss */
    public String fechaAString() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(fecha);
    }

    /** dd/MM/yyyy */
    public String getFechaCorta() {
        return new SimpleDateFormat("dd/MM/yyyy").format(fecha);
    }

    /** La fecha como literal SQL: TO_DATE('dd/MM/yyyy HH:mm:ss', ...). */
    public String fecha2Query() {
        return "TO_DATE('" + fechaAString() + "','DD/MM/YYYY HH24:MI:SS')";
    }

    public Timestamp fecha2Timestamp() {
        return new Timestamp(fecha.getTime());
    }

    /** Formato largo, p. ej. "17 de diciembre de 2026". */
    public String toString() {
        return new SimpleDateFormat("d 'de' MMMM 'de' yyyy", new Locale("es", "ES")).format(fecha);
    }
}
