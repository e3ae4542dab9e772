package enrollment.terms

import android.os.Bundle
import app.provisioning.navigation.RetainedInstanceFragment
import org.slf4j.LoggerFactory

/**
 * Written from its subclasses (TermsFragment, TermsAndConditionsFragment): the restful enrolment's
 * terms and conditions view, whose arguments carry the page's URI and heading.
 */
abstract class BaseTermsAndConditionsFragment : RetainedInstanceFragment() {

    protected fun onTermsLoadFailed() {
        LOG.warn("Terms and conditions could not be loaded")
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(BaseTermsAndConditionsFragment::class.java)

        fun hasTermsArguments(args: Bundle?): Boolean =
            args != null && args.containsKey("ARG_URI") && args.containsKey("ARG_HEADING")
    }
}
