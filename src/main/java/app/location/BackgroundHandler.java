package app.location;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Owns a daemon {@link HandlerThread} and a {@link Handler} bound to its looper,
 * allowing the handler to do background work.
 */

public final class BackgroundHandler {

    private final Handler handler;

    /**
     * @param name just a name that will be handy in traces.
     */
    public BackgroundHandler(String name) {
        HandlerThread handlerThread = new HandlerThread(name);
        // A daemon thread does not keep the JVM alive. It is never quit here, so it lives as long
        // as the process.
        handlerThread.setDaemon(true);
        handlerThread.start();
        // getLooper waits until the thread has prepared its looper, so start must come first.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * @return background handler.
     */
    public Handler getHandler() {
        return handler;
    }
}
