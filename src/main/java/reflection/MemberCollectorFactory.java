package reflection;

import com.google.common.base.Optional;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectInitializationException;

import wifi.toggle.ToggleManager;

/**
 * Collects the JavaScript members that a class itself declares (not those it inherits), under the
 * toggles that are enabled now.
 */
public final class MemberCollectorFactory {

    private MemberCollectorFactory() {
    }

    public static HostMemberCollector create(final Class<?> clazz, final ToggleManager toggles) {
        final HostMemberCollector collector = new HostMemberCollector();
        // getDeclaredMethods has no defined order: sort by name so every scope is set up alike
        final Method[] methods = clazz.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (final Method method : methods) {
            if (method.isSynthetic() || method.isBridge()) {
                continue;
            }
            final Optional<String> getter = JsAnnotationReader.readGetterName(method, toggles);
            final Optional<Integer> arity = JsAnnotationReader.readFunctionArity(method, toggles);
            if ((getter.isPresent() || arity.isPresent()) && !Modifier.isPublic(method.getModifiers())) {
                throw new HostObjectInitializationException("JavaScript member " + clazz.getName() + "." + method.getName() + " must be public");
            }
            if (getter.isPresent()) {
                collector.addGetter(getter.get(), method);
            }
            if (arity.isPresent()) {
                collector.addMethod(method.getName(), method, arity.get());
            }
        }
        for (final Field field : clazz.getDeclaredFields()) {
            final Optional<JsFieldAnnotation> annotation = JsAnnotationReader.readFieldAnnotation(field, toggles);
            if (annotation.isPresent()) {
                if (!Modifier.isPublic(field.getModifiers())) {
                    throw new HostObjectInitializationException("JavaScript field " + clazz.getName() + "." + field.getName() + " must be public");
                }
                collector.addField(field, annotation.get());
            }
        }
        return collector;
    }
}
