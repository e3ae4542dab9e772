package reflection;

import com.google.common.base.Optional;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectInitializationException;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptNamespace;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;

import org.mozilla.javascript.ScriptableObject;

import wifi.toggle.ToggleManager;

/**
 * Reads the JavaScript annotations of host object members. A member whose annotation names a
 * toggle (toggleOn) counts as annotated only while that toggle is enabled.
 */
public final class JsAnnotationReader {
    private static final String CLASS_NAME_FIELD = "JAVASCRIPT_CLASS_NAME";
    private static final String GETTER_PREFIX = "get";
    private static final int FIELD_FLAGS = ScriptableObject.READONLY | ScriptableObject.PERMANENT;

    private JsAnnotationReader() {
    }

    private static boolean isOn(final String toggleOn, final ToggleManager toggles) {
        return toggleOn.isEmpty() || toggles.isEnabled(toggleOn);
    }

    /**
     * The JavaScript class name of the field's type: its public static JAVASCRIPT_CLASS_NAME.
     */
    public static String getJsClassName(final Field field) {
        try {
            return (String) field.getType().getField(CLASS_NAME_FIELD).get(null);
        } catch (final ReflectiveOperationException | ClassCastException e) {
            throw new HostObjectInitializationException(
                    "Host object " + field.getType().getName() + " has no " + CLASS_NAME_FIELD, e);
        }
    }

    /**
     * The JavaScript class name of a field that holds a class prototype (@JavaScriptClass), absent
     * for any other field.
     */
    public static Optional<String> findJsClassName(final Field field, final ToggleManager toggles) {
        final JavaScriptClass annotation = field.getAnnotation(JavaScriptClass.class);
        if (annotation == null || !isOn(annotation.toggleOn(), toggles)) {
            return Optional.absent();
        }
        return Optional.of(getJsClassName(field));
    }

    /**
     * A namespace (@JavaScriptNamespace) or property (@JavaScriptProperty) field; absent for any
     * other field, class fields included.
     */
    public static Optional<JsFieldAnnotation> readFieldAnnotation(final Field field, final ToggleManager toggles) {
        final JavaScriptNamespace namespace = field.getAnnotation(JavaScriptNamespace.class);
        if (namespace != null) {
            return isOn(namespace.toggleOn(), toggles)
                    ? Optional.of(new JsFieldAnnotation(getJsClassName(field), FIELD_FLAGS, true))
                    : Optional.<JsFieldAnnotation>absent();
        }
        final JavaScriptProperty property = field.getAnnotation(JavaScriptProperty.class);
        if (property != null && isOn(property.toggleOn(), toggles)) {
            final String name = property.value().isEmpty() ? field.getName() : property.value();
            return Optional.of(new JsFieldAnnotation(name, FIELD_FLAGS, false));
        }
        return Optional.absent();
    }

    public static Optional<JsConstructorAnnotation> readConstructorAnnotation(final Constructor<?> constructor,
                                                                              final ToggleManager toggles) {
        final JavaScriptConstructor annotation = constructor.getAnnotation(JavaScriptConstructor.class);
        if (annotation == null || !isOn(annotation.toggleOn(), toggles)) {
            return Optional.absent();
        }
        return Optional.of(new JsConstructorAnnotation(annotation.minimumArguments(), annotation.hidden()));
    }

    /**
     * The property name of a getter (@JavaScriptGetter), absent for any other method.
     */
    public static Optional<String> readGetterName(final Method method, final ToggleManager toggles) {
        final JavaScriptGetter annotation = method.getAnnotation(JavaScriptGetter.class);
        if (annotation == null || !isOn(annotation.toggleOn(), toggles)) {
            return Optional.absent();
        }
        if (!annotation.value().isEmpty()) {
            return Optional.of(annotation.value());
        }
        final String name = method.getName();
        if (name.startsWith(GETTER_PREFIX) && name.length() > GETTER_PREFIX.length()) {
            final String property = name.substring(GETTER_PREFIX.length());
            return Optional.of(Character.toLowerCase(property.charAt(0)) + property.substring(1));
        }
        return Optional.of(name);
    }

    /**
     * The minimum argument count of a function (@JavaScriptFunction), absent for any other method.
     */
    public static Optional<Integer> readFunctionArity(final Method method, final ToggleManager toggles) {
        final JavaScriptFunction annotation = method.getAnnotation(JavaScriptFunction.class);
        if (annotation == null || !isOn(annotation.toggleOn(), toggles)) {
            return Optional.absent();
        }
        return Optional.of(annotation.minimumArguments());
    }
}
