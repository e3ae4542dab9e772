/*
 * Helpers that fetch objects from the global injector returned by InjectorAccess, either directly,
 * by name, by annotation key or lazily. As written, each lookup asks the injector for a key built
 * on Object.class and casts the result to the caller's type.
 */
package app.util3;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.lang.annotation.Annotation;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.InjectorAccess;

public final class InjectionKt {
    public static final <T, A extends Annotation> T getAnnotated() {
        Injector it = InjectorAccess.getInjector();
        Intrinsics.reifiedOperationMarker(4, "T");
        Intrinsics.reifiedOperationMarker(4, "A");
        return (T)it.getInstance(Key.get(Object.class, Annotation.class));
    }

    /**
     * The instance comes from LazyInstanceProvider on first access of the Lazy value and is reused
     * after that.
     */
    public static final <T> Lazy<T> lazyInstance() {
        Intrinsics.needClassReification();
        return (Lazy<T>) LazyKt.lazy(LazyInstanceProvider.INSTANCE);
    }

    public static final <T> T getInstance() {
        Injector it = InjectorAccess.getInjector();
        Intrinsics.reifiedOperationMarker(4, "T");
        return (T)it.getInstance(Object.class);
    }

    /**
     * A null name fails the parameter check before the injector is reached. Otherwise the key
     * pairs Object.class with a Names.named qualifier.
     */
    public static final <T> T getNamed(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        Injector it = InjectorAccess.getInjector();
        Intrinsics.reifiedOperationMarker(4, "T");
        return (T)it.getInstance(Key.get(Object.class, Names.named(name)));
    }
}
