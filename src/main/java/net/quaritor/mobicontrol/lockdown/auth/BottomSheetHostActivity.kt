/*
 * Hosts authentication bottom sheets and dialogs driven by a view model. onCreate injects
 * dependencies, builds the view model through the injected factory and starts collectors on its
 * sheet, finish and dialog flows before handing it the launching intent; later intents arrive
 * through onNewIntent. Sheet states go to the shared bottom sheet manager, finish events close the
 * activity, and dialog events open an NFC error or progress dialog. A local broadcast receiver for
 * the finish-unlock-session action is registered in onCreate and unregistered in onDestroy.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.lockdown.ErrorCode
import lockdown.auth.AuthProgressDialogHelper
import lockdown.auth.BottomSheetManager
import com.google.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BottomSheetHostActivity : AppCompatActivity() {

    @Inject
    private lateinit var viewModelFactory: BottomSheetViewModel.BottomSheetViewModelFactory

    internal lateinit var viewModel: BottomSheetViewModel

    @Inject
    internal lateinit var lockdownAuthProgressDialogHelper: AuthProgressDialogHelper

    private lateinit var lockdownUnlockSessionBroadcastManager: LockdownUnlockSessionBroadcastManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to run before the view model is built, because viewModelFactory is
        // lateinit and reading it earlier throws.
        InjectorAccess.getInjector().injectMembers(this)

        viewModel = ViewModelProvider(this, viewModelFactory)[BottomSheetViewModel::class.java]

        initObserver()

        // The intent is handled only on a fresh start; after recreation the retained view model is
        // reused, so the same launch intent is not processed twice.
        if (savedInstanceState == null) {
            viewModel.handleIntent(intent)
        }

        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        lockdownUnlockSessionBroadcastManager =
            LockdownUnlockSessionBroadcastManager(this, localBroadcastManager, null)
        lockdownUnlockSessionBroadcastManager.registerActions(listOf("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"))
    }

    private fun initObserver() {
        // Sheet events
        lifecycleScope.launch {
            // collectLatest cancels work for an older sheet state when a newer one arrives before
            // it completes.
            viewModel.sheetEventsFlow.collectLatest { state ->
                BottomSheetManager.INSTANCE.showSheet(supportFragmentManager, state)
            }
        }
        // Finish events
        lifecycleScope.launch {
            viewModel.finishEventsFlow.collect {
                finish()
            }
        }
        // Dialog events
        lifecycleScope.launch {
            viewModel.dialogEventsFlow.collect { state ->
                when {
                    state === AuthEventType.NFC_ASSOCIATION -> {
                        // When extraCode matches no known ErrorCode, the dialog shows the
                        // tag-not-associated error instead.
                        val errorCode = ErrorCode.fromCode(viewModel.extraCode)
                            ?: ErrorCode.ERROR_CODE_TAG_NOT_ASSOCIATED
                        // The first callback cancels and closes the whole flow, while the second
                        // cancels only the NFC association.
                        lockdownAuthProgressDialogHelper.showNfcErrorDialog(
                            this@BottomSheetHostActivity,
                            { viewModel.cancelAndFinish() },
                            { viewModel.cancelNfcAssociation() },
                            errorCode
                        )
                    }

                    state === AuthEventType.AUTHENTICATION_PROGRESS -> {
                        lockdownAuthProgressDialogHelper.showProgressDialog(
                            this@BottomSheetHostActivity,
                            getString(R.string.authenticating_msg),
                            true
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Replacing the stored intent makes later reads of intent return this one rather than
            // the original launch intent.
            this.intent = intent
            viewModel.handleIntent(intent)
        } else {
            LOGGER.debug("onNewIntent called with null intent.")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lockdownUnlockSessionBroadcastManager.unregisterReceiver()
    }

    companion object {
        const val BOTTOM_SHEET_TYPE = "BOTTOM_SHEET_TYPE"
        private val LOGGER: Logger = LoggerFactory.getLogger(BottomSheetHostActivity::class.java)
    }
}
