package app.provisioning.navigation;

import android.content.Context;

import com.google.inject.Injector;

import garvanix.InjectorHolder;

/**
 * Facilitates getting injector from context.
 */
public final class ContextInjectors {

    private ContextInjectors() {
    }

    /**
     * Gets the injector from the given context
     *
     * @param context where to get injector from
     * @return {@link Injector}
     */
    public static Injector getInjector(final Context context) {
        // The application context must implement InjectorHolder, or this cast throws
        // ClassCastException.
        return ((InjectorHolder) context.getApplicationContext()).getInjector();
    }
}
