/*
 * Reflection helpers that gather annotations from a class and its whole superclass chain. They
 * collect either the class-level annotations matching a predicate or, for each method, whatever a
 * selector picks from that method's declared annotations. Both walks recurse up getSuperclass
 * until it returns null, so results from parent classes are included.
 */
package app.messagebus;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Annotation scanner utility class.
 * <p>
 * This class is used to inspect underlying class instances and looks for class members
 * flagged with particular annotation type.
 */
final class AnnotationScanner {
    private AnnotationScanner() {
    }

    /**
     * Keeps only annotations whose exact type equals annotationType. The returned list holds this
     * class's matches first, then each superclass's in order.
     */
    static <T extends Annotation> List<T> findAnnotations(Class<?> type, final Class<T> annotationType) {
        return collectAnnotations(type, new AnnotationPredicate<Boolean, Annotation>() {
            @Override
            public Boolean test(Annotation instance) {
                return instance.annotationType().equals(annotationType);
            }
        });
    }

    /**
     * The cast is unchecked and is sound only when the predicate admits annotations of type T
     * alone, as the one in findAnnotations does.
     */
    @SuppressWarnings("unchecked")
    static <T extends Annotation> List<T> collectAnnotations(Class<?> type, AnnotationPredicate<Boolean, Annotation> predicate) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation annotation : type.getAnnotations()) {
            if (predicate.test(annotation)) {
                result.add(annotation);
            }
        }

        if (type.getSuperclass() != null) {
            result.addAll(collectAnnotations(type.getSuperclass(), predicate));
        }

        return (List<T>) result;
    }

    static <T extends Annotation> Map<Method, T> findAnnotatedMethods(Class<?> type, AnnotationSelector<T, Method, List<Annotation>> selector) {
        Map<Method, T> methods = new HashMap<>();
        for (Method method : type.getDeclaredMethods()) {
            T annotation = selector.select(method, Arrays.asList(method.getDeclaredAnnotations()));
            if (annotation != null) {
                methods.put(method, annotation);
            }
        }

        if (type.getSuperclass() != null) {
            // do checking parent class
            Map<Method, T> upper = findAnnotatedMethods(type.getSuperclass(), selector);
            // This class's entries go in last, so on any equal key they replace the superclass
            // entry.
            upper.putAll(methods);
            return upper;
        } else {
            return methods;
        }
    }

    static boolean hasAnnotation(Class<?> type, Class<? extends Annotation> annotationType) {
        return !findAnnotations(type, annotationType).isEmpty();
    }

    /**
     * A selector returns the annotation to record for a method, or null to skip that method.
     */
    interface AnnotationSelector<R, I, P> {
        R select(I instance, P parameter);
    }

    interface AnnotationPredicate<R, I> {
        R test(I instance);
    }
}
