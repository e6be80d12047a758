/*
 * Resolves paths through T3UtilJava's named areas and wraps java.io/java.nio calls to read, write,
 * copy and delete files and folders there. Directory creation always targets the "usuarios" area,
 * and writing creates missing parent folders first.
 */
package local.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.naming.NamingException;

/**
 * Operaciones sobre los ficheros de las areas de T3UtilJava. Las formas sin area trabajan en el
 * area "usuarios".
 */
public final class T3Util {

    private static final String AREA_USUARIOS = "usuarios";

    private T3Util() {
    }

    public static String getPathAbsoluto(String area, String ruta) {
        return T3UtilJava.getMyFile(area, ruta).getAbsolutePath();
    }

    /** Si la ruta, una vez resueltos ".." y enlaces, queda dentro de la carpeta base. */
    public static boolean estaDentroDe(String base, String ruta) throws IOException {
        // Canonical paths resolve ".." and links, so base "/t3/usuarios" with ruta
        // "/t3/usuarios/../x" gives "/t3/x" and fails the check.
        String dirBase = new File(base).getCanonicalPath();
        String rutaCanonica = new File(ruta).getCanonicalPath();
        // The trailing separator stops "/t3/usuarios2" from matching base "/t3/usuarios"; the base
        // folder itself is not counted as inside.
        String prefijo = dirBase.endsWith(File.separator) ? dirBase : dirBase + File.separator;
        return rutaCanonica.startsWith(prefijo);
    }

    public static boolean existeFichero(String area, String ruta) throws NamingException {
        return T3UtilJava.getMyFile(area, ruta).isFile();
    }

    public static void borraFichero(String area, String ruta) throws NamingException, IOException {
        // Files.delete throws if the file is missing or cannot be removed.
        Files.delete(T3UtilJava.getMyFile(area, ruta).toPath());
    }

    public static void creaDirectorio(String ruta) throws IOException {
        creaDirectorios(ruta);
    }

    public static void creaDirectorios(String ruta) throws IOException {
        // An existing folder is not an error for createDirectories.
        Files.createDirectories(T3UtilJava.getMyFile(AREA_USUARIOS, ruta).toPath());
    }

    public static void copyFichero(String area, String origen, String destino) throws IOException {
        File dest = T3UtilJava.getMyFile(area, destino);
        // The destination's parent folders are created first; an existing destination is
        // overwritten.
        dest.getParentFile().mkdirs();
        Files.copy(T3UtilJava.getMyFile(area, origen).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static InputStream getInputStream(String area, String ruta) throws IOException {
        return new FileInputStream(T3UtilJava.getMyFile(area, ruta));
    }

    /** Lee el flujo entero y lo cierra. */
    public static byte[] getTotalBytesFichero(InputStream in) throws IOException {
        try {
            // The stream is closed in the finally block even when the read fails.
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    public static void guardaFichero(String area, String ruta, ByteArrayOutputStream datos, boolean anadir) throws IOException {
        File f = T3UtilJava.getMyFile(area, ruta);
        // Missing parent folders are created so the FileOutputStream can open; anadir true appends
        // instead of truncating.
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f, anadir);
        try {
            datos.writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * Borra la carpeta y las carpetas que contiene; con soloVacias borra solo las que quedan
     * vacias, de modo que los ficheros que aun existen se conservan.
     */
    public static void cascadeDirDeletion(File dir, boolean soloVacias) throws IOException {
        File[] hijos = dir.listFiles();
        // listFiles gives null when dir is not a readable directory, so nothing is deleted.
        if (hijos == null) {
            return;
        }
        for (int i = 0; i < hijos.length; i++) {
            if (hijos[i].isDirectory()) {
                cascadeDirDeletion(hijos[i], soloVacias);
            } else if (!soloVacias) {
                Files.delete(hijos[i].toPath());
            }
        }
        // Checked after the recursion: with soloVacias, a folder keeping any file is kept, and so
        // are its ancestors.
        if (dir.list().length == 0) {
            Files.delete(dir.toPath());
        }
    }
}
