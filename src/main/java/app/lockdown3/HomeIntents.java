package app.lockdown3;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The home (launcher) intent and its filter, as the lockdown and startup code resolve, start and
 * register home activities.
 */
public final class HomeIntents {

    private HomeIntents() {
    }

    /**
     * ACTION_MAIN with CATEGORY_HOME: what the system starts as the home screen. NEW_TASK is set: its
     * callers start it from the application context and add MULTIPLE_TASK, which takes effect with it.
     */
    public static Intent createHomeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent create() {
        return createHomeIntent();
    }

    /** The home intent with CATEGORY_DEFAULT, as the system's default home query is made. */
    public static Intent createDefaultHomeIntent() {
        return createHomeIntent().addCategory(Intent.CATEGORY_DEFAULT);
    }

    /** ACTION_MAIN with CATEGORY_HOME and CATEGORY_DEFAULT, for a preferred home activity. */
    public static IntentFilter createHomeIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    public static IntentFilter createHomeFilter() {
        return createHomeIntentFilter();
    }

    public static IntentFilter createFilter() {
        return createHomeIntentFilter();
    }
}
