/*
 * Receives the built injector from InjectorLoader; the call comes on the loader's executor thread.
 */
package app.bootstrap;

import com.google.inject.Injector;

public interface InjectorCallback {
    void onInjectorReady(Injector injector);
}
