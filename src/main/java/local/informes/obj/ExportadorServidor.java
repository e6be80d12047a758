package local.informes.obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import dori.jasper.engine.JasperPrint;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.T3Util;

/**
 * Exporta un informe relleno a un fichero del area "usuarios" del servidor, en
 * &lt;entidad gestora&gt;/&lt;usuario&gt;/&lt;carpeta&gt;&lt;nombreFichero&gt;. El contenido se calcula a partir
 * de lo que guarda el JasperPrint: una linea de texto por dato (identificador, idioma,
 * parametros y filas), en un PDF 1.4 sencillo ("pdf") o en texto UTF-8 ("txt").
 */
public final class ExportadorServidor {

    /** Area de ficheros de T3Util donde se dejan los informes exportados. */
    public static final String AREA_USUARIOS = "usuarios";

    private static final int MAX_CARACTERES_LINEA = 90;
    private static final int LINEAS_POR_PAGINA = 60;

    private ExportadorServidor() {
    }

    /**
     * @param jp informe relleno
     * @param formato "pdf" o "txt"
     * @param carpeta carpeta bajo la del usuario, terminada en "/" (p. ej. "informes/")
     * @param nombreFichero nombre del fichero, sin extension añadida
     * @param isu sesion del usuario (entidad gestora y usuario dan la carpeta base)
     * @return true si el fichero se ha escrito; false si el formato no se conoce o algo falla
     */
    public static boolean exporta(JasperPrint jp, String formato, String carpeta, String nombreFichero,
            InterfaceSesionUsuario isu) {
        try {
            if (jp == null || formato == null || nombreFichero == null || isu == null)
                return false;
            List lineas = lineas(jp);
            ByteArrayOutputStream datos;
            if (formato.equalsIgnoreCase("pdf"))
                datos = pdf(lineas);
            else if (formato.equalsIgnoreCase("txt"))
                datos = texto(lineas);
            else {
                Debug.mensaje("ExportadorServidor: formato no soportado " + formato);
                return false;
            }
            String ruta = isu.getIdEntidadGestora() + "/" + isu.getIdUsuario() + "/"
                    + (carpeta == null ? "" : carpeta) + nombreFichero;
            T3Util.guardaFichero(AREA_USUARIOS, ruta, datos, false);
            return true;
        } catch (Exception e) {
            Debug.error(e);
            return false;
        }
    }

    /** Las lineas de texto del informe: cabecera, parametros y filas, con las claves ordenadas. */
    static List lineas(JasperPrint jp) {
        List lineas = new ArrayList();
        lineas.add("Informe: " + jp.getIdInforme());
        lineas.add("Idioma: " + jp.getIdioma());
        lineas.add("");
        lineas.add("Parametros:");
        anadeValor(lineas, "  ", jp.getParametros());
        lineas.add("");
        lineas.add("Datos:");
        anadeValor(lineas, "  ", jp.getFilas());
        return lineas;
    }

    /** Añade un valor: los Map clave a clave y las colecciones elemento a elemento, sangrados. */
    private static void anadeValor(List lineas, String sangria, Object valor) {
        if (valor instanceof Map) {
            Map ordenado = new TreeMap();
            Iterator it = ((Map) valor).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                ordenado.put(String.valueOf(e.getKey()), e.getValue());
            }
            it = ordenado.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getValue() instanceof Map || e.getValue() instanceof Collection) {
                    lineas.add(sangria + e.getKey() + ":");
                    anadeValor(lineas, sangria + "  ", e.getValue());
                } else {
                    lineas.add(sangria + e.getKey() + ": " + (e.getValue() == null ? "" : e.getValue()));
                }
            }
        } else if (valor instanceof Collection) {
            int n = 1;
            for (Iterator it = ((Collection) valor).iterator(); it.hasNext(); n++) {
                lineas.add(sangria + "[" + n + "]");
                anadeValor(lineas, sangria + "  ", it.next());
            }
        } else if (valor != null) {
            lineas.add(sangria + valor);
        }
    }

    private static ByteArrayOutputStream texto(List lineas) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < lineas.size(); i++)
            out.write((lineas.get(i) + "\n").getBytes("UTF-8"));
        return out;
    }

    /**
     * PDF 1.4 minimo: Helvetica 10 pt (WinAnsiEncoding), A4, 60 lineas por pagina; las lineas
     * largas se parten. Objetos: 1 catalogo, 2 paginas, 3 fuente y, por pagina, la pagina y su
     * contenido.
     */
    private static ByteArrayOutputStream pdf(List lineas) throws IOException {
        List partidas = new ArrayList();
        for (int i = 0; i < lineas.size(); i++) {
            String l = (String) lineas.get(i);
            do {
                int fin = Math.min(l.length(), MAX_CARACTERES_LINEA);
                partidas.add(l.substring(0, fin));
                l = l.substring(fin);
            } while (l.length() > 0);
        }
        int paginas = Math.max(1, (partidas.size() + LINEAS_POR_PAGINA - 1) / LINEAS_POR_PAGINA);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List desplazamientos = new ArrayList();
        escribe(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");

        StringBuffer hijos = new StringBuffer();
        for (int p = 0; p < paginas; p++)
            hijos.append(4 + 2 * p).append(" 0 R ");
        objeto(out, desplazamientos, "<< /Type /Catalog /Pages 2 0 R >>");
        objeto(out, desplazamientos, "<< /Type /Pages /Kids [" + hijos.toString().trim() + "] /Count " + paginas + " >>");
        objeto(out, desplazamientos, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");

        for (int p = 0; p < paginas; p++) {
            StringBuffer c = new StringBuffer("BT /F1 10 Tf 12 TL 50 792 Td");
            int hasta = Math.min(partidas.size(), (p + 1) * LINEAS_POR_PAGINA);
            for (int i = p * LINEAS_POR_PAGINA; i < hasta; i++)
                c.append(" (").append(escapa((String) partidas.get(i))).append(") Tj T*");
            c.append(" ET");
            objeto(out, desplazamientos, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                    + "/Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objeto(out, desplazamientos, "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
        }

        int xref = out.size();
        escribe(out, "xref\n0 " + (desplazamientos.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < desplazamientos.size(); i++) {
            String d = String.valueOf(desplazamientos.get(i));
            escribe(out, "0000000000".substring(d.length()) + d + " 00000 n \n");
        }
        escribe(out, "trailer\n<< /Size " + (desplazamientos.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out;
    }

    private static void objeto(ByteArrayOutputStream out, List desplazamientos, String cuerpo) throws IOException {
        desplazamientos.add(new Integer(out.size()));
        escribe(out, desplazamientos.size() + " 0 obj\n" + cuerpo + "\nendobj\n");
    }

    /** Un caracter por byte (ISO-8859-1); por eso /Length coincide con la longitud del texto. */
    private static void escribe(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("ISO-8859-1"));
    }

    /** Escapa \, ( y ) y cambia por '?' lo que WinAnsiEncoding no representa igual que Latin-1. */
    private static String escapa(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' || ch == '(' || ch == ')')
                sb.append('\\').append(ch);
            else if (ch == '\t')
                sb.append(' ');
            else if (ch < 0x20 || (ch >= 0x7f && ch < 0xa0) || ch > 0xff)
                sb.append('?');
            else
                sb.append(ch);
        }
        return sb.toString();
    }
}
