/*
 * Builds the application stop manager by checking at runtime whether the device's ActivityManager
 * class has a public forceStopPackage(String) method. If it does, the method and the manager are
 * given to PlusApplicationStopManager. Otherwise it logs a warning and returns
 * NoopApplicationStopManager, which is given the message bus instead. Each call to get repeats the
 * lookup and returns a new instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

/**
 * Provides {@link ApplicationStopManager} implementation.
 */
public class ApplicationStopManagerProvider implements Provider<ApplicationStopManager> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationStopManagerProvider.class);

    private final Context context;

    private final MessageBus messageBus;

    @Inject
    public ApplicationStopManagerProvider(final Context context, final MessageBus messageBus) {
        this.context = context;
        this.messageBus = messageBus;
    }

    @Override
    public ApplicationStopManager get() {
        ApplicationStopManager applicationStopManager;

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // getMethod searches only public methods, including inherited ones, on the runtime
            // class rather than on the declared ActivityManager type.
            Method m = activityManager.getClass().getMethod("forceStopPackage", String.class);
            applicationStopManager = new PlusApplicationStopManager(m, activityManager);
        } catch (NoSuchMethodException e) {
            LOGGER.warn("Failed to create application stop manager. Falling back to null application stop manager.", e);
            // Only NoSuchMethodException triggers this fallback.
            applicationStopManager = new NoopApplicationStopManager(messageBus);

        }
        return applicationStopManager;
    }
}
