/*
 * Turns the device's multi-user capability into a boolean feature whose true state means multiple
 * users are disallowed. setFeatureState records the requested state in the log registry, skips the
 * change when the device reports no multi-user support or when the current state already matches,
 * and otherwise sets the allow flag to the inverse of the request. currentFeatureState reads the
 * allow flag and inverts it, and falls back to false when the manager call fails.
 */
package feature.multiuser;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.multiuser.MultiUserManager;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;

public class MultiUserFeatureControl extends SettingsBooleanFeature {

    private static final Logger LOG = LoggerFactory.getLogger(MultiUserFeatureControl.class);

    private static final String UNSUPPORTED_MESSAGE = "Multiuser is not supported, {}";

    private final MultiUserManager multiUserManager;

    @Inject
    public MultiUserFeatureControl(EnterpriseDeviceManager edm, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableMultiUser"));
        // The manager is fetched once at construction, and every later call in this class goes
        // through it.
        multiUserManager = edm.getMultiUserManager();
    }

    @Override
    protected void setFeatureState(boolean enableNewState) throws FeatureControlException {
        // The entry is registered before any check, so it is recorded even when the device turns
        // out not to support multiple users. Its value is the inverse of enableNewState, so a
        // request of false logs true.
        LogRegistry.register(new LogEntry("DisableMultiUser", !enableNewState));
        try {

            if (!multiUserManager.multipleUsersSupported()) {
                LOG.warn("Multiple users are not supported");
                return;
            }

            LOG.debug("Current state: {}, new state: {}", currentFeatureState(), enableNewState);
            // The call happens only on a real change. For example, if users are currently
            // disallowed (true) and false is requested, allowMultipleUsers(true) is called;
            // requesting true again does nothing.
            if (currentFeatureState() != enableNewState) {
                LOG.debug("Setting new state: {}", enableNewState);
                multiUserManager.allowMultipleUsers(!enableNewState);
            }
        } catch (UnsupportedOperationException e) {
            LOG.warn(UNSUPPORTED_MESSAGE, e.getMessage());
        } catch (FeatureControlException e) {
            // This rethrows FeatureControlException from currentFeatureState so that the broader
            // Exception handler below does not swallow it.
            throw e;
        } catch (Exception e) {
            LOG.warn("No MultiuserManager, {}", e.getMessage());
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            return !multiUserManager.multipleUsersAllowed();
        } catch (UnsupportedOperationException | NoClassDefFoundError e) {
            LOG.warn(UNSUPPORTED_MESSAGE, e.getMessage());
            // False here means "not disabled". A following setFeatureState(true) therefore sees a
            // difference and tries the change.
            return Boolean.FALSE;
        } catch (Exception e) {
            LOG.warn("No MultiuserManager, {}", e.getMessage());
            return Boolean.FALSE;
        }
    }
}
