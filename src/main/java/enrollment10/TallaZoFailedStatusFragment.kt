/*
 * Shows an enrollment failure screen whose description comes from a string resource id in the
 * arguments, with one button that asks the activity-scoped parent view model to retry enrollment.
 * newInstance stores the id in a bundle, and onCreate turns it into text and builds a
 * DescriptionViewModel from it, so the arguments must be set before creation. The view then
 * collects the description flow into a text view, and that collection is cancelled when the view
 * goes away.
 */
package enrollment10

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.provisioning.navigation.ContextInjectors
import app.provisioning.navigation.EnrollmentViewModelFactory
import app.provisioning.navigation.LayoutIds
import app.provisioning.navigation.TallaZoViewModel
import app.provisioning.navigation.RetainedInstanceFragment
import app.provisioning.navigation.ViewIds
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TallaZoFailedStatusFragment : RetainedInstanceFragment() {

    private lateinit var mParentViewModel: TallaZoViewModel
    private lateinit var mViewModel: DescriptionViewModel
    private var descriptionView: TextView? = null
    private var descriptionJob: Job? = null

    companion object {
        private const val argReasonStringIdKey = "ARG_REASON_STRING_ID"

        @JvmStatic
        fun newInstance(reasonStringId: Int): TallaZoFailedStatusFragment {
            return TallaZoFailedStatusFragment().apply {
                val bundle = Bundle()
                bundle.putInt(argReasonStringIdKey, reasonStringId)
                arguments = bundle
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.layoutId04, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDescriptionTextView(view)
        initActionButton(view)
    }

    private fun initDescriptionTextView(view: View) {
        descriptionView = view.findViewById(ViewIds.viewId04)
        // Cancelling the earlier job keeps one collector per view. lifecycleScope outlives the
        // view, so a recreated view would otherwise gain another collector writing to a stale
        // TextView.
        descriptionJob?.cancel()
        descriptionJob = lifecycleScope.launch {
            mViewModel.description.collect { descriptionView?.text = it }
        }
    }

    private fun initActionButton(view: View) {
        view.findViewById<View>(ViewIds.viewId03)
                ?.setOnClickListener { view -> onActionClicked(view) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This cancel is needed because the job runs in the fragment's lifecycleScope rather than
        // the view lifecycle, so it would keep collecting after the view is gone.
        descriptionJob?.cancel()
    }

    private fun onActionClicked(view: View) {
        mParentViewModel.retryEnrollmentWithCurrentState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireNotNull(activity) { "Activity can not be null" }
        arguments.let { arguments ->
            require(arguments != null && arguments.containsKey(argReasonStringIdKey)) { "Fragment must have enrollment failed message." }
            val reasonText = getString(arguments.getInt(argReasonStringIdKey))
            mViewModel = ViewModelProvider(this, ViewModelFactory(reasonText)).get(DescriptionViewModel::class.java)
        }
        // Scoped to the activity rather than this fragment, so the retry goes to the instance
        // shared with anything else in that activity that gets TallaZoViewModel through the same
        // factory.
        mParentViewModel = ViewModelProvider(activity, ContextInjectors.getInjector(activity).getInstance(EnrollmentViewModelFactory::class.java))
                .get(TallaZoViewModel::class.java)
    }
}
