package app.resources4;

import android.content.Context;

import javax.inject.Inject;

/**
 * The {@link StringProvider} of the running agent: reads the resources of its context.
 */
public class AndroidStringProvider implements StringProvider {
    private final Context context;

    @Inject
    public AndroidStringProvider(Context context) {
        this.context = context;
    }

    @Override
    public String get(int resId) {
        return context.getString(resId);
    }
}
