package net.util.datos.ordenacion;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Comparador de Map por el texto de una clave, segun el orden alfabetico español (acentos y
 * mayusculas como diferencias menores), ascendente o descendente. Los valores null van siempre
 * al final y se consideran iguales entre si, de modo que Collections.sort los deja en su orden.
 */
public class OrdenadorString implements Comparator {

    private final String clave;
    private final boolean ascendente;
    private final Collator collator = Collator.getInstance(new Locale("es", "ES"));

    public OrdenadorString(String clave, boolean ascendente) {
        this.clave = clave;
        this.ascendente = ascendente;
    }

    public int compare(Object o1, Object o2) {
        Object v1 = (o1 == null) ? null : ((Map) o1).get(clave);
        Object v2 = (o2 == null) ? null : ((Map) o2).get(clave);
        if (v1 == null || v2 == null)
            return (v1 == null ? 1 : 0) - (v2 == null ? 1 : 0);
        int r = collator.compare(v1.toString(), v2.toString());
        return ascendente ? r : -r;
    }
}
