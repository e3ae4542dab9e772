/*
 * Checks enrollment input and decides how enrollment starts. Models flagged with a valid
 * enrollment URL first go through CheckUrlTask, which probes in the background whether the URL
 * reaches an HTTP server or a deployment server and then rebuilds the model; other models go
 * straight to validateParameters. Results flow out only through the callbacks set by setCallbacks,
 * which also loads the error messages, so setCallbacks must run before startEnrollment. Only the
 * newest task acts: each task stage compares itself with currentTask and does nothing once a newer
 * task has replaced it.
 */
package enrollment2;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.dse.DseReachabilityChecker;
import antivirus.services.ServicesStorage;
import app.util2.NetworkAddressUtils;
import app.util2.ValidationUtils;
import strings.StringRetriever;
import strings.StringKey;

import async.AsyncTaskCallback;
import async.AsyncTaskFactory;
import async.ManagedAsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnrollmentValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnrollmentValidator.class);
    /**
     * Set by setCallbacks; every validation outcome is reported here.
     */
    private EnrollmentCallbacks callbacks;
    private final AsyncTaskFactory asyncTaskFactory;
    /**
     * Latest task; older tasks see that they are no longer current and stay silent.
     */
    private ManagedAsyncTask<Void> currentTask;
    private final DseReachabilityChecker httpServerChecker;
    private final ServerReachabilityChecker deploymentServerChecker;
    private final ServicesStorage preconditions;
    private final StringRetriever stringRetriever;
    /**
     * These messages are loaded in setCallbacks and are null before it.
     */
    private String missingDeviceClassMessage;
    private String missingSiteNameMessage;
    private String wrongInputMessage;

    /**
     * Outcome of the background probe; the HTTP check comes first.
     */
    private enum ServerType {
        HTTP_SERVER,
        DEPLOYMENT_SERVER,
        UNKNOWN
    }

    @Inject
    public EnrollmentValidator(ServicesStorage preconditions, DseReachabilityChecker httpChecker, ServerReachabilityChecker deploymentChecker, AsyncTaskFactory asyncTaskFactory, StringRetriever stringRetriever) {
        this.httpServerChecker = httpChecker;
        this.deploymentServerChecker = deploymentChecker;
        this.preconditions = preconditions;
        this.asyncTaskFactory = asyncTaskFactory;
        this.stringRetriever = stringRetriever;
    }

    private static boolean isValidEnrollmentId(String enrollmentId) {
        // True when the input parses as an enrollment URL.
        return EnrollmentModelFactory.parseUrl(enrollmentId).isPresent();
    }

    private boolean validateParameters(EnrollmentModel enrollmentModel) {
        LOGGER.debug("Enrolling, the parameters are: {} ", enrollmentModel);
        // Updates the preconditions store on every call, before any branch, with the inverse of
        // the format flag.
        this.preconditions.setProduction(!enrollmentModel.isFormatValid());
        // Branches in priority order: a valid URL wins outright, a valid host name needs both the
        // site-name and server-URL checks to pass, a set enrollment-id flag passes, and anything
        // else is reported as wrong input. Each false return has already sent one error message.
        if (enrollmentModel.isEnrollmentUrlValid()) {
            LOGGER.debug("Enrolling using URL: {}", enrollmentModel.getEnrollmentId());
            return true;
        } else if (enrollmentModel.isHostNameValid()) {
            // A site-name failure reports the text held in missingDeviceClassMessage, and a
            // server-URL failure the text held in missingSiteNameMessage.
            if (!enrollmentModel.isSiteNameValid()) {
                LOGGER.debug("[EnrollmentForm] Device Class is not valid, abort..");
                this.callbacks.onValidationError(this.missingDeviceClassMessage);
                return false;
            } else if (!enrollmentModel.isServerUrlValid()) {
                LOGGER.debug("Site Name is not valid, abort..");
                this.callbacks.onValidationError(this.missingSiteNameMessage);
                return false;
            } else {
                LOGGER.debug("Enrolling using the IP Address or Host Name: {}", enrollmentModel.getEnrollmentId());
                return true;
            }
        } else if (enrollmentModel.isEnrollmentIdFlag()) {
            LOGGER.debug("Enrolling using the Enrollment ID: {}", enrollmentModel.getEnrollmentId());
            return true;
        } else {
            LOGGER.debug("Enrollment ID is not valid {}", enrollmentModel.getEnrollmentId());
            this.callbacks.onValidationError(this.wrongInputMessage);
            return false;
        }
    }

    private void cancelCurrentTask() {
        // Cancels with interruption allowed; with no task started yet, it does nothing.
        ManagedAsyncTask<Void> task = this.currentTask;
        if (task != null) {
            task.cancel(true);
        }
    }

    private void validateAndStart(EnrollmentModel enrollmentModel) {
        // On success, enrollment is set up before the validation-complete callback; on failure
        // nothing more is called, since validateParameters has already reported the error.
        if (validateParameters(enrollmentModel)) {
            this.callbacks.setupAndStartEnrollment(enrollmentModel);
            this.callbacks.onValidationComplete();
        }
    }

    public static boolean isValidInput(String input) {
        // Accepts a domain, an address or a parseable enrollment URL, tried in that order and
        // stopping at the first match.
        return NetworkAddressUtils.isValidDomain(input) || ValidationUtils.isValidAddress(input) || isValidEnrollmentId(input);
    }

    /**
     * URL-valid models are checked asynchronously and replace any earlier task. Others are
     * validated on the spot. showResultOnly makes a deployment-server result be reported rather than started.
     */
    public void startEnrollment(EnrollmentModel enrollmentModel, boolean showResultOnly) {
        if (enrollmentModel.isEnrollmentUrlValid()) {
            // The old task is cancelled and replaced before the new one runs, so its later stages
            // find they are no longer current.
            cancelCurrentTask();
            CheckUrlTask checkUrlTask = new CheckUrlTask(enrollmentModel, showResultOnly);
            this.currentTask = this.asyncTaskFactory.create(checkUrlTask);
            this.currentTask.execute(new Void[0]);
            return;
        }
        validateAndStart(enrollmentModel);
    }

    // Determines in the background which kind of server the enrollment URL points to
    private final class CheckUrlTask implements AsyncTaskCallback<ServerType, Void> {
        private final EnrollmentModel model;
        private final boolean showResultOnly;

        @Override
        public void onPreExecute() {
            // Progress is shown only for the current task.
            if (EnrollmentValidator.this.currentTask.getCallback().equals(this)) {
                EnrollmentValidator.this.callbacks.onStartValidateUrl();
            }
        }

        @Override
        public ServerType doInBackground(Void... voidArr) {
            // A superseded task or a null model yields UNKNOWN without any network check.
            if (!EnrollmentValidator.this.currentTask.getCallback().equals(this) || !Optional.fromNullable(this.model).isPresent()) {
                return ServerType.UNKNOWN;
            }
            // HTTP reachability is tried first; the deployment check runs only when that fails.
            if (EnrollmentValidator.this.httpServerChecker.isServerReachable(this.model)) {
                return ServerType.HTTP_SERVER;
            }
            return EnrollmentValidator.this.deploymentServerChecker.isValidServer(this.model) ? ServerType.DEPLOYMENT_SERVER : ServerType.UNKNOWN;
        }

        @Override
        public void onPostExecute(ServerType serverType) {
            EnrollmentValidator.LOGGER.debug("[EnrollmentForm.CheckUrl][onPostExecute] server type? {}", serverType);
            // A task replaced in the meantime leaves the UI alone, including the progress dialog.
            if (EnrollmentValidator.this.currentTask.getCallback().equals(this)) {
                EnrollmentValidator.this.callbacks.onEndValidateUrl();
                if (serverType == ServerType.HTTP_SERVER) {
                    // HTTP server: the model is marked reachable and validated as it is.
                    EnrollmentValidator.this.validateAndStart(new EnrollmentModel.Builder(this.model).setServerCheck(EnrollmentModel.ServerCheck.REACHABLE).build());
                } else if (serverType == ServerType.DEPLOYMENT_SERVER) {
                    // Deployment server: the URL flag is cleared, so validateParameters falls
                    // through to its host-name or enrollment-id branches; with showResultOnly the
                    // model is reported as a failed result instead.
                    EnrollmentModel fallbackModel = new EnrollmentModel.Builder(this.model).setEnrollmentUrlValid(false).setServerCheck(EnrollmentModel.ServerCheck.CONNECTED).build();
                    if (this.showResultOnly) {
                        EnrollmentValidator.this.callbacks.onResult(false, fallbackModel);
                    } else {
                        EnrollmentValidator.this.validateAndStart(fallbackModel);
                    }
                } else {
                    // Neither server: the host name is marked invalid and the check failed; a set
                    // enrollment-id flag still lets validation proceed, and anything else is
                    // reported as a failed result.
                    EnrollmentModel build2 = new EnrollmentModel.Builder(this.model).setHostNameValid(false).setServerCheck(EnrollmentModel.ServerCheck.FAILED).build();
                    if (build2.isEnrollmentIdFlag()) {
                        EnrollmentValidator.this.validateAndStart(build2);
                    } else {
                        EnrollmentValidator.this.callbacks.onResult(false, build2);
                    }
                }
            }
        }

        private CheckUrlTask(EnrollmentModel enrollmentModel, boolean showResultOnly) {
            this.model = enrollmentModel;
            this.showResultOnly = showResultOnly;
        }
    }

    public void setCallbacks(EnrollmentCallbacks enrollmentCallbacks) {
        // Must be called before startEnrollment, since validation reads both the callbacks and the
        // three messages resolved here.
        this.callbacks = enrollmentCallbacks;
        this.missingDeviceClassMessage = this.stringRetriever.getString(StringKey.ENROLLMENT_MISSING_DEVICE_CLASS);
        this.missingSiteNameMessage = this.stringRetriever.getString(StringKey.ENROLLMENT_MISSING_SITE_NAME);
        this.wrongInputMessage = this.stringRetriever.getString(StringKey.ENROLLMENT_WRONG_INPUT);
    }

    EnrollmentCallbacks getCallbacks() {
        // Package-private read access to the callbacks.
        return this.callbacks;
    }
}
