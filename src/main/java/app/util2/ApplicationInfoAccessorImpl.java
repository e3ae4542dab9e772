package app.util2;

import android.content.Context;

import com.google.inject.Inject;

/**
 * Reads this application's package name and user id from its context.
 */
public class ApplicationInfoAccessorImpl implements ApplicationInfoAccessor {
    private final Context context;

    @Inject
    public ApplicationInfoAccessorImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public int getUid() {
        return context.getApplicationInfo().uid;
    }
}
