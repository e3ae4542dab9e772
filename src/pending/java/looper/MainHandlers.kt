/*
 * Builds, once during object initialization, a LooperDispatcher around an asynchronous Handler for
 * the main looper, leaving mainHandler null if anything throws. createHandler picks how to get an
 * asynchronous Handler by API level: reflective Handler.createAsync on 28 and above, otherwise the
 * hidden constructor that takes an async flag.
 */
package looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException

/**
 * Centralized handler factories for Looper threads.
 */
object MainHandlers {
    /**
     * Dispatcher bound to the main looper, or null if it could not be created.
     */
    val mainHandler: LooperDispatcher? = try {
        RecordingCommandHandler(
            createHandler(Looper.getMainLooper(), true)
        )
    } catch (e: Throwable) {
        // Catches any Throwable, reflective errors included, so users of mainHandler must handle
        // null.
        null
    }

    @Volatile
    private var choreographer: Choreographer? = null

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // Handler.createAsync exists from API 28 and is static, so it is invoked with a null
            // receiver.
            if (Build.VERSION.SDK_INT >= 28) {
                // Use Handler.createAsync for API 28+
                val method = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                return method.invoke(null, looper) as Handler
            } else {
                // Fallback for older API levels
                val constructor = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (e: NoSuchMethodException) {
                    // Only a missing constructor falls back to an ordinary synchronous Handler.
                    // Access or invocation errors from newInstance still propagate to the caller.
                    return Handler(looper)
                }
                return constructor.newInstance(looper, null, true)
            }
        }
        // Reached only when async is false.
        return Handler(looper)
    }
}
