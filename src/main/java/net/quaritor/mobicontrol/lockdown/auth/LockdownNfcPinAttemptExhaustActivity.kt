/*
 * Shows a locked screen whose background colours, button colour and optional logo follow theme
 * values from LockdownNfcPinAttemptExhaustViewModel, and forwards the single button's click to
 * that view model. onCreate sets the layout, injects the factory and builds the view model, then
 * wires the click listener and starts observing the theme. The theme values arrive as three flows
 * combined into one stream, and each combined value repaints the background, the button and the
 * logo.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import lockdown.auth.ButtonColors
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.ui.core.LandscapeHelper

class LockdownNfcPinAttemptExhaustActivity : AppCompatActivity() {

    @Inject
    private lateinit var viewModelFactory: LockdownNfcPinAttemptExhaustViewModel.NfcPinAttemptExhaustViewModelFactory

    /**
     * Views are looked up lazily on first use, which happens only after setContentView in
     * onCreate; the !! makes a missing id fail at that first use.
     */
    private val parentLayoutBg by lazy { findViewById<RelativeLayout>(R.id.parentLayoutBg)!! }
    private val deviceLockedMain by lazy { findViewById<RelativeLayout>(R.id.deviceLockedMain)!! }
    private val btnForgotPIN by lazy { findViewById<MaterialButton>(R.id.btnForgotPIN)!! }
    private val brandLogoDeviceLocked by lazy { findViewById<ImageView>(R.id.brandLogoDeviceLocked)!! }

    private lateinit var viewModel : LockdownNfcPinAttemptExhaustViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lockdown_nfc_pin_attempt_exhaust_screen)
        LandscapeHelper.adjustOrientationForPhone(this)
        // Injection must come before the next line, because reading the lateinit viewModelFactory
        // earlier throws.
        InjectorAccess.getInjector().injectMembers(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[LockdownNfcPinAttemptExhaustViewModel::class.java]
        setupListeners()
        observeTheme()
    }

    private fun observeTheme() {
        lifecycleScope.launch {
            // combine emits only once all three flows have produced a value, then again whenever
            // any of them changes; collectLatest cancels an unfinished repaint when a newer triple
            // arrives.
            combine(viewModel.primaryLabel, viewModel.secondaryLabel, viewModel.icon) { primary, secondary, icon ->
                Triple(primary, secondary, icon)
            }.collectLatest { (primaryLabel, secondaryLabel, icon) ->
                // Apply background
                updateBackground(primaryLabel, secondaryLabel)
                updateButtonColor()
                // Logo
                if (icon != null) {
                    showCustomLogo(icon)
                } else {
                    hideCustomLogo()
                }
            }
        }
    }

    fun updateButtonColor() {
        // primaryLabelCode is read as a colour int straight from the view model, not taken from
        // the collected labels.
        val primarySecond = viewModel.primaryLabelCode
        btnForgotPIN.setBackgroundColor(primarySecond)
    }

    private fun setupListeners() {
        btnForgotPIN.setOnClickListener {
        viewModel.onRetryClicked(this)
        }
    }

    fun showCustomLogo(bitmap: Bitmap) {
        brandLogoDeviceLocked.setImageBitmap(bitmap)
        brandLogoDeviceLocked.visibility = View.VISIBLE
        ImageView.ScaleType.FIT_CENTER
    }
    fun hideCustomLogo() {
        brandLogoDeviceLocked.visibility = View.GONE
    }

    fun updateBackground(primary: String, secondary: String) {
        // If secondary parses to a colour, both layouts take it; if parsing returns null, only
        // parentLayoutBg is repainted, from primary or the ButtonColors default, and
        // deviceLockedMain keeps its previous colour.
        val secondaryColorInt = ButtonColors.INSTANCE.parseColorOrNull(secondary)

        if (secondaryColorInt != null) {
            parentLayoutBg.setBackgroundColor(secondaryColorInt)
            deviceLockedMain.setBackgroundColor(secondaryColorInt)
        } else {
            parentLayoutBg.setBackgroundColor(ButtonColors.INSTANCE.parseColorOrDefault(primary))
        }
    }
}
