package app.context;

import android.content.Context;

/**
 * Told by {@link ContextHolder} of each context it is given.
 */
public interface ContextListener {
    void onContextChanged(Context context);
}
