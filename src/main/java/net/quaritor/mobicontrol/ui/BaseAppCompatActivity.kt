/*
 * Wraps every activity layout in a shared container view so that an optional watermark can sit
 * above the content. onCreate injects members, inflates the container, adds the watermark if the
 * manager provides one, and sets the container as content. Both setContentView overrides add the
 * child to that container instead of replacing it, then bring the watermark back to the front.
 */
package net.quaritor.mobicontrol.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.debugreport.PocWatermark
import com.google.inject.Inject
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R

/**
 * Base class for activities using AppCompat and Inject
 */

abstract class BaseAppCompatActivity : AppCompatActivity() {
    lateinit var scaffoldLayout: ViewGroup
    var watermark: View? = null

    @Inject
    lateinit var watermarkManager: PocWatermark

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before addWatermarkIfPresent, which reads watermarkManager.
        InjectorAccess.getInjector().injectMembers(this)
        scaffoldLayout = layoutInflater.inflate(R.layout.frame_container, null) as ViewGroup
        addWatermarkIfPresent()
        super.setContentView(scaffoldLayout)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflating with a null parent means the layout_* attributes on the child's root are not
        // applied.
        val childView = layoutInflater.inflate(layoutResID, null)
        addContentView(childView)
    }

    override fun setContentView(view: View?) {
        addContentView(view!!)
    }

    fun addWatermarkIfPresent() {
        // orNull turns an absent optional into null, and then nothing is added.
        watermark = watermarkManager.createWatermarkView().orNull()
        watermark?.let { scaffoldLayout.addView(it) }
    }

    private fun addContentView(view: View) {
        scaffoldLayout.addView(view)
        super.setContentView(scaffoldLayout)
        // The watermark was added to the container first, so content added later would cover it
        // unless it is raised again.
        bringWatermarkToFrontIfPresent()
    }

    fun bringWatermarkToFrontIfPresent() {
        watermark?.bringToFront()
    }
}
