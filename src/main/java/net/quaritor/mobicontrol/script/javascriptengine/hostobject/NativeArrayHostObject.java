package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.TopLevel;

/**
 * A Rhino NativeArray that can be built from Java lists or arrays and converted back to Java
 * arrays.
 */
public final class NativeArrayHostObject<T> extends NativeArray {

    /**
     * Created with a null marker; the marker is ignored.
     */
    public static final Companion Companion = new Companion(null);

    public NativeArrayHostObject(List<? extends Object> elements) {
        // toArray with a zero-length array copies the list into an Object[] of the same size.
        this(elements.toArray(new Object[0]));
    }

    /**
     * a new NativeArrayHostObject
     *
     * @param elements the elements initially residing in this array
     */
    public NativeArrayHostObject(final Object[] elements) {
        super(elements);
    }

    public static final <T> NativeArrayHostObject<T> fromJavaArray(final T[] javaArray, final Scriptable scope) {
        return Companion.fromJavaArray(javaArray, scope);
    }

    public static final NativeArrayHostObject<Object> fromJavaArray(final Object[] javaArray) {
        return Companion.fromJavaArray(javaArray);
    }

    /**
     * returns the number of elements contained in this array
     *
     * @return the number of elements
     */
    public int getSize() {
        // Calls super.size(), not size(). size() is overridden to call getSize(), so calling it
        // here would recurse without end.
        return super.size();
    }

    /**
     * delegates to {@link NativeArray#remove(int)} for the specified position
     *
     * @param index the position of the object to remove
     * @return the result of {@link NativeArray#remove(int)}
     */
    public Object removeAt(int index) {
        // Calls super.remove for the same reason: remove(int) is overridden to call removeAt.
        return super.remove(index);
    }

    /**
     * copies the content of this array into a typed array
     *
     * @param array the array where to copy this array into
     * @return a copy of the elements in this array
     */
    @Override
    public Object[] toArray(final Object[] array) {
        return CollectionToArray.toArray(this, array);
    }

    /**
     * returns JavaScript elements copied into a typed Array
     *
     * @param hostObject     A reference to the BaseHostObject that will be used to create the error.
     * @param type           Left out by callers; the compiler passes an empty array of the element type they expect
     * @return An array containing the JavaScript array in a typed Array
     */
    @SafeVarargs
    public final <T> T[] toTypedArray(final BaseHostObject hostObject, final T... type) throws Exception {
        try {
            // Since this is a Collection, the capacity is this array's size; 10 applies only to
            // non-collections.
            Collection<Object> converted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this, 10));
            for (final Object item : this) {
                converted.add(item);
            }
            // The result has the runtime class of type, the T[] the caller expects.
            return converted.toArray(type);
        } catch (final Exception exception) {
            throw convertExceptionToJsError(exception, hostObject);
        }
    }

    /**
     * returns JavaScript elements copied into a typed Array
     *
     * @param hostObject            A reference to the BaseHostObject that will be used to create the error.
     * @param conversionFunction A function that allows to convert each element to a different type or keep its type the same
     * @param type               Left out by callers; the compiler passes an empty array of the element type they expect
     * @return An array containing the JavaScript array in a typed Array
     */
    @SafeVarargs
    public final <S, T> T[] toConvertedTypedArray(final BaseHostObject hostObject, final Function1<? super S, ? extends T> conversionFunction, final T... type) throws Exception {
        try {
            Collection<T> converted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this, 10));
            Iterator iterator = iterator();
            while (iterator.hasNext()) {
                // The (S) cast is unchecked. A wrong element type or a null surfaces inside
                // conversionFunction and is converted below.
                converted.add(conversionFunction.invoke((S) iterator.next()));
            }
            return converted.toArray(type);
        } catch (final Exception exception) {
            throw convertExceptionToJsError(exception, hostObject);
        }
    }

    /**
     * Converts a ClassCastException or NullPointerException into a JavaScript error listing the array content
     *
     * @param exception       The Exception that was caught.
     * @param hostObject The host object that is used to create the error.
     * @return a JavaScript error for a ClassCastException or NullPointerException, the original exception otherwise
     */
    public final Exception convertExceptionToJsError(final Exception exception, final BaseHostObject hostObject) {
        // Only ClassCastException and NullPointerException become a script error. Anything else is
        // returned unchanged for the caller to throw.
        if (!(exception instanceof ClassCastException) && !(exception instanceof NullPointerException)) {
            return exception;
        }
        // Lists the whole array in the message, so the message grows with the array's length.
        String content = Arrays.toString(toArray());
        return hostObject.createMobiControlError("The array contains an element of incompatible type: " + content);
    }

    @Override
    public final int size() {
        return this.getSize();
    }

    @Override
    public final Object remove(int index) {
        return this.removeAt(index);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Creates a host object JavaScript Array from a regular Java object array that is compatible with the Array proto.
         *
         * @param javaArray A regular Java object array
         * @param scope     Scope instance with access to the JavaScript API objects
         * @return a host object JavaScript Array
         */
        public final <T> NativeArrayHostObject<T> fromJavaArray(T[] javaArray, Scriptable scope) {
            NativeArrayHostObject<T> array = new NativeArrayHostObject<>(ArraysKt.toList(javaArray));
            // Gives the array the scope's built-in Array prototype and parent so script-side array
            // methods apply. The overload below skips this step.
            ScriptRuntime.setBuiltinProtoAndParent(array, scope, TopLevel.Builtins.Array);
            return array;
        }

        /**
         * No scope is taken, so prototype and parent are left unset.
         */
        public final NativeArrayHostObject<Object> fromJavaArray(Object[] javaArray) {
            return new NativeArrayHostObject<>(ArraysKt.toList(javaArray));
        }
    }
}
