/*
 * Shows the event log screen: the agent version, a list of stored event messages and a button that
 * requests a debug report. Dependencies are injected and the view model is obtained in onAttach,
 * before any view callback uses them. onViewCreated sets up the title bar, list adapter and
 * button, then collects two view model flows for the life of the view: one fills the list, the
 * other turns report status changes into toasts and logged events. onResume asks the view model to
 * refresh the messages.
 */
package net.quaritor.mobicontrol.ui.eventlog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.debugreport.ReportStatus
import app.settings.SettingsKey
import app.settings.SettingsStorage
import com.google.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.MobiControlRuntimeException
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.ui.UiHelper
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel
import toast.ToastManager

class EventLogFragment : Fragment() {

    @Inject
    private lateinit var settingsStorage: SettingsStorage

    @Inject
    private lateinit var toastManager: ToastManager

    @Inject
    private lateinit var deviceConfigurationModel: DeviceConfigurationModel

    @Inject
    private lateinit var viewModelFactory: EventLogViewModel.Factory

    private lateinit var eventLogViewModel: EventLogViewModel
    /**
     * Nullable because findViewById may find no such button in the layout, so every use goes
     * through a safe call.
     */
    private var btnExportDebugReport: Button? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must come first, because the next line reads the lateinit viewModelFactory and
        // would throw if it were unset.
        InjectorAccess.getInjector().injectMembers(this)
        // Scoped to this fragment, so the same view model instance is returned for as long as the
        // fragment's ViewModelStore lives.
        eventLogViewModel = ViewModelProvider(this, viewModelFactory).get(EventLogViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_event_logs, container, false)
        val txtVersion = view.requireViewById<TextView>(R.id.version)
        txtVersion.text = deviceConfigurationModel.agentVersion
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so messages logged while the screen was hidden show
        // up.
        eventLogViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            UiHelper.getTitleBarManager(activity).run {
                resetButtons()
                setTitle(R.string.str_tab_log)
                setTitle(R.string.event_logs)
                setActionBarToDetailsScreenView()
            }
        } catch (e: MobiControlRuntimeException) {
            // A title bar failure is passed to Preconditions.fail, and the list and button setup
            // below still runs whenever fail returns.
            Preconditions.fail(e)
        }
        val adapter = EventLogAdapter(DateFormat.getMediumDateFormat(context))
        val eventLogRecyclerView = view.requireViewById<RecyclerView>(android.R.id.list)
        with(eventLogRecyclerView) {
            this.adapter = adapter
        }
        btnExportDebugReport = view.findViewById(R.id.sendDebugReport)
        btnExportDebugReport?.setOnClickListener {
            // Stays disabled until handleDebugMsg receives REPORT_SENT or REPORT_FAILED, which
            // blocks a second request while one is in progress.
            it.isEnabled = false
            eventLogViewModel.sendDebugReport()
        }
        if (shouldHideSendDebugReportButton()) {
            btnExportDebugReport?.visibility = View.GONE
        }
        // Collected in the view's lifecycle scope, so the collection is cancelled when the view is
        // destroyed and the adapter and list are not touched afterwards.
        viewLifecycleOwner.lifecycleScope.launch {
            eventLogViewModel.subscribeEventMessagesChanged()
                .onEach {
                    adapter.setItems(it)
                    // An empty message list hides the RecyclerView completely.
                    eventLogRecyclerView.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                }.catch { Preconditions.fail(it) }
                .collect()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            eventLogViewModel.subscribeForDebugReportActionChanged()
                .onEach { handleDebugMsg(it) }
                .catch { Preconditions.fail(it) }
                .collect()
        }
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    internal fun handleDebugMsg(status: ReportStatus) {
        val context = this@EventLogFragment.context
        Preconditions.checkNotNull(context)
        val msg = when (status) {
            ReportStatus.REPORT_SENDING -> context!!.getString(R.string.str_toastExportDebugReport_Processing)
            ReportStatus.REPORT_SENT -> {
                context!!.getString(R.string.str_toastExportDebugReport_Success).also {
                    eventLogViewModel.storeInfoEvent(it)
                    btnExportDebugReport?.isEnabled = true
                }
            }
            ReportStatus.REPORT_FAILED -> {
                context!!.getString(R.string.str_toastExportDebugReport_Failed).also {
                    eventLogViewModel.storeErrorEvent(it)
                    btnExportDebugReport?.isEnabled = true
                }
            }
        }
        toastManager.showToast(msg)
    }

    private fun shouldHideSendDebugReportButton(): Boolean {
        // Reads the Logging section. A true value hides the button, and or(false) keeps it visible
        // when the setting gives no boolean.
        return settingsStorage.getValue(SettingsKey.forSectionAndKey("Logging", SHOW_SEND_DEBUG_REPORT)).getBoolean().or(false)
    }

    companion object {
        /**
         * The key holds a hide flag, so a true value removes the button.
         */
        private const val SHOW_SEND_DEBUG_REPORT = "hidesenddebugreport"
    }
}
