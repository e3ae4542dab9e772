/*
 * Shows a splash screen and finishes once the startup controller supplied by a subclass reports
 * ready through onReady. Each resume builds a fresh controller from createStartupController and
 * awaits it in a coroutine, and each pause stops it. Phones are held in portrait and window
 * transitions are turned off.
 */
package net.quaritor.mobicontrol.startup

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.splash.ReadyListener
import app.splash.SplashAwaiter
import net.quaritor.mobicontrol.ui.R

abstract class BaseSplashActivity : FragmentActivity(), ReadyListener {

    private lateinit var startupController: SplashAwaiter

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only devices whose isTablet resource is true may rotate with the user; all others are
        // locked to portrait.
        requestedOrientation = if (resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Passing 0 for both animations removes the enter and exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        startupController.stop()
        overridePendingTransition(0, 0)
    }

    override fun onReady() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // A new controller is made on every resume, so onPause always stops the one from the
        // latest resume.
        startupController = createStartupController()

        // launchWhenResumed suspends the await while the activity is not resumed instead of
        // running it in the background.
        lifecycleScope.launchWhenResumed {
            startupController.awaitReady()
        }
    }

    /**
     * Override this function and return the startup controller used by this activity
     */
    protected abstract fun createStartupController(): SplashAwaiter
}
