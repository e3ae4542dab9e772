package lockdown.auth

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.google.inject.Inject
import net.quaritor.mobicontrol.core.ui.R
import org.slf4j.LoggerFactory

class NfcIconFactory @Inject constructor(
    private val context: Context
) {

    fun createIconView(color: Int): ViewGroup {
        // A null root drops the layout's root layout params, so the caller must give them when
        // attaching the view.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_nfc_icon, null, false) as ViewGroup
        tintIcons(view, color)
        scheduleAnimation(view)
        return view
    }

    private fun scheduleAnimation(view: ViewGroup) {
        // Without the phone outline there is nothing to animate, so tinting still applies but no
        // animation is scheduled.
        val imageView = view.findViewById<ImageView>(R.id.ivNfcPhoneOutline) ?: return
        // Posting waits for the view's message queue, so the drawable is created after the view is
        // attached, not during inflation.
        imageView.post {
            try {
                // create can return null; the outline image is then cleared and nothing starts.
                val drawable = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_nfc_dynamic_color)
                imageView.setImageDrawable(drawable)
                // Restart so the animation always plays from the beginning
                drawable?.apply { stop(); start() }
            } catch (e: Exception) {
                LOG.error("Unable to start NFC animation", e)
            }
        }
    }

    private fun tintIcons(view: ViewGroup, color: Int) {
        // One try covers every view, so an exception leaves the views after it untinted.
        try {
            // ivNfcBgGrey - Background grey (30% opacity)
            val bgGrey = view.findViewById<ImageView>(R.id.ivNfcBgGrey)
            bgGrey?.apply {
                // Any earlier filter is dropped before the single-colour filter is applied.
                clearColorFilter()
                setColorFilter(color)
                alpha = 0.3f // 30% opacity for background glow
            }
            
            // ivNfcOvalPurple - Make 100% opaque (solid color)
            val ovalPurple = view.findViewById<ImageView>(R.id.ivNfcOvalPurple)
            ovalPurple?.apply {
                clearColorFilter()
                setColorFilter(color)
                alpha = 1.0f // 100% opaque
            }
            
            // ivNfcPhoneOutline - Keep 100% opaque (solid color)
            val phoneOutline = view.findViewById<ImageView>(R.id.ivNfcPhoneOutline)
            phoneOutline?.apply {
                clearColorFilter()
                setColorFilter(color)
                alpha = 1.0f // 100% opaque
            }
            
            // ivNfcOvalWhite - Remove static drawable so the animated vector icon is used instead
            val ovalWhite = view.findViewById<ImageView>(R.id.ivNfcOvalWhite)
            // With the static drawable gone this view shows nothing of its own.
            ovalWhite?.apply {
                // Clean the static drawable so the animated vector is fully visible
                setImageDrawable(null)
            }
        } catch (e: Exception) {
            LOG.error("Failed to update NFC icon transparency", e)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(NfcIconFactory::class.java)
    }
}
