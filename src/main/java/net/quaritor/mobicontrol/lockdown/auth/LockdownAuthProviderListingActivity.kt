/*
 * Shows the lockdown sign-in screen with two provider buttons and keeps its colors and logo in
 * step with a view model. onCreate inflates the layout, injects the factory, builds the view model
 * and binds the views. It then starts one coroutine that combines the view model's two label flows
 * and its icon flow, and repaints the background, buttons, dividers and logo on each change.
 * Button taps hand the activity to the view model's login calls. A broadcast manager is registered
 * for one unlock-session action in onCreate and unregistered in onDestroy.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import lockdown.auth.ButtonColors
import com.google.android.material.button.MaterialButton
import com.google.inject.Inject
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.ui.core.LandscapeHelper

/**
 * Main sign-in activity for lockdown authentication.
 *
 *  This activity presents the available authentication providers (the identity service and Microsoft)
 *  and ties UI interactions to the [LockdownAuthProviderListingViewModel].
 */
class LockdownAuthProviderListingActivity : AppCompatActivity() {

    /**
     * Filled by injectMembers in onCreate, which must run before the view model is built, or
     * reading this field throws.
     */
    @Inject
    private lateinit var viewModelFactory: LockdownAuthProviderListingViewModel.ListingViewModelFactory

    private lateinit var viewModel: LockdownAuthProviderListingViewModel
    private lateinit var rootLayout: ViewGroup
    private lateinit var rootWhiteGradient: ViewGroup
    private lateinit var customLogo: ImageView
    private lateinit var btnSotiIdentity: MaterialButton
    private lateinit var btnMicrosoft: MaterialButton
    private lateinit var orDividerLine1: View
    private lateinit var orDividerLine2: View
    private lateinit var lockdownUnlockSessionBroadcastManager: LockdownUnlockSessionBroadcastManager

    /**
     * GONE also frees the logo's layout space, unlike INVISIBLE.
     */
    fun hideCustomLogo() {
        customLogo.visibility = View.GONE
    }

    private fun initViews() {
        // Each lookup needs setContentView to have run first; the !! turns a missing id into an
        // immediate NullPointerException.
        rootLayout = findViewById<ViewGroup>(R.id.sign_in_root)!!
        rootWhiteGradient = findViewById<ViewGroup>(R.id.rootWhiteGradient)!!
        customLogo = findViewById<ImageView>(R.id.customLogo)!!
        btnSotiIdentity = findViewById<MaterialButton>(R.id.btn_soti_identity)!!
        btnMicrosoft = findViewById<MaterialButton>(R.id.btn_microsoft)!!
        orDividerLine1 = findViewById<View>(R.id.orDividerLine1)!!
        orDividerLine2 = findViewById<View>(R.id.orDividerLine2)!!
    }

    private fun observeTheme() {
        lifecycleScope.launch {
            // combine emits nothing until all three flows have emitted once, then re-emits the
            // latest trio whenever any one changes; lifecycleScope cancels the collection when the
            // activity is destroyed.
            combine(
                viewModel.primaryLabel,
                viewModel.secondaryLabel,
                viewModel.icon
            ) { bg, btn, logo -> Triple(bg, btn, logo) }
                .collect { (bg, btn, logo) ->
                    updateBackground(bg, btn)
                    // Takes its color from the view model's primaryLabelCode, not from the
                    // combined values.
                    updateButtons()
                    if (logo != null) {
                        showCustomLogo(logo)
                    } else {
                        hideCustomLogo()
                    }
                }
        }
    }

    private fun setupClickListeners() {
        btnSotiIdentity.setOnClickListener {
            viewModel.loginWithSotiIdentity(this)
        }
        btnMicrosoft.setOnClickListener {
            viewModel.loginWithAzure(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lockdownUnlockSessionBroadcastManager.unregisterReceiver()
    }


    fun showCustomLogo(bitmap: Bitmap) {
        customLogo.setImageBitmap(bitmap)
        customLogo.visibility = View.VISIBLE
        ImageView.ScaleType.FIT_CENTER
    }

    fun updateBackground(hex: String, customHex: String) {
        // A parsable custom color also tints the gradient overlay; otherwise only the root gets the fallback color
        val parsedColor = ButtonColors.INSTANCE.parseColorOrNull(customHex)
        if (parsedColor != null) {
            rootLayout.setBackgroundColor(parsedColor)
            rootWhiteGradient.setBackgroundColor(parsedColor)
        } else {
            // For example, an unparsable customHex paints only the root from hex or the default,
            // and leaves the gradient overlay with whatever color it had before.
            rootLayout.setBackgroundColor(ButtonColors.INSTANCE.parseColorOrDefault(hex))
        }
    }

    /**
     * One color goes to both buttons and both divider lines, so they always match.
     */
    fun updateButtons() {
        val color = viewModel.primaryLabelCode
        btnSotiIdentity.setBackgroundColor(color)
        btnMicrosoft.setBackgroundColor(color)
        orDividerLine1.setBackgroundColor(color)
        orDividerLine2.setBackgroundColor(color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_idp_selection_screen)
        LandscapeHelper.adjustOrientationForPhone(this)
        InjectorAccess.getInjector().injectMembers(this)
        viewModel = ViewModelProvider(
            this,
            viewModelFactory
        )[LockdownAuthProviderListingViewModel::class.java]
        // Must precede observeTheme, since the first emission touches these views.
        initViews()
        observeTheme()
        setupClickListeners()
        lockdownUnlockSessionBroadcastManager =
            LockdownUnlockSessionBroadcastManager(
                this,
                LocalBroadcastManager.getInstance(this),
                null,
            )
        // onDestroy calls unregisterReceiver on the manager assigned just above.
        lockdownUnlockSessionBroadcastManager.registerActions(
            listOf("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"))
    }
}
