/*
 * Turns a provisioning PersistableBundle into enrollment state. It records enrollment ids,
 * credentials and setup settings, applies consented and rejected permission grants, and may start
 * EnrollmentActivity. handleLaunchConfig is the entry point: it routes work profile bundles to the
 * permission and setup path and other bundles to enrollFromBundle, whose result decides whether
 * the agent is pinned after being set as launcher. Subclasses can override enrollFromBundle to
 * change how a non-work-profile bundle is handled.
 */
package provisioning;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PersistableBundle;

import enrollment.EnrollmentCredentials;
import app.kickoff.LauncherHelper;
import app.logging.ProvisioningLogMarker;
import app.permission.PermissionResultHelper;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.StringUtils;
import app.util2.ValueLookup;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnrollmentBundleHandler {
    private static final Logger LOG = LoggerFactory.getLogger(EnrollmentBundleHandler.class);

    public static final String ENROLLMENT_ID_KEY = "enrollmentId";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String SKIP_SW_KEY = "SKIP_SW";

    public static final String PROVISION_WORK_PROFILE_KEY = "provisionWorkProfile";
    public static final String SETTINGS_FROM_MC_SETUP_KEYS = "settingsFromMcSetupKeys";
    public static final String DEVICE_CLASS_KEY = "Device.DeviceClass";

    private final PreferenceStore enrollmentInputStore;
    private final Context context;

    private final EnrollmentCredentials credentials;
    private final PermissionResultHelper permissionGranter;

    @Inject
    public EnrollmentBundleHandler(ValueLookup valueLookup, Context context, PermissionResultHelper permissionGranter) {
        // Every value this class writes, including auto enroll flags and setup keys, goes to this
        // one store.
        this.enrollmentInputStore = valueLookup.getStore("enrollment_input");
        this.context = context;
        this.permissionGranter = permissionGranter;
        this.credentials = new EnrollmentCredentials(valueLookup);
    }

    private void applyPermissions(final String[] permissions, final boolean isAllowed) {
        // A permission array missing from the bundle arrives as null and is skipped rather than
        // failing.
        if (permissions != null) {
            for (String permission1 : permissions) {
                permissionGranter.setGrantState(permission1, isAllowed);
            }
        }
    }

    /**
     * An empty or missing enrollment id sends the bundle to the setup settings path instead;
     * permissions are applied only when an id is present.
     */
    private void handleWorkProfileBundle(PersistableBundle baseBundle) {
        String enrollmentId = baseBundle.getString(ENROLLMENT_ID_KEY, "");
        if (StringUtils.isEmpty(enrollmentId)) {
            LOG.debug("No enrollment id");
            storeMcSetupSettings(baseBundle);
            return;
        }

        LOG.debug("Set Work Profile auto enrollment {}", enrollmentId);
        saveEnrollmentId(enrollmentId);
        applyPermissionLists(baseBundle.getStringArray("consented_permissions"), baseBundle.getStringArray("rejected_permissions"));
    }

    /**
     * Consented permissions are set first and rejected ones second, so a permission listed in both
     * gets setGrantState false as its last call.
     */
    private void applyPermissionLists(final String[] authorizedPermissionList, final String[] unauthorizedPermissionList) {
        applyPermissions(authorizedPermissionList, true);
        applyPermissions(unauthorizedPermissionList, false);
    }

    /**
     * Needs a non-empty device class; when the bundle carries no SETTINGS_FROM_MC_SETUP_KEYS
     * array, no setup values are copied.
     */
    void storeMcSetupSettings(PersistableBundle baseBundle) {
        String deviceClass = baseBundle.getString(DEVICE_CLASS_KEY, "");
        // Without a device class, neither the auto enroll flags nor any setup values are stored.
        if (StringUtils.isEmpty(deviceClass)) {
            LOG.debug("No device class");
            return;
        }

        LOG.debug("Set Work Profile auto enrollment {}", deviceClass);

        enrollmentInputStore.apply(new PreferenceEditor(true)
                .putBoolean("is_auto_enroll", true)
                .putBoolean("is_mc_setup_enroll", true));

        // Store MC setup settings config for use later
        Set<String> mcSetupKeys = new HashSet<>(baseBundle.size());
        // One editor is reused across the loop, so each apply call receives the same instance
        // after one more putString. For setup keys ["a", "b"], the values of a and b are stored
        // and then mc_setup_keys_input = {a, b}; a listed key absent from the bundle is stored
        // with a null value.
        PreferenceEditor editor = new PreferenceEditor(false);
        String[] setupKeys = baseBundle.getStringArray(SETTINGS_FROM_MC_SETUP_KEYS);
        if (setupKeys == null) {
            setupKeys = new String[0];
        }
        for (String key : setupKeys) {
            mcSetupKeys.add(key);
            enrollmentInputStore.apply(editor
                    .putString(key, baseBundle.getString(key)));
        }
        enrollmentInputStore.apply(editor
                .putStringSet("mc_setup_keys_input", mcSetupKeys));
    }

    /**
     * Processes the launch configuration. A bundle with the work profile key is handled as a work
     * profile provisioning bundle, any other bundle is used for auto enrollment.
     * Afterwards the agent is set as launcher, and pinned when no enrollment was launched.
     */
    public void handleLaunchConfig(Parcelable configuration) {
        // Stays false on the work profile path and for any non-bundle configuration, so only a
        // started enrollment skips pinning.
        boolean isLaunched = false;
        if (configuration instanceof PersistableBundle) {
            PersistableBundle bundle = (PersistableBundle) configuration;
            // The presence of the key alone selects the work profile path; its value is never
            // read.
            if (bundle.containsKey(PROVISION_WORK_PROFILE_KEY)) {
                LOG.debug(ProvisioningLogMarker.MARKER, "provision work profile mode, auto launch false");
                handleWorkProfileBundle(bundle);
            } else {
                isLaunched = enrollFromBundle(bundle);
                LOG.debug(ProvisioningLogMarker.MARKER, "is launched = {}", isLaunched);
            }
        } else {
            LOG.debug("Failed to retrieve configuration: {}", configuration);
        }

        // Runs on every path, before the optional pin.
        LauncherHelper.setAgentAsLauncher(context);

        if (!isLaunched) {
            // auto enrollment was not launched, so pin the agent
            LauncherHelper.pinAgent(context);
        }
    }

    /**
     * Attempts auto enrollment if the enrollmentBundle contains enrollmentId
     */
    protected boolean enrollFromBundle(PersistableBundle enrollmentBundle) {
        PersistableBundle baseBundle = enrollmentBundle;

        String id = baseBundle.getString(ENROLLMENT_ID_KEY);
        if (StringUtils.isNotEmpty(id)) {
            LOG.debug("Enrolling with: {}", id);

            //extract and set username
            String username = baseBundle.getString(USERNAME_KEY);
            // A null username or password is stored as an empty string.
            credentials.setUsername(username == null ? "" : username);
            LOG.debug("Enrolling with userName : {} ", username);

            //extract and set password
            String password = baseBundle.getString(PASSWORD_KEY);
            password = password == null ? "" : password;
            credentials.setPassword(password);

            // The id is saved and auto enroll is flagged before the activity starts.
            saveEnrollmentId(id);
            Intent intent = new Intent(context, EnrollmentActivity.class);
            intent.putExtra("net.quaritor.mobicontrol.ENROLLMENT_ID", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // NEW_TASK lets startActivity run from a non-Activity context; setPackage limits the
            // intent to this app's own package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);

            return true;
        }

        // Reached for a missing or empty id; handleLaunchConfig then pins the agent.
        LOG.error("No enrollment id");
        return false;
    }

    /**
     * Used by both the work profile path and enrollment, so each route sets is_auto_enroll to true
     * alongside the id.
     */
    void saveEnrollmentId(String id) {
        enrollmentInputStore.apply(new PreferenceEditor(true)
                .putString("enrollment_id_input", id)
                .putBoolean("is_auto_enroll", true));
    }
}
