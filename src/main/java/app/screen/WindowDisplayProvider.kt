/*
 * Supplies the default display by wrapping the window manager's default display in
 * DisplayInfoAdapter.
 */
package app.screen

import android.content.Context
import android.view.WindowManager
import com.google.inject.Inject

/**
 * Default implementation based on [WindowManager].
 *
 * @param context the context
 */
class WindowDisplayProvider @Inject constructor(
    context: Context
) : DisplayProvider {

    /**
     * Looked up once at construction, so each call reuses this manager but builds a new adapter.
     */
    @Suppress("DEPRECATION")
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    @Suppress("DEPRECATION")
    override fun getDefaultDisplay(): DisplayInfo = DisplayInfoAdapter(windowManager.defaultDisplay)
}
