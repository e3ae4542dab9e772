/*
 * Guice module that binds the Context passed to its constructor as the Context instance and maps
 * PermissionActions to PermissionChecker. The module therefore has to be constructed with a
 * context before injection.
 */
package app.kiosk;

import android.content.Context;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.permission.PermissionActions;
import app.permission.PermissionChecker;

@ManagedModes
@ModuleId("splashscreen-android")
public class SplashScreenContextModule extends AbstractModule {

    private final Context context;

    public SplashScreenContextModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        bind(Context.class).toInstance(context);
        bind(PermissionActions.class).to(PermissionChecker.class);
    }
}
