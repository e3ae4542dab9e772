package app.splash;

import android.app.Activity;

import net.quaritor.mobicontrol.core.R;

/**
 * Factory for creating and inflating the splash screen UI.
 */
public final class SplashScreenFactory {
    /**
     * Private constructor to prevent external instantiation.
     */
    private SplashScreenFactory() {
        // Throwing here also blocks instantiation through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Creates and inflates the splash screen UI.
     * @param activity The activity to inflate the splash screen in
     * @return The splash screen shown in the activity
     */
    public static SplashScreen create(final Activity activity) {
        // Must run before the constructor, which looks up views from this layout.
        activity.setContentView(R.layout.splash);
        return new ProgressSplashScreen(activity);
    }

}
