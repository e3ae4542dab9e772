/*
 * Setup step that only makes the agent the launcher and then logs under the provisioning marker.
 * It keeps the injected context, which getContext returns. Like OompSetupStep, it has a
 * member-less Companion and a logger assigned in a static block.
 */
package provisioning2;

import android.content.Context;

import app.logging.ProvisioningLogMarker;

import com.google.inject.Inject;

import app.kickoff.LauncherHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PreEnrollmentSetupStep implements SetupStep {
    private static final Logger log;

    private final Context context;

    @Inject
    public PreEnrollmentSetupStep(Context context) {
        this.context = context;
    }

    @Override
    public void configure() {
        // Unlike OompSetupStep, this touches no profile and sets no notification flag.
        LauncherHelper.setAgentAsLauncher(context);
        log.debug(ProvisioningLogMarker.MARKER, "pre enrollment setup wizard configure");
    }

    public final Context getContext() {
        return context;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }

    public static final Companion companion = new Companion(null);

    static {
        Logger logger = LoggerFactory.getLogger(PreEnrollmentSetupStep.class);
        log = logger;
    }
}
