package eventlisteners;

import com.google.inject.Singleton;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unifiedapi.EventListener;

/**
 * The listeners that apps registered through the unified service (SotiUnifiedService), kept across
 * binder calls until unregisterAll.
 */
@Singleton
public class EventListenerRegistry {
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();

    public void register(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterAll() {
        listeners.clear();
    }
}
