package local.util;

import java.io.File;

/**
 * Areas de ficheros con nombre (por ejemplo "usuarios"): cada una es una carpeta bajo la carpeta
 * base que fija la propiedad de sistema sicas.t3.dir (por defecto "t3", relativa al directorio de
 * trabajo).
 */
public final class T3UtilJava {

    private T3UtilJava() {
    }

    public static File getArea(String area) {
        return new File(System.getProperty("sicas.t3.dir", "t3"), area);
    }

    public static File getMyFile(String area, String ruta) {
        return new File(getArea(area), ruta);
    }
}
