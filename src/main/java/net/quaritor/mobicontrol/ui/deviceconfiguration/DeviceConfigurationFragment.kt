/*
 * Builds a device details screen: a header showing the device name, model and OS version, plus
 * rows for agent mode, agent status, enrollment, MDM version, agent version, cellular, Wi-Fi and
 * the event log. onCreateView injects members and obtains the view model. onViewCreated binds each
 * row into an ItemViewHolder stored in lateinit fields. onActivityCreated then starts collectors
 * that are handed this fragment and parts of the view model's state flow. The view model and the
 * holders must therefore exist before subscribeForViewModel runs. onResume asks the view model to
 * refresh its state, and long presses and taps on rows call back into the view model.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util3.Tuples.Tuple3
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import app.dialog.IconType

import com.google.inject.Inject

import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder
import net.quaritor.mobicontrol.ui.UiHelper
import net.quaritor.mobicontrol.ui.core.dialog.SafeProgressDialog
import net.quaritor.mobicontrol.ui.eventlog.EventLogFragment

import toast.ToastManager

import app.mvi.MviBaseFragment

class DeviceConfigurationFragment : MviBaseFragment() {

    /**
     * Assigned in onCreateView; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DeviceConfigurationViewModel

    /**
     * Filled by injectMembers in onCreateView, so showError works only after the view has been
     * created.
     */
    @Inject
    private lateinit var toastManager: ToastManager

    /**
     * Bound in onViewCreated and written by setEnrollmentStatus whenever the enrollment collector
     * emits.
     */
    private lateinit var enrollmentStatusVH: ItemViewHolder

    /**
     * Groups one row's root view with its title and value texts; the private constructor means
     * holders come only from create, which looks up both children.
     */
    internal class ItemViewHolder private constructor(
        val root: View,
        val title: TextView,
        val value: TextView,
    ) {
        companion object {
            fun create(from: View): ItemViewHolder {
                // requireViewById throws if the row layout lacks either id, so a wrong layout
                // fails when the row is bound rather than later when a collector writes to it.
                val title: TextView = from.requireViewById(R.id.title)
                val value: TextView = from.requireViewById(R.id.itemValue)
                return ItemViewHolder(from, title, value)
            }
        }
    }

    /**
     * This runs after onViewCreated, so every holder is already bound and viewLifecycleOwner is
     * available when the collectors start.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        subscribeForViewModel()
    }

    private fun subscribeForViewModel() {
        // Each part of the screen follows its own property of the view model's state, through
        // the collectors of this package, while the view is at least started.
        val owner = viewLifecycleOwner
        val started = Lifecycle.State.STARTED
        val states = viewModel.state
        owner.lifecycleScope.launch {
            collectStatePropertyLifecycle(owner, started, states.map { it.deviceName }, this@DeviceConfigurationFragment)
        }
        owner.lifecycleScope.launch {
            collectDeviceInfo(owner, started, states.map { Tuple3(it.manufacturer, it.deviceModel, it.osVersion) })
        }
        // The callback receives both flags together, so the row is redrawn when either
        // hasConnectionConfiguration or enrollmentApprovalPending changes.
        viewModel.collectStateProperties(
            DeviceConfigurationViewState::hasConnectionConfiguration,
            DeviceConfigurationViewState::enrollmentApprovalPending,
            owner,
        ) { enrolled, approvalPending ->
            setEnrollmentStatus(enrolled, approvalPending)
        }
        owner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the block when the view drops below STARTED and runs it
            // again on return, so a new AdminModeBlock is built each time the screen becomes
            // visible.
            owner.lifecycle.repeatOnLifecycle(started) {
                AdminModeBlock(AdminModeFlow(states, DeviceConfigurationViewState::isAdminMode), this@DeviceConfigurationFragment).collect()
            }
        }
        owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(started) {
                collectMdmVersion(states.map { it.configurationDetails }, this@DeviceConfigurationFragment)
            }
        }
        owner.lifecycleScope.launch {
            collectVersionStates(owner, started, TwoPropertyFlow(states, DeviceConfigurationViewState::wifiDetails, DeviceConfigurationViewState::agentVersion), this@DeviceConfigurationFragment)
        }
        owner.lifecycleScope.launch {
            collectCellularStatusLifecycle(owner, started, states.map { it.cellularStatus }, this@DeviceConfigurationFragment)
        }
        owner.lifecycleScope.launch {
            LifecycleStatusCollector(owner, started, ConnectionStatusFlow(states, DeviceConfigurationViewState::connectionStatusInfo), this@DeviceConfigurationFragment).collect()
        }
        owner.lifecycleScope.launch {
            // One-shot events come from a separate flow from the state, so they are not replayed
            // the way state properties are.
            collectErrorEvents(owner, started, viewModel.events)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection must come before anything touches toastManager.
        InjectorAccess.getInjector().injectMembers(this)
        val factory = InjectorAccess.getInjector().getInstance(DeviceConfigurationViewModel.Factory::class.java)
        // The provider is scoped to this fragment, so the same view model instance is returned
        // while the fragment's store lives; the factory is only used the first time.
        viewModel = ViewModelProvider(this, factory)[DeviceConfigurationViewModel::class.java]
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_device_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The broadcast receiver is released with the view, while the phone-state listener follows
        // the pause/resume pair.
        viewModel.unregisterBroadcastReceiver()
    }

    override fun onPause() {
        super.onPause()
        // Paired with registerPhoneStateListener in onResume, so the listener is active only while
        // the fragment is resumed.
        viewModel.unregisterPhoneStateListener()
    }

    override fun onResume() {
        super.onResume()
        UiHelper.getTitleBarManager(activity).setTitle(R.string.device_details_title)
        viewModel.registerPhoneStateListener()
        // Refreshing on every resume lets values that changed while the screen was hidden reach
        // the state flow that the collectors follow.
        viewModel.updateBaseModel()
        viewModel.updateConnectionStatus()
        viewModel.updateAdminMode()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val header = view.requireViewById<View>(R.id.deviceConfigHeader)

        // The cast throws ClassCastException if device_name is not a TextView.
        deviceNameItemTextView = header.requireViewById<View>(R.id.device_name) as TextView
        deviceNameItemTextView.isFocusable = true
        deviceModelTextView = header.requireViewById<View>(R.id.device_model) as TextView
        osVersionTextView = header.requireViewById<View>(R.id.os_version) as TextView

        val agentModeItem = view.requireViewById<View>(R.id.agentModeItem)
        agentModeVH = ItemViewHolder.create(agentModeItem)
        agentModeVH.root.isFocusable = true
        // A long press, not a tap, toggles admin mode; returning true consumes the press so no
        // click follows.
        agentModeVH.root.setOnLongClickListener {
            viewModel.switchAdminMode()
            true
        }
        agentModeVH.title.text = getString(R.string.AgentMode)

        val agentStatusItem = view.requireViewById<View>(R.id.agentStatusDeviceConfigItem)
        agentStatusVH = ItemViewHolder.create(agentStatusItem)
        // A tap on the agent status row asks the view model to change the connection.
        agentStatusVH.root.setOnClickListener {
            viewModel.requestConnectionChange()
        }
        agentStatusVH.title.text = getString(R.string.AgentStatus)

        val enrollmentStatus = view.requireViewById<View>(R.id.enrollmentStatusItem)
        enrollmentStatusVH = ItemViewHolder.create(enrollmentStatus)
        enrollmentStatusVH.root.isFocusable = true
        // A long press starts the unenrollment path in switchEnrollmentStatus.
        enrollmentStatusVH.root.setOnLongClickListener {
            switchEnrollmentStatus()
            true
        }
        enrollmentStatusVH.title.text = getString(R.string.EnrollmentStatus)

        val mdmVersion = view.requireViewById<View>(R.id.mdmVersionItem)
        mdmVersionVH = ItemViewHolder.create(mdmVersion)
        mdmVersionVH.title.text = getString(R.string.str_about_mdm)

        val agentVersionItem = view.requireViewById<View>(R.id.agentVersionConfigItem)
        agentVersionConfigVH = ItemViewHolder.create(agentVersionItem)
        agentVersionConfigVH.title.text = getString(R.string.device_configuration_agent_version)

        val cellularStatus = view.requireViewById<View>(R.id.cellularStatusItem)
        cellularStatusVH = ItemViewHolder.create(cellularStatus)
        cellularStatusVH.title.text = getString(R.string.Cellular)

        val wifiStatus = view.requireViewById<View>(R.id.wifiStatusItem)
        wifiVH = ItemViewHolder.create(wifiStatus)
        wifiVH.title.text = getString(R.string.Wifi)

        // The event log row is not kept in a field because nothing in the state updates it; its
        // value is fixed description text.
        val throubleshootingStatus = view.requireViewById<View>(R.id.throubleshootingStatusItem)
        val throubleshootingStatusVH = ItemViewHolder.create(throubleshootingStatus)
        throubleshootingStatusVH.title.text = getString(R.string.EventLog)
        throubleshootingStatusVH.root.setOnClickListener {
            showEventLog()
        }
        throubleshootingStatusVH.value.text=getString(R.string.device_configuration_eventlog_description)
    }

    /**
     * Turns an error code into a toast; it needs toastManager, which is injected in onCreateView.
     */
    internal fun showError(code: Int) {
        toastManager.showToast(code)
    }

    /**
     * When confirmation is required, unenrollment runs only from the dialog's positive button.
     * Otherwise it runs at once. For the companion app, a non-cancelable progress dialog is shown
     * before doUnenrollment is called.
     */
    private fun switchEnrollmentStatus() {
        if (viewModel.shouldUserConfirmUnenrollment()) {
            showDoYouWishToReEnroll { dialog, _ ->
                dialog.dismiss()
                if (viewModel.isCompanionApp()) {
                    createProgressDialog()
                }

                viewModel.doUnenrollment()
            }
        } else {
            viewModel.doUnenrollment()
        }
    }

    private fun createProgressDialog() {
        // The cast fails with an exception if the fragment is detached (context is null) or its
        // context is not an Activity.
        val dialog = SafeProgressDialog(context as Activity)
        dialog.setTitle(getString(R.string.messagebox_unenroll))
        dialog.setMessage(getString(R.string.mc_companion_un_enrolling))
        dialog.setIndeterminate(true)
        dialog.setCancelable(false)
        dialog.systemDialog.show()
    }

    /**
     * The positive button, in red, runs the given listener. The grey cancel button only dismisses
     * the dialog.
     */
    private fun showDoYouWishToReEnroll(e: DialogInterface.OnClickListener) {
        val builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(requireContext())
        builder.setIcon(IconType.ERROR)
            .setTitle(R.string.messagebox_unenroll_device)
            .setMessage(R.string.messagebox_do_you_want_to_unenroll_your_device_message)
            .setPositiveButton(
                getResourceColor(R.color.holo_red_dark),
                resources.getString(R.string.messagebox_unenroll),
                e
            )
            .setNegativeButton(
                getResourceColor(R.color.secondary_grey_text_color),
                resources.getString(R.string.cancel)
            ) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Approval pending outranks enrollment. For example, enrolled=true with approvalPending=true
     * shows the pending text in the warning color; true with false shows enrolled in the good
     * color; false with false shows not enrolled in the bad color.
     */
    fun setEnrollmentStatus(enrolled: Boolean, approvalPending: Boolean) {
        enrollmentStatusVH.value.apply {
            text = getString(
                when {
                    approvalPending -> R.string.enrollment_approval_pending
                    enrolled -> R.string.str_device_enrolled
                    else -> R.string.str_device_not_enrolled
                }
            )
            setTextColor(
                getResourceColor(
                    when {
                        approvalPending -> R.color.details_secondary_warning
                        enrolled -> R.color.details_secondary_good
                        else -> R.color.details_secondary_bad
                    }
                )
            )
        }
    }

    /**
     * requireContext throws IllegalStateException once the fragment is detached, so this must be
     * called only while the fragment is attached.
     */
    internal fun getResourceColor(colorId: Int): Int =
        ContextCompat.getColor(requireContext(), colorId)

    private fun showEventLog() {
        // The transaction comes from the activity's fragment manager, so the event log replaces
        // this screen at the activity level with an open transition.
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        UiHelper.replaceFragment(fragmentTransaction, EventLogFragment())
    }

    /**
     * These holders and header texts are assigned in onViewCreated. Being internal, they can be
     * reached by code elsewhere in the module.
     */
    internal lateinit var mdmVersionVH: ItemViewHolder
    internal lateinit var agentVersionConfigVH: ItemViewHolder
    internal lateinit var agentStatusVH: ItemViewHolder
    internal lateinit var deviceNameItemTextView: TextView
    internal lateinit var agentModeVH: ItemViewHolder
    internal lateinit var osVersionTextView: TextView
    internal lateinit var deviceModelTextView: TextView
    internal lateinit var cellularStatusVH: ItemViewHolder
    internal lateinit var wifiVH: ItemViewHolder
}
