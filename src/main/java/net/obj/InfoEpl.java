package net.obj;

import java.util.HashMap;

/**
 * Datos de un empleador (CAM_EPL_*).
 */
public class InfoEpl extends HashMap {
}
