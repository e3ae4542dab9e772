package reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JavaScript members that one Java class declares: getters, functions and annotated fields, in
 * declaration order.
 */
public class HostMemberCollector {

    public interface AccessorPairConsumer {
        void accept(String name, Method getter, Method setter);
    }

    public interface MethodConsumer {
        void accept(String name, Method method, int arity);
    }

    public interface FieldConsumer {
        void accept(String name, Field field, int flags);
    }

    private final Map<String, Method> getters = new LinkedHashMap<>();
    private final Map<String, Method> methods = new LinkedHashMap<>();
    private final Map<String, Integer> arities = new LinkedHashMap<>();
    private final List<Field> fields = new ArrayList<>();
    private final List<JsFieldAnnotation> fieldAnnotations = new ArrayList<>();

    void addGetter(final String name, final Method getter) {
        getters.put(name, getter);
    }

    void addMethod(final String name, final Method method, final int arity) {
        methods.put(name, method);
        arities.put(name, arity);
    }

    void addField(final Field field, final JsFieldAnnotation annotation) {
        fields.add(field);
        fieldAnnotations.add(annotation);
    }

    public void forEachAccessorPair(final AccessorPairConsumer consumer) {
        for (final Map.Entry<String, Method> getter : getters.entrySet()) {
            consumer.accept(getter.getKey(), getter.getValue(), null);
        }
    }

    public void forEachMethod(final MethodConsumer consumer) {
        for (final Map.Entry<String, Method> method : methods.entrySet()) {
            consumer.accept(method.getKey(), method.getValue(), arities.get(method.getKey()));
        }
    }

    public void forEachField(final FieldConsumer consumer) {
        for (int i = 0; i < fields.size(); i++) {
            consumer.accept(fieldAnnotations.get(i).getName(), fields.get(i), fieldAnnotations.get(i).getFlags());
        }
    }

    /**
     * Whether the class declares property fields (namespaces aside).
     */
    public boolean hasProperties() {
        for (final JsFieldAnnotation annotation : fieldAnnotations) {
            if (!annotation.isInjected()) {
                return true;
            }
        }
        return false;
    }
}
