/*
 * Shared zero-argument function used as the initializer for lazyInstance. Each call to invoke asks
 * the global injector for an Object.class instance.
 */
package app.util3;

import com.google.inject.Injector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.InjectorAccess;

public final class LazyInstanceProvider implements Function0<Object> {
    /**
     * The single shared instance, created once when the class is initialised.
     */
    public static final LazyInstanceProvider INSTANCE;

    static {
        Intrinsics.needClassReification();
        INSTANCE = new LazyInstanceProvider();
    }

    @Override
    public final Object invoke() {
        Injector injector = InjectorAccess.getInjector();
        Intrinsics.reifiedOperationMarker(4, "T");
        return injector.getInstance(Object.class);
    }
}
