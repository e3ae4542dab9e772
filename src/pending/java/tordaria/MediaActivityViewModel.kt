/*
 * Exposes the media screen's state as a StateFlow. The state starts as Unknown, then becomes
 * either the scheduled media list from the manager or the default media URI from stored config.
 * refreshMediaList chooses between the two on each call. It emits the full list and does not
 * filter it by isPlayable. scheduleRefresh polls the manager on a separate dispatcher context
 * until at least one item has an existing file, then calls refreshMediaList once.
 * setStateToDefaultMedia forces the default state whatever is scheduled.
 */
package tordaria

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.provider.CatalogSource
import app.inactivity.TordaRiaPayload
import app.inactivity.TimedMedia
import app.util2.FileUtils2
import melrinex.TordaRiaStorage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class MediaActivityViewModel(private val tordaRiaStorage: TordaRiaStorage,
                             private val tordaRiaScheduledMediaManager: TordaRiaScheduledMediaManager,
                             private val dispatcherProvider: CatalogSource) : ViewModel() {

    private val mutableState = MutableStateFlow<MediaActivityState>(MediaActivityState.Unknown)
    val state: StateFlow<MediaActivityState> = mutableState.asStateFlow()


    fun isPlayable(scheduledMedia: TimedMedia): Boolean {
        // A null path gives null, and null == true is false, so media without a path counts as not
        // playable.
        return scheduledMedia.mediaPath?.let { FileUtils2.fileExists(it) } == true
    }

    fun getStoredMedia(): TordaRiaPayload? {
        return tordaRiaStorage.getConfig()
    }


    fun refreshMediaList() {
        LOG.info("Refreshing media  list ....")
        viewModelScope.launch {

            val scheduledMediaList = tordaRiaScheduledMediaManager.getMediaList()
            LOG.info("Scheduled media list is {}", scheduledMediaList)

            if (scheduledMediaList.isNotEmpty()) {
                LOG.info("Scheduled media found , playing....")

                mutableState.emit(MediaActivityState.ScheduledMediaList(scheduledMediaList))
            } else {
                LOG.info("No scheduled media , Playing default ...")
                // The URI is null when nothing is stored or the stored config has no default
                // media.
                mutableState.emit(MediaActivityState.DefaultMedia(getStoredMedia()?.defaultMedia))
            }

        }
    }

    /**
     *  Wait until we get some scheduled media
     */
    fun scheduleRefresh() {

        viewModelScope.launch(dispatcherProvider.unavailableCatalog()) {

            var playableScheduledMedia: List<TimedMedia> = mutableListOf()

            if (playableScheduledMedia.isNotEmpty()) {
                refreshMediaList()
                return@launch
            }

            // The loop ends only when a playable item appears, or when viewModelScope is cancelled
            // and delay throws.
            while (true) {
                val scheduledMedia = tordaRiaScheduledMediaManager.getMediaList()
                playableScheduledMedia = scheduledMedia.filter { isPlayable(it) }

                if (playableScheduledMedia.isNotEmpty()) {
                    refreshMediaList()
                    break
                }

                // refresh after a minute
                delay(REFRESH_INTERVAL_MILLIS)

                if (playableScheduledMedia.isNotEmpty()) {
                    refreshMediaList()
                    break
                }

            }
        }

    }


    fun setStateToDefaultMedia() {

        // The config is read inside the coroutine, so the value emitted is whatever is stored when
        // it runs.
        viewModelScope.launch {
            mutableState.emit(MediaActivityState.DefaultMedia(getStoredMedia()?.defaultMedia))
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(MediaActivityViewModel::class.java)
        const val REFRESH_INTERVAL_MILLIS = 60000L
    }


    sealed class MediaActivityState {
        data object Unknown : MediaActivityState()

        /**
         * This is a plain class rather than a data class, so equality is by identity. Each new
         * instance is therefore a new StateFlow value and reaches collectors, even if its list
         * matches the previous one.
         */
        class ScheduledMediaList(val scheduledMediaList: List<TimedMedia>): MediaActivityState()

        class DefaultMedia(val uri: String?): MediaActivityState()


    }
}
