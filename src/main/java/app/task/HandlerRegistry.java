package app.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes sure to create each Handler for a certain name only once. Subsequent requests for the same name will return the same Handler.
 */
public final class HandlerRegistry {

    private final Map<String, Handler> handlers;

    private static HandlerRegistry instance;

    /**
     * Not synchronized itself; it is called only from the synchronized getHandler and
     * removeHandler, so only one registry is ever created.
     */
    private static HandlerRegistry getInstance() {
        if (instance == null) {
            instance = new HandlerRegistry();
        }

        return instance;
    }

    /**
     * Creates a new registry.
     */
    private HandlerRegistry() {
        handlers = new HashMap<>();
    }

    public static synchronized Handler getHandler(String handlerName) {
        Handler handler = getInstance().handlers.get(handlerName);

        // The first request for a name starts a new thread. Every later request for that name
        // returns the cached Handler until removeHandler is called.
        if (handler == null) {
            handler = new HandlerHolder(handlerName).getHandler();

            getInstance().handlers.put(handlerName, handler);

            Log.v("TaskHandler", "Added handler task " + handlerName);
        }

        return handler;
    }

    /**
     * This drops the map entry and quits the looper of its thread once pending messages are done.
     * A later getHandler for the same name starts a new thread and Handler.
     */
    public static synchronized void removeHandler(String handlerName) {
        Handler handler = getInstance().handlers.remove(handlerName);
        if (handler != null) {
            handler.getLooper().quitSafely();
        }

        Log.v("TaskHandler", "Removed handler task " + handlerName);
    }

    /**
     * Holds one daemon HandlerThread and the Handler on its looper.
     */
    private static final class HandlerHolder {
        private final Handler handler;

        private HandlerHolder(final String name) {
            HandlerThread handlerThread = new HandlerThread(name);
            // Daemon, so this thread does not keep the process alive. It must be set before
            // start(), which rejects the change afterwards.
            handlerThread.setDaemon(true);
            handlerThread.start();

            // getLooper() waits until the started thread has prepared its looper, so start() has
            // to come first.
            handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }
}
