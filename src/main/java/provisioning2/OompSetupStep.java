/*
 * Setup step that makes the agent the launcher, enables the managed profile when this admin runs
 * in one, and records that the corporate-profile notification is required. All three happen in
 * that order on each configure call, and the step finishes with a debug line under the
 * provisioning marker. The logger is assigned in a static block, and a Companion instance with no
 * members is exposed as a static field.
 */
package provisioning2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.logging.ProvisioningLogMarker;

import com.google.inject.Inject;

import app.kickoff.LauncherHelper;
import app.kickoff.CorpProfileNotificationFlag;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OompSetupStep implements SetupStep {
    private static final Logger log;

    private final Context context;

    private final DevicePolicyManager devicePolicyManager;

    private final ComponentName admin;

    private final CorpProfileNotificationFlag startupStorage;

    @Inject
    public OompSetupStep(Context context,
                         DevicePolicyManager devicePolicyManager,
                         @Admin ComponentName admin,
                         CorpProfileNotificationFlag startupStorage) {
        this.context = context;
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.startupStorage = startupStorage;
    }

    @Override
    public void configure() {
        LauncherHelper.setAgentAsLauncher(context);
        // The enable call is skipped when isManagedProfile is false for this admin, so only a
        // managed profile is enabled.
        if (devicePolicyManager.isManagedProfile(admin)) {
            devicePolicyManager.setProfileEnabled(admin);
        }
        // The flag is stored as TRUE on every run, whether or not the profile branch ran.
        this.startupStorage.setCorpProfileNotificationRequired(Boolean.TRUE);
        log.debug(ProvisioningLogMarker.MARKER, "OOMP setup wizard configuration done");
    }

    /**
     * Companion carries no state or methods; its public constructor ignores the marker and
     * delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }

    public static final Companion companion = new Companion(null);

    static {
        Logger logger = LoggerFactory.getLogger(OompSetupStep.class);
        log = logger;
    }
}
