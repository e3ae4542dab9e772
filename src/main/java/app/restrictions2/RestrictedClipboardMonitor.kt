package app.restrictions2

import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import com.google.inject.Inject

class RestrictedClipboardMonitor @Inject constructor(
    private val context: Context,
    handler: Handler
) : ClipboardFeatureManager(), ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Whether the clipboard is currently restricted by policy.
     */
    private var restricted = false

    /**
     * The system clipboard service.
     */
    private var clipboard: ClipboardManager? = null

    init {
        // The clipboard service is looked up on the handler's thread.
        handler.post { initClipboard() }
    }

    private fun initClipboard() {
        clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (restricted) applyClipboardState(true)
    }

    override fun isRestrictionActive(): Boolean {
        return !restricted
    }

    /**
     * The new state is recorded at once and applied to the clipboard once the posted lookup has run.
     */
    override fun applyClipboardState(restricted: Boolean) {
        this.restricted = restricted
        clipboard?.let {
            // Immediately check if clipboard restriction is desired
            if (restricted && it.hasPrimaryClip()) {
                ClipboardDefaults.getLogger().debug("Emptying the clipboard due to server policy ..")
                it.setPrimaryClip(ClipboardDefaults.getEmptyClip())
            }

            // Update monitor state so that changes after will be considered
            this.restricted = restricted
            ClipboardDefaults.getLogger().debug("Updated feature restriction state to {}", this.restricted)
            if (this.restricted) {
                it.addPrimaryClipChangedListener(this)
            } else {
                it.removePrimaryClipChangedListener(this)
            }
        }
    }

    override fun onPrimaryClipChanged() {
        clipboard?.let {
            // This clears the clip only while the restricted flag is set and the clip holds text.
            if (!isRestrictionActive() && it.hasPrimaryClip() && !it.text.isNullOrEmpty()) {
                ClipboardDefaults.getLogger().debug("Emptying the clipboard due to server policy ..")
                it.setPrimaryClip(ClipboardDefaults.getEmptyClip())
            }
        }
    }
}
