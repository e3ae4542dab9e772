/*
 * Shows a lockdown unlock screen that starts NFC login as soon as it is created and offers a
 * button to switch to user-credential login. onCreate injects dependencies, builds the view model
 * from the injected factory, binds views, wires the button, starts theme observation and then
 * begins NFC login. Theme colors and the optional logo come from three view-model flows combined
 * into one stream, so any change repaints the background, button, dividers and logo together. A
 * broadcast manager registered for a finish-unlock-session action lives from onCreate until
 * onDestroy unregisters it.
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
import com.google.android.material.button.MaterialButton
import com.google.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import lockdown.auth.ButtonColors
import lockdown.auth.NfcIconFactory
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.ui.core.LandscapeHelper

class LockdownNfcAuthActivity : AppCompatActivity() {
    private lateinit var viewModel: LockdownNfcAuthViewModel
    private lateinit var rootLayout: ViewGroup
    private lateinit var rootWhiteGradientNfc: ViewGroup
    private lateinit var customLogoNfc: ImageView
    private lateinit var userCredentialsButton: MaterialButton
    private lateinit var orDividerNfcLine1: View
    private lateinit var orDividerNfcLine2: View
    private lateinit var lockdownUnlockSessionBroadcastManager: LockdownUnlockSessionBroadcastManager

    @Inject
    private lateinit var viewModelFactory: LockdownNfcAuthViewModel.NfcAuthViewModelFactory

    @Inject
    private lateinit var lockdownNfcIconViewProvider: NfcIconFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_auth)
        LandscapeHelper.adjustOrientationForPhone(this)
        // Injection has to come before the view model is built, because viewModelFactory is a
        // lateinit field filled by the injector, and reading it earlier throws
        // UninitializedPropertyAccessException.
        InjectorAccess.getInjector().injectMembers(this)

        // A ViewModelProvider scoped to this activity returns the same view model when the
        // activity is re-created, for example after rotation.
        viewModel = ViewModelProvider(this, viewModelFactory).get(LockdownNfcAuthViewModel::class.java)

        // This call has to come before setupClickListener and observeTheme, because both use
        // lateinit view fields assigned here.
        initViews()
        setupClickListener()
        observeTheme()
        viewModel.loginWithNfc(this)

        // The manager is kept in a field so that onDestroy can unregister the same instance that
        // registered here.
        lockdownUnlockSessionBroadcastManager =
            LockdownUnlockSessionBroadcastManager(this, LocalBroadcastManager.getInstance(this), null)
        lockdownUnlockSessionBroadcastManager.registerActions(
            listOf("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"))
    }

    private fun initViews() {
        rootLayout = findViewById<ViewGroup>(R.id.nfc_unlock_root)!!
        rootWhiteGradientNfc = findViewById<ViewGroup>(R.id.rootWhiteGradientNfc)!!
        customLogoNfc = findViewById<ImageView>(R.id.customLogoNfc)!!
        userCredentialsButton = findViewById<MaterialButton>(R.id.btnUserCredentials)!!
        orDividerNfcLine1 = findViewById<View>(R.id.orDividerNfcLine1)!!
        orDividerNfcLine2 = findViewById<View>(R.id.orDividerNfcLine2)!!

        // The icon color is read once from the current primaryLabel value, so later theme
        // emissions recolor the background and button but not this icon.
        val iconColor = ButtonColors.INSTANCE.parseColorOrDefault(viewModel.primaryLabel.value)
        val iconView = lockdownNfcIconViewProvider.createIconView(iconColor)
        findViewById<ViewGroup>(R.id.nfcIconContainer)!!.addView(iconView)
    }

    private fun observeTheme() {
        lifecycleScope.launch {
            combine(
                viewModel.primaryLabel,
                viewModel.secondaryLabel,
                viewModel.icon
            ) { primaryColor, secondaryColor, logoBitmap ->
                Triple(primaryColor, secondaryColor, logoBitmap)
            }.collectLatest { (primary, secondary, logo) ->
                updateBackground(primary, secondary)
                updateButtonColor()
                if (logo != null) showCustomLogo(logo) else hideCustomLogo()
            }
        }
    }

    /**
     * When the secondary color parses, it paints both the root and the gradient layer. Otherwise
     * only the root gets the primary color or the parser's default, and the gradient layer keeps
     * its current background.
     */
    private fun updateBackground(primary: String, secondary: String) {
        val secondaryColor = ButtonColors.INSTANCE.parseColorOrNull(secondary)
        if (secondaryColor != null) {
            rootLayout.setBackgroundColor(secondaryColor)
            rootWhiteGradientNfc.setBackgroundColor(secondaryColor)
        } else {
            rootLayout.setBackgroundColor(ButtonColors.INSTANCE.parseColorOrDefault(primary))
        }
    }

    private fun updateButtonColor() {
        // This takes the already-resolved int primaryLabelCode from the view model instead of
        // parsing the primary string the collector received.
        val primaryColor = viewModel.primaryLabelCode
        userCredentialsButton.setBackgroundColor(primaryColor)
        orDividerNfcLine1.setBackgroundColor(primaryColor)
        orDividerNfcLine2.setBackgroundColor(primaryColor)
    }

    // Set up the click listener for the user credentials button
    private fun setupClickListener() {
        userCredentialsButton.setOnClickListener {
            viewModel.loginWithUserCredentials(this)
        }
    }

    private fun showCustomLogo(logoBitmap: Bitmap) {
        customLogoNfc.apply {
            setImageBitmap(logoBitmap)
            visibility = View.VISIBLE
            ImageView.ScaleType.FIT_CENTER
        }
    }

    private fun hideCustomLogo() {
        // GONE rather than INVISIBLE, so the logo takes no layout space when no bitmap is present.
        customLogoNfc.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in onCreate, so the receiver does not outlive the
        // activity.
        lockdownUnlockSessionBroadcastManager.unregisterReceiver()
    }
}
