/*
 * Renders a support screen made of a company block, support phone and email entries, and a
 * terms-acceptance block, all filled from state that SupportFragmentViewModel emits. Members are
 * injected in onCreate and views are looked up in onCreateView. In onViewCreated the view model is
 * obtained and its state flow is collected, and onResume asks the model to refresh and sets the
 * title. Each non-null state either shows a stub, when there is nothing to show, or fills every
 * section and then reveals the content. Tapping the phone or email entry starts a call or send
 * intent, and a toast is shown when no app can handle it.
 */
package net.quaritor.mobicontrol.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.inject.Inject
import app.util2.RemoteResolutions
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.tnc.TcActivity
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import toast.ToastManager
import java.util.Date

class SupportFragmentV2 : Fragment() {
    /**
     * Injected fields stay unset until onCreate runs the injector, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    private lateinit var viewModelFactory: SupportFragmentViewModel.Factory

    @Inject
    private lateinit var toastManager: ToastManager

    /**
     * Assigned in onViewCreated. onResume relies on the fragment lifecycle running onViewCreated
     * before it.
     */
    private lateinit var viewModel: SupportFragmentViewModel

    /**
     * Only one of these two views is visible at a time, and showContent is what switches them.
     */
    private lateinit var stubView: View
    private lateinit var contentView: View

    private lateinit var sectionCompany: View
    private lateinit var companyLogoImageView: ImageView
    private lateinit var companyNameTextView: TextView

    private lateinit var sectionSupportView: View
    private lateinit var sectionPhoneView: View
    private lateinit var phoneTextView: TextView
    private lateinit var sectionEmailView: View
    private lateinit var emailTextView: TextView

    private lateinit var sectionTncView: View
    private lateinit var tncTitleTextView: TextView
    private lateinit var tncAcceptedTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which reads viewModelFactory.
        InjectorAccess.getInjector().injectMembers(this);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val fragmentView = inflater.inflate(R.layout.fragment_support, container, false)
        // requireViewById throws if an id is absent, so the layout must contain every id looked up
        // here.
        stubView = fragmentView.requireViewById(R.id.stub_view)
        contentView = fragmentView.requireViewById(R.id.content_view)

        sectionCompany = fragmentView.requireViewById(R.id.section_company)
        companyLogoImageView = fragmentView.requireViewById(R.id.company_logo)
        companyNameTextView = fragmentView.requireViewById(R.id.company_name)

        sectionSupportView = fragmentView.requireViewById(R.id.section_support)
        sectionPhoneView = fragmentView.requireViewById(R.id.section_phone)
        phoneTextView = fragmentView.requireViewById(R.id.phone)
        sectionEmailView = fragmentView.requireViewById(R.id.section_email)
        emailTextView = fragmentView.requireViewById(R.id.email)

        sectionTncView = fragmentView.requireViewById(R.id.section_tnc)
        tncTitleTextView = fragmentView.requireViewById(R.id.tnc_title)
        tncAcceptedTextView = fragmentView.requireViewById(R.id.tnc_accepted)

        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume. The result reaches the UI through the flow collected in
        // subscribeForState, not through a return value.
        viewModel.updateState()
        val titleBarManager = UiHelper.getTitleBarManager(activity)
        titleBarManager.setTitle(R.string.support_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the factory is used only when no instance exists yet, and
        // the same model survives view recreation.
        viewModel = ViewModelProvider(this, viewModelFactory).get(SupportFragmentViewModel::class.java)
        subscribeForState()
    }

    /**
     * For example, true hides the stub and shows the content, and false does the reverse.
     */
    internal fun showContent(show: Boolean) {
        stubView.visibility = if (show) View.GONE else View.VISIBLE
        contentView.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun subscribeForState() {
        // Collecting in the view lifecycle scope cancels collection when the view is destroyed, so
        // stale views are never touched.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.currentState
                .onEach { state ->
                    if (state != null) {
                        if (state.isNothingToShow) {
                            showContent(false)
                        } else {
                            updateContent(state)
                            showContent(true)
                        }
                    }
                }.catch {
                    LOGGER.debug("Failed to update UI", it)
                }.collect()
        }
    }

    private fun updateCompanySection(
        context: Context,
        state: SupportFragmentViewModel.State
    ) {
        // A null name or icon below leaves the previous text or image in place instead of clearing
        // it.
        if (state.noCompanySection()) {
            sectionCompany.visibility = View.GONE
            return
        }

        sectionCompany.visibility = View.VISIBLE

        state.companyName?.let {
            companyNameTextView.text = it
        }

        state.companyIconPath?.let {
            // ICON_WIDTH_DP and the activity context are passed through, and the returned bitmap
            // is set as is.
            val bitmap = RemoteResolutions.decodeBitmap(it, ICON_WIDTH_DP, context)
            companyLogoImageView.setImageBitmap(bitmap)
        }
    }

    private fun updateSupportSection(state: SupportFragmentViewModel.State) {
        // The whole section follows noSupportSection, separately from the per-entry null checks
        // below.
        sectionSupportView.visibility = if (state.noSupportSection()) View.GONE else View.VISIBLE

        state.supportPhone.let { phone ->
            if (phone == null) {
                sectionPhoneView.visibility = View.GONE
            } else {
                phoneTextView.text = phone
                sectionPhoneView.visibility = View.VISIBLE
                // The listener is replaced on every update so that it captures the current number.
                sectionPhoneView.setOnClickListener {
                    launchTelephoneAction(phone)
                }
            }
        }

        state.supportEmail.let { email ->
            if (email == null) {
                sectionEmailView.visibility = View.GONE
            } else {
                emailTextView.text = email
                sectionEmailView.visibility = View.VISIBLE
                sectionEmailView.setOnClickListener {
                    launchEmailAction(email)
                }
            }
        }
    }

    private fun updateTncSection(
        context: Context,
        state: SupportFragmentViewModel.State
    ) {
        if (state.noTncSection()) {
            sectionTncView.visibility = View.GONE
            return
        }

        sectionTncView.visibility = View.VISIBLE
        // The activity context passed in is used to start TcActivity.
        sectionTncView.setOnClickListener {
            TcActivity.launch(context)
        }

        tncTitleTextView.text = state.tncTitle

        val pattern = context.getString(R.string.support_fragment_tnc_accepted_format)
        // tncDecision is used as epoch milliseconds. It is formatted with the device's date format
        // and then inserted into the localized pattern.
        val text = String.format(pattern, DateFormat.getDateFormat(context).format(Date(state.tncDecision)))
        tncAcceptedTextView.text = text

    }

    internal fun updateContent(state: SupportFragmentViewModel.State) {
        // The attached activity supplies the Context for the section updates, and the order of the
        // three updates does not matter because each touches only its own views.
        Preconditions.actIfNotNull(activity) {
            updateCompanySection(it, state)
            updateSupportSection(state)
            updateTncSection(it, state)
        }
    }

    private fun launchTelephoneAction(phoneNumber: String) {
        try {
            // fromParts places the raw number as the scheme-specific part of a tel URI, so it is
            // encoded rather than concatenated.
            val uri = Uri.fromParts(TEL_URI_PREFIX, phoneNumber, null)
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = uri
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LOGGER.debug("Activity not found:", e)
            toastManager.show(R.string.phone_app_not_found)
        }
    }

    private fun launchEmailAction(emailAddress: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "plain/text"
            // EXTRA_EMAIL takes an array of addresses, hence the single-element array.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LOGGER.debug("Activity not found:", e)
            toastManager.show(R.string.email_app_not_found)
        }
    }

    companion object {
        /**
         * Internal so that code in the same module can reuse this logger.
         */
        internal val LOGGER: Logger = LoggerFactory.getLogger(SupportFragmentV2::class.java)

        private const val TEL_URI_PREFIX = "tel"
        /**
         * Width argument passed to decodeBitmap for the company logo.
         */
        private const val ICON_WIDTH_DP = 130f
    }
}
