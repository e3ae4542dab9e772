/*
 * Keeps one volatile Android Context and pushes each new value to listeners held in a
 * copy-on-write set, so setContext iterates a snapshot even while listeners are added or removed.
 * addListener first hands a new listener the current context, if one is set.
 */
package app.context;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Host context and notify all client of changes
 */
public final class ContextHolder {
    private final Set<ContextListener> listeners;
    private volatile Context context;

    public ContextHolder() {
        this.listeners = new CopyOnWriteArraySet<>();
    }

    public void addListener(final ContextListener listener) {
        final Context currentContext = context;
        if (currentContext != null) {
            listener.onContextChanged(currentContext);
        }

        listeners.add(listener);
    }

    public void clear() {
        // Listeners are not told about clearing; they keep the last context they received.
        context = null;
    }

    public void setContext(final Context context1) {
        this.context = context1;
        for (ContextListener listener : listeners) {
            listener.onContextChanged(context1);
        }
    }

    public Context getContext() {
        return context;
    }

    public void removeListener(final ContextListener listener) {
        listeners.remove(listener);
    }
}
