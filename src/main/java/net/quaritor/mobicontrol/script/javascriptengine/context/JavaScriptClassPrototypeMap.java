package net.quaritor.mobicontrol.script.javascriptengine.context;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;

/**
 * The class prototypes set up in one script scope, by the Java class of their instances. A class
 * host object takes the prototype registered for its class or the nearest superclass.
 */
public class JavaScriptClassPrototypeMap {

    private final Map<Class<?>, BaseClassPrototypeHostObject<?>> prototypes = new HashMap<>();

    public synchronized void register(final BaseClassPrototypeHostObject<?> prototype) {
        prototypes.put(prototype.getClassHostObjectClass(), prototype);
    }

    public synchronized boolean containsPrototype(final Class<?> classHostObjectClass) {
        return prototypes.containsKey(classHostObjectClass);
    }

    /**
     * The prototype registered for exactly this class, or null.
     */
    public synchronized BaseClassPrototypeHostObject<?> getPrototype(final Class<?> classHostObjectClass) {
        return prototypes.get(classHostObjectClass);
    }

    /**
     * The prototype registered for this class or, failing that, for its nearest superclass; null
     * when none is.
     */
    public synchronized BaseClassPrototypeHostObject<?> getPrototypeFor(final Class<?> classHostObjectClass) {
        for (Class<?> clazz = classHostObjectClass; clazz != null; clazz = clazz.getSuperclass()) {
            final BaseClassPrototypeHostObject<?> prototype = prototypes.get(clazz);
            if (prototype != null) {
                return prototype;
            }
        }
        return null;
    }
}
