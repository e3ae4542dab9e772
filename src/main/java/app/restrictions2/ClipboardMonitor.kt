package app.restrictions2

import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import com.google.inject.Inject

class ClipboardMonitor @Inject constructor(context: Context, handler: Handler) : ClipboardChangeListenerManager,
    ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * The system clipboard service.
     */
    private var clipboard: ClipboardManager? = null

    /**
     * The (single) primary clip listener to be notified of clip changes.
     */
    private var listener: ClipboardChangeListener? = null

    /**
     * The clipboard stays null until the posted task runs. Registering before then stores the
     * listener, and it is attached to the clipboard once the task runs.
     */
    init {
        // The clipboard service is looked up on the handler's thread.
        handler.post { this.initClipboard(context) }
    }

    private fun initClipboard(context: Context) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard = manager
        if (listener != null) {
            manager.addPrimaryClipChangedListener(this)
        }
    }

    override fun unregisterListener() {
        clipboard?.removePrimaryClipChangedListener(this)
        listener = null
    }

    /**
     * Only one listener is kept, and a new one replaces the previous one.
     */
    override fun registerListener(listener: ClipboardChangeListener) {
        this.listener = listener
        clipboard?.addPrimaryClipChangedListener(this)
    }

    override fun onPrimaryClipChanged() {
        listener?.onClipboardChanged()
    }
}
