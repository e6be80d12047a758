/*
 * Makes deep copies by writing an object to an in-memory Java serialization stream and reading it
 * back; the two typed overloads cast the result of that round trip.
 */
package net.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Copia profunda de objetos serializables (mapas y listas de datos).
 */
public final class DeepClone {

    private DeepClone() {
    }

    /**
     * Null returns null. Every object reachable from o must be Serializable; otherwise the failure
     * is rethrown as IllegalArgumentException, with the class name in the message and the original
     * exception as its cause.
     */
    public static Object cloner(Object o) {
        if (o == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return in.readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("No se puede clonar " + o.getClass().getName(), e);
        }
    }

    public static Map clone(Map m) {
        return (Map) cloner(m);
    }

    public static List clone(List l) {
        return (List) cloner(l);
    }
}
