package net.util;

/**
 * Constantes comunes de las utilidades locales.
 */
public interface CtesLocalUtil {
}
