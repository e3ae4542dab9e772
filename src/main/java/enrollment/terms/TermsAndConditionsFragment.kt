/*
 * Shows terms and conditions HTML fetched from a URI given in the fragment arguments. The
 * activity-scoped view model is obtained in onAttach, so it must exist before onViewCreated starts
 * the load. The fetch runs in a lifecycle coroutine whose Job is kept in termsJob, so a new load
 * or the destruction of the view cancels the earlier one. The result is rendered as HTML into a
 * scrollable text view, and any failure is reported through onTermsLoadFailed.
 */
package enrollment.terms

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.provisioning.navigation.ContextInjectors
import net.quaritor.mobicontrol.core.R
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A [BaseTermsAndConditionsFragment] subclass that shows the terms and conditions HTML, loaded
 * through [TermsContentViewModel], in a scrollable text view.
 */
class TermsAndConditionsFragment : BaseTermsAndConditionsFragment() {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(TermsAndConditionsFragment::class.java)

        @JvmStatic
        fun newInstance(
            url: Uri,
            heading: String
        ): TermsAndConditionsFragment {
            val fragment = TermsAndConditionsFragment()
            val args = Bundle()
            // These keys must match the ones read back in loadTermsFromArguments, or the URI and
            // heading come back null.
            args.putParcelable("ARG_URI", url)
            args.putString("ARG_HEADING", heading)
            fragment.arguments = args
            return fragment
        }
    }

    private var termsJob: Job? = null
    private lateinit var termsAndConditionViewModel: TermsContentViewModel

    private lateinit var termsAndConditionsTextView: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity ?: throw IllegalArgumentException("Activity can not be null")

        val injector = ContextInjectors.getInjector(activity)
        val factory = injector.getInstance(TermsViewModelFactory::class.java)
        // The activity is the owner, so every fragment of that activity that asks for this class
        // gets the same view model instance.
        termsAndConditionViewModel = ViewModelProvider(activity, factory).get(TermsContentViewModel::class.java)
    }

    /**
     * Inflates the terms and conditions layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false)
    }

    /**
     * Sets the actual terms and conditions text.
     */
    @SuppressLint("KotlinNonNullAssertionOperator")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        termsAndConditionsTextView = view.findViewById<TextView>(R.id.tv_terms)!!

        // Lets the text view scroll its own content, so long terms can be read without a
        // surrounding scroll container.
        termsAndConditionsTextView.movementMethod = ScrollingMovementMethod()

        val args = arguments

        // The caller should set the URL from which the terms are loaded.
        if (!hasTermsArguments(args)) {
            throw IllegalArgumentException("Url and heading for 'Terms and Conditions' is mandatory.")
        }

        loadTermsFromArguments(args!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending fetch so it cannot later write into the text view of a destroyed view.
        termsJob?.cancel()
    }

    /**
     * Get the terms content and display it.
     */
    private fun loadTermsFromArguments(args: Bundle) {
        try {
            val uri: Uri? = args.getParcelable("ARG_URI")
            val heading: String? = args.getString("ARG_HEADING")

            // Cancelling first keeps only one fetch able to set the text.
            termsJob?.cancel()
            termsJob = lifecycleScope.launch {
                try {
                    // A missing heading is passed as an empty string rather than null.
                    val html = termsAndConditionViewModel.fetchContent(URI(uri.toString()), heading ?: "")
                    // If the job was cancelled while the fetch returned its result, the text is
                    // left unchanged.
                    if (this.isActive) {
                        termsAndConditionsTextView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                } catch (e: CancellationException) {
                    LOG.debug("Coroutine was cancelled", e)
                    // Rethrowing keeps a cancellation from reaching the Throwable handler below
                    // and being reported as a load failure.
                    throw e
                } catch (e: Throwable) {
                    // Failures here, including a malformed URI, are logged and reported through onTermsLoadFailed.
                    LOG.error("Failed to download Terms and Conditions HTML", e)
                    onTermsLoadFailed()
                }
            }
        } catch (e: URISyntaxException) {
            LOG.error("Exception creating the URI", e)
            onTermsLoadFailed()
        }
    }
}
