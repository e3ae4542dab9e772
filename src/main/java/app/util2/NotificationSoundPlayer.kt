/*
 * Plays the default notification sound once a burst of requests has settled. requestSound pushes a
 * signal into a shared flow. A coroutine started at construction collects the debounced soundFlow,
 * and each signal that survives the debounce launches playback on the same scope. The ringtone is
 * looked up on first playback and then cached. Any error in a launched coroutine goes to a handler
 * that logs it.
 */
package app.util2

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import app.catalog.provider.CatalogSource
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Plays a notification sound in response to requests.
 *
 * Sounds are debounced; to prevent issues with multiple sound requests playing cumulatively, only
 * the most recent request will result in a sound being played. No sound will play until no more
 * requests have been received over the last 3 seconds.
 */
class NotificationSoundPlayer @Inject constructor(
    private val context: Context,
    dispatcherProvider: CatalogSource
) {
    /**
     * Runs on the catalog source's fallback dispatcher, and the attached handler logs uncaught
     * failures from coroutines launched here instead of passing them to the thread's default
     * handler.
     */
    private val scope: CoroutineScope =
        CoroutineScope(dispatcherProvider.fallbackCatalog() + PlaybackErrorHandler())

    /**
     * One buffer slot with DROP_OLDEST means tryEmit never fails or suspends; overwriting an
     * unconsumed signal loses nothing, because the debounce only acts on the latest one.
     */
    private val soundRequests = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val soundFlow: Flow<Unit> = soundRequests.debounce(timeoutMillis)

    /**
     * Resolved at most once; a failed lookup is cached as null, so later requests only log and
     * never retry the lookup.
     */
    private val ringtone by lazy { createRingtoneSafely() }

    fun requestSound() {
        soundRequests.tryEmit(Unit)
    }

    init {
        scope.launch {
            soundFlow.collect {
                playSound()
            }
        }
    }

    private fun playSound() {
        scope.launch {
            ringtone?.play() ?: logger.debug("Ringtone is not available to play")
        }
    }

    private fun createRingtone(): Ringtone? {
        val notificationUri: Uri? =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val ringtone: Ringtone? = notificationUri?.let {
            RingtoneManager.getRingtone(context, it)?.also {
                logger.debug("Successfully obtained ringtone for URI: $notificationUri")
            } ?: run {
                logger.debug("Failed to get Ringtone for URI: $notificationUri")
                null
            }
        }
        // Returns null when either the default notification URI or its ringtone is unavailable.
        return ringtone ?: run {
            logger.debug("Notification URI is null")
            null
        }
    }

    private fun createRingtoneSafely(): Ringtone? = try {
        createRingtone()
    } catch (e: Exception) {
        logger.debug("Failed to initialize notification ringtone", e)
        null
    }

    private class PlaybackErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logger.info("Failed to play notification", exception)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(NotificationSoundPlayer::class.java)
        /**
         * 3 seconds converts to 3000 ms, the debounce window.
         */
        private val timeoutMillis = 3.seconds.inWholeMilliseconds
    }

}
