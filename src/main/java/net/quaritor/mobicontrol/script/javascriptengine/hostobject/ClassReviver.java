package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import java.util.Map;

/**
 * Turns a plain object parsed from JSON back into an instance of a host class. A namespace that
 * offers one puts itself into the scope's "ClassReviverMap" under the JSON name of its class (the
 * "__jsClass" property that the class's toJSON writes); mobicontrol.json.revive looks it up there.
 */
public interface ClassReviver {
    /**
     * @param properties the parsed object's properties, arrays as NativeArrayHostObject
     * @param value      the parsed object itself
     */
    Object revive(Map<String, Object> properties, Object value);
}
