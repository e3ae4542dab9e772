/*
 * Exposes a "json" host object whose static revive function turns plain script objects back into
 * host objects. When the value is a script object with a string __jsClass property, revive looks
 * up a ClassReviver in the top-scope map "ClassReviverMap". It passes that reviver a Java map copy
 * of the object's properties together with the original object. Any other value comes back
 * unchanged.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.json;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.context.MobicontrolHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.ClassReviver;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptNullable;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host object for json object.
 */
public class JsonHostObject extends BaseInjectableHostObject {

    /**
     * The string stored under this property selects the reviver; for example an object with
     * __jsClass "Location" goes to the reviver mapped to "Location".
     */
    public static final String JS_CLASS_PROPERTY = "__jsClass";

    public static final String JAVASCRIPT_CLASS_NAME = "json";

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonHostObject.class);

    @Inject
    public JsonHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
    }

    /**
     * Scripts must supply at least the key and the value. The document host object supplies the
     * scope in which the reviver map is looked up.
     */
    @JavaScriptFunction(minimumArguments = 2)
    public static Object revive(final String s, @JavaScriptNullable final Object value, final MobicontrolHostObject documentHostObject) {
        if (value instanceof NativeObject) {
            final Object jsValue = ((NativeObject) value).get(JS_CLASS_PROPERTY, (NativeObject) value);

            if (jsValue instanceof String) {
                // The map is read from the top scope of the document host object and cast to a raw
                // Map, so its entries are not type-checked until the ClassReviver cast.
                final Map map = (Map) ScriptableObject.getTopScopeValue(documentHostObject, "ClassReviverMap");
                final ClassReviver classReviver = (ClassReviver) map.get(jsValue);

                if (classReviver != null) {
                    return classReviver.revive(convertToMap((NativeObject) value), (NativeObject) value);
                } else {
                    // An unknown class name is only logged at debug level, and the original object
                    // is returned as it is.
                    LOGGER.debug("No reviver found for JS class {}", jsValue);
                }
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> convertToMap(final ScriptableObject scriptableObject) {
        final Map<String, Object> map = new HashMap<>();
        for (Object key : scriptableObject.getAllIds()) {
            final Object javaScriptValue = ScriptableObject.getProperty(scriptableObject, (String) key);
            if (javaScriptValue instanceof NativeArray) {
                map.put((String) key, new NativeArrayHostObject<>(((NativeArray) javaScriptValue).toArray()));
            } else {
                map.put((String) key, javaScriptValue);
            }
        }

        return map;
    }
}
