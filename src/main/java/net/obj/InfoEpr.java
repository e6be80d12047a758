package net.obj;

import java.util.HashMap;

/**
 * Datos de un empresario (CAM_EPR_*).
 */
public class InfoEpr extends HashMap {
}
