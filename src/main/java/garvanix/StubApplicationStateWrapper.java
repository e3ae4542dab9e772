/*
 * An ApplicationStateWrapper that does nothing. It passes null for all three constructor
 * arguments, reports that it has no injector, and returns null from getInjector. Every lifecycle
 * callback is empty, and so is getInjectorAsync, so a callback passed to it is never invoked.
 */
package garvanix;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.ApplicationStateWrapper;

import app.bootstrap.InjectorCallback;

public class StubApplicationStateWrapper extends ApplicationStateWrapper {

    public StubApplicationStateWrapper() {
        super(null,null,null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public boolean hasInjector() {
        return false;
    }

    @Override
    public void getInjectorAsync(InjectorCallback injectorCallback) {

    }

    @Override
    public Injector getInjector() {
        return null;
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onOrientationChanged(int i) {
    }

    @Override
    public void onRollback() {
    }
}
