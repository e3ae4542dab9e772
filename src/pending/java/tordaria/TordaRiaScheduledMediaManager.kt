/*
 * Returns the scheduled media that should currently play, reading the stored config on the
 * fallbackCatalog dispatcher. Always-play entries are kept, weekly and periodic entries are kept
 * only when ScheduledMediaFilter accepts them, and any other type is dropped.
 */
package tordaria

import app.catalog.provider.CatalogSource
import app.inactivity.AlwaysPlayMedia
import app.inactivity.TordaRiaPayload
import app.inactivity.PeriodicMedia
import app.inactivity.TimedMedia
import app.inactivity.WeeklyMedia
import com.google.inject.Inject
import melrinex.TordaRiaStorage
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TordaRiaScheduledMediaManager @Inject constructor(
    private val tordaRiaStorage: TordaRiaStorage,
    private val defaultDispatcherProvider: CatalogSource,
    private val mediaScheduleValidator: ScheduledMediaFilter
) {
    private fun loadCurrentSchedule(): TordaRiaPayload? = tordaRiaStorage.getConfig()

    suspend fun getMediaList(): List<TimedMedia> = withContext(defaultDispatcherProvider.fallbackCatalog) {
        // Without a stored config, the result is an empty list.
        val schedule = loadCurrentSchedule() ?: return@withContext emptyList()

        // Filtering keeps the stored order. A null scheduledMedia list yields an empty list rather
        // than null.
        schedule.scheduledMedia?.filter { media ->
            when (media) {
                is AlwaysPlayMedia -> {
                    logger.info("Always play media detected {}", media)
                    true
                }

                is WeeklyMedia -> mediaScheduleValidator.shouldAddToPlaylist(media)

                is PeriodicMedia -> mediaScheduleValidator.shouldAddToPlaylist(media)

                else -> false
            }
        } ?: emptyList()

    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(TordaRiaScheduledMediaManager::class.java)
    }
}
