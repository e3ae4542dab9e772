/*
 * Plays local video files while the activity is resumed, driven by the view model's state: either
 * a single default media item or a list of scheduled media played in order from a queue. Each new
 * state clears the queue and starts playback, and the completion callback moves through the queue
 * or asks the view model to refresh once it is empty. Missing paths, missing files and player
 * errors all go through handleError. It skips to the next queued item, or switches to default
 * media, or, if default media itself fails, swaps the video for a welcome image fragment and
 * schedules a refresh. Any registered user action calls finishSelf.
 */
package net.quaritor.mobicontrol.tordaria.ui

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.VideoView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.inactivity.TimedMedia
import tordaria.TordaRiaViewModelFactory
import tordaria.LayoutIds
import tordaria.MediaActivityViewModel
import tordaria.ViewIds
import java.io.File
import java.util.LinkedList
import java.util.Queue
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MediaActivity :
    BaseTordaRiaActivity(),
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener{

    @Inject
    lateinit var viewModelFactory: TordaRiaViewModelFactory

    private lateinit var videoView: VideoView
    /**
     * Scheduled items not yet played; filled only from a ScheduledMediaList state and drained from
     * the head by getNextScheduledMedia.
     */
    private var scheduledMediaQueue: Queue<TimedMedia> = LinkedList();

    private val viewModel: MediaActivityViewModel by viewModels { viewModelFactory }

    companion object {
        internal val LOGGER: Logger = LoggerFactory.getLogger(MediaActivity::class.java)
    }

    override fun getActivityLayout(): Int = LayoutIds.activityMedia

    override fun onActivityCreated(bundle: Bundle?) {
        videoView = findViewById(ViewIds.videoView)

        //when starting this activit make sure Image viewis not visible
        hideFragmentContainer()

        videoView.setOnCompletionListener(this)
        viewModel.refreshMediaList()

        videoView.setOnErrorListener(this)

        lifecycleScope.launch {
            // Collection runs only while resumed and starts again on each resume, so the current
            // state is received again and playback restarts; collectLatest drops work for a state
            // once a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collectLatest { state ->
                    scheduledMediaQueue.clear()
                    when (state) {
                        is MediaActivityViewModel.MediaActivityState.DefaultMedia -> {
                            playMedia(state.uri)
                        }

                        is MediaActivityViewModel.MediaActivityState.ScheduledMediaList -> {
                            //dismis fragment if visible
                            closeImageFragment()

                            // The video view may have been set to GONE by handleDefaultMediaError
                            // and must be shown again for scheduled playback.
                            if (videoView.visibility != View.VISIBLE) {
                                videoView.visibility = View.VISIBLE
                            }
                            scheduledMediaQueue.addAll(state.items)
                            // With three items, the first is polled here and the other two wait
                            // for onCompletion; with an empty list poll gives null, and playMedia
                            // sends that to handleError.
                            playMedia(getNextScheduledMedia())
                        }

                        else -> {
                            LOGGER.error("Correct state has not" + "been initialized...")
                        }
                    }
                }
            }
        }
    }

    private fun closeImageFragment() {
        // Only the first image fragment found is removed.
        supportFragmentManager.fragments.filterIsInstance<TordaRiaImageFragment>()
            .takeIf { li -> li.isNotEmpty() }?.let {
                supportFragmentManager.beginTransaction().remove(it.first()).commit()
                LOGGER.info("Hiding fragment container")
                hideFragmentContainer()
            }
    }

    override fun onCompletion(player: MediaPlayer?) {
        LOGGER.info("Video playback is done , perform list refresh ")
        // An empty queue means the last scheduled item or the default media has finished, so a new
        // list is requested instead of stopping.
        if (scheduledMediaQueue.isEmpty()) {
            viewModel.refreshMediaList()
        } else {
            LOGGER.info("Queue is not empty , moving to next video... ")
            playMedia(getNextScheduledMedia())
        }
    }


    private fun getNextScheduledMedia(): String? {
        // Removes the head; yields null when the queue is empty or the item has no path.
        return scheduledMediaQueue.poll()?.mediaPath
    }

    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        LOGGER.info("Error encountered while playing media")
        handleError()
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true
    }

    private fun handleError() {
        // The current state is checked before the queue because a failing default item has no
        // video fallback left.
        if (viewModel.state.value is MediaActivityViewModel.MediaActivityState.DefaultMedia) {
            handleDefaultMediaError()
        } else if (scheduledMediaQueue.isNotEmpty()) {
            LOGGER.info("Attempting to play next media...")
            playMedia(getNextScheduledMedia())
        } else {
            LOGGER.info("setting device inactivity state to default media" + "since no" + "media is available to play");
            viewModel.setStateToDefaultMedia()
        }
    }

    /**
     * Covers the failed video with the stored welcome image, then asks the view model to refresh
     * later.
     */
    private fun handleDefaultMediaError() {
        showFragmentContainer()
        videoView.visibility = View.GONE
        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            ViewIds.fragmentContainer, TordaRiaImageFragment.newInstance(
                viewModel.storedMedia?.welcomeImage

            )
        )
        fragmentTransaction.commit()

        viewModel.scheduleRefresh()
    }

    override fun registerUserActivity(action: String?) {
        super.registerUserActivity(action)
        LOGGER.info("user action detected {}", action)
        finishSelf()
    }

    override fun onPrepared(player: MediaPlayer?) {
        LOGGER.info("Media is prepared ... playing ....")
        // Cropping fills the view without letterboxing, and it is set again for each prepared
        // file.
        player?.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        videoView.start()
    }

    fun playMedia(path: String?) {
        // A null path takes the same failure route as a missing file.
        if (path == null) {
            handleError()
            return
        }
        val file = File(path)
        if (file.exists()) {
            videoView.setVideoURI(Uri.fromFile(file))
            // Playback does not start here; onPrepared starts it once the URI has been prepared.
            videoView.setOnPreparedListener(this)
        } else {
            LOGGER.info("File with path not found {}", path)
            LOGGER.info("Skipping file ... {}", path)
            handleError()
        }
    }

    private fun showFragmentContainer() {
        val fragmentContainerView: FragmentContainerView = findViewById(ViewIds.fragmentContainer)
        fragmentContainerView.visibility = View.VISIBLE
    }

    private fun hideFragmentContainer() {
        val fragmentContainerView: FragmentContainerView = findViewById(ViewIds.fragmentContainer)
        fragmentContainerView.visibility = View.GONE

    }
}
