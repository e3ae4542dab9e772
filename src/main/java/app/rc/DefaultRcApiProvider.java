/*
 * Chooses the remote control API for a device and lists the compatible ones. The inputs are the
 * active device models in the ApiConfiguration, the OS level, the signature, permissions, system
 * access, accessibility consent and media projection support. getRcApi walks a fixed priority
 * order and returns the first match; for Android for Work profiles it hands the decision to
 * RcApiSelector along with the server version and AfW eligibility. getCompatibleRcApis instead
 * collects every match. Choosing VIRTUAL_DISPLAY through accessibility marks the process-wide
 * AccessibilityState as enabled.
 */
package app.rc;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_COPE_MANAGED_PROFILE;
import static app.policy.DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE;
import static app.policy.DeviceModel2.SAMSUNG_ELM;
import static app.policy.DeviceModel2.SONY_MDM8;
import static app.policy.DeviceModel2.ZEBRA_EMDK;
import static app.policy.RcApi.ANDROID_MEDIA_PROJECTION;
import static app.policy.RcApi.NONE;
import static app.policy.RcApi.SAMSUNG_RC_V1;
import static app.policy.RcApi.SONY_DEVICE_CONTROL;
import static app.policy.RcApi.VIRTUAL_DISPLAY;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import app.bootstrap.ApplicationMetaDataReader;
import app.bootstrap.MetaDataReader;
import app.galmerio.GenericMdmChecker;
import app.galmerio.RemoteControlChecker;
import app.permission.PermissionActions;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel2;
import app.policy.RcApi;
import app.remotecontrol.MediaProjectionUtils;
import app.remotecontrol.ServerVersionStore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRcApiProvider extends BaseRcCapabilities {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultRcApiProvider.class);

    private final Context context;
    private final MetaDataReader settings;
    private final AccessibilityState accessibilityState;
    private final ServerVersionStore dsVersionProvider;

    public DefaultRcApiProvider(Context context, ServerVersionStore dsVersionStore, PermissionActions permissionCheck)
    {
        // The base checks are built here: a RemoteControlChecker as status probe and a
        // GenericMdmChecker as availability check, both using the caller's context.
        super(new RemoteControlChecker(permissionCheck, context), new GenericMdmChecker(context), permissionCheck);
        this.context = context;
        this.dsVersionProvider = dsVersionStore;
        this.settings = new ApplicationMetaDataReader(context);
        this.accessibilityState = AccessibilityState.getInstance();
    }

    /**
     * Adds vendor APIs in Samsung, Sony, Zebra order. Samsung ELM is left out on COPE-managed
     * devices, and Zebra EMDK needs Android O or later.
     */
    private static List<RcApi> getManagedRcApis(ApiConfiguration apiConfiguration)
    {
        List<RcApi> compatibleRcApi = new ArrayList<>();

        if (apiConfiguration.containsAnyActive(SAMSUNG_ELM) && !apiConfiguration.isCopeDeviceManaged())
        {
            compatibleRcApi.add(RcApi.SAMSUNG_RC_V1);
        }

        if (apiConfiguration.containsAnyActive(SONY_MDM8))
        {
            compatibleRcApi.add(RcApi.SONY_DEVICE_CONTROL);
        }

        if (apiConfiguration.containsAnyActive(ZEBRA_EMDK) && apiConfiguration.getPlatformVersion() >= Build.VERSION_CODES.O)
        {
            compatibleRcApi.add(RcApi.ZEBRA_RC);
        }

        return compatibleRcApi;
    }

    /**
     * Checks whether Android for Work RC can be used for the given configuration.
     * Managed devices need the RC permissions or system access; managed profiles need
     * system access and the <code>AfwForceRC</code> meta-data set to <code>1</code>.
     *
     * @param apiConfiguration the configuration for the current device.
     * @return true if Android for Work RC should be used
     */
    @SuppressLint("VisibleForTests")
    private boolean isAfwRcEligible(ApiConfiguration apiConfiguration) {

        // The device-level models are checked first, so a configuration with both a managed device
        // and a managed profile model active is judged by the device rule.
        if (apiConfiguration.containsAnyActive(DeviceModel2.AFW_MANAGED_DEVICE) ||
            apiConfiguration.containsAnyActive(AFW_COPE_MANAGED_DEVICE) ||
            apiConfiguration.containsAnyActive(AFW_ORGANIZATION_OWNED_MANAGED_PROFILE))
        {
            return hasRequiredPermissions() || isServiceActive();
        }

        if (apiConfiguration.containsAnyActive(DeviceModel2.AFW_MANAGED_PROFILE ) ||
            apiConfiguration.containsAnyActive(AFW_COPE_MANAGED_PROFILE))
        {
            // isServiceActive runs first, so the AfwForceRC meta-data is read only when system
            // access is present.
            if (isServiceActive() && isAfwForceRc())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public RcApi getRcApi(ApiConfiguration apiConfiguration) {
        // Media projection is only a fallback here. Any later branch that returns replaces it, and
        // for AfW profiles it is passed to RcApiSelector as the default.
        RcApi compatibleRcApi = NONE;
        if (isMediaProjectionAvailable()) {
            compatibleRcApi = ANDROID_MEDIA_PROJECTION;
        }
        // Accessibility consent plus MDM availability outranks every vendor API. Choosing this
        // path records the enabled state in the process-wide AccessibilityState.
        if (isAccessibilityEnabled() && hasDeviceCapability()) {
            enableAccessibility();
            return VIRTUAL_DISPLAY;
        }
        
        // Vendor APIs follow, in Samsung then Sony order. Unlike getCompatibleRcApis, Zebra RC is
        // chosen only through RcApiSelector for AfW profiles.
        if (apiConfiguration.containsAnyActive(SAMSUNG_ELM) && !apiConfiguration.isCopeDeviceManaged())
        {
            return SAMSUNG_RC_V1;
        }

        if (apiConfiguration.containsAnyActive(SONY_MDM8))
        {
            return SONY_DEVICE_CONTROL;
        }

        // A signed build carrying the RC signature uses virtual display from Lollipop on, and
        // ANDROID_RC_PLUS below it.
        if (apiConfiguration.hasRcSignature() && apiConfiguration.isSigned())
        {
            if (apiConfiguration.getPlatformVersion() >= Build.VERSION_CODES.LOLLIPOP)
            {
                return RcApi.VIRTUAL_DISPLAY;
            }
            return RcApi.ANDROID_RC_PLUS;
        }

        if (apiConfiguration.isAfwProfileManaged())
        {
            // isAfwRcEligible and getDsVersion are both evaluated before the call, even when the
            // selector then returns early because of the server version.
            return RcApiSelector.selectRcApi(apiConfiguration, compatibleRcApi, getDsVersion(), isAfwRcEligible(apiConfiguration), context);
        }

        return compatibleRcApi;
    }

    /**
     * Lists the RC APIs that are compatible with the current device.
     *
     * @param apiConfiguration the configuration for the current device.
     *
     * @return the compatible RC implementations
     */
    @SuppressLint("VisibleForTests")
    @Override
    public List<RcApi> getCompatibleRcApis(ApiConfiguration apiConfiguration) {
        List<RcApi> compatibleRcApis = getManagedRcApis(apiConfiguration);

        // A signature, the permissions or system access unlock the platform APIs. VIRTUAL_DISPLAY
        // needs Lollipop or later and ANDROID_RC_PLUS needs Marshmallow or earlier, so API levels
        // 21 through 23 get both.
        if ((apiConfiguration.hasRcSignature() && apiConfiguration.isSigned()) || hasRequiredPermissions() || isServiceActive()) {
            if (apiConfiguration.getPlatformVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                compatibleRcApis.add(RcApi.VIRTUAL_DISPLAY);
            }
            if (apiConfiguration.getPlatformVersion() <= Build.VERSION_CODES.M) {
                compatibleRcApis.add(RcApi.ANDROID_RC_PLUS);
            }
        }

        // && binds tighter than ||, so this reads as accessibility with MDM availability, or
        // ThinkShield MDM with the Moto config package installed.
        if ((isAccessibilityEnabled() && hasDeviceCapability())
                || apiConfiguration.containsAnyActive(DeviceModel2.LENOVO_MOTO_THINK_SHIELD_MDM130)
                && ThinkShieldDetector.hasMotoConfigPackage(context)) {
            compatibleRcApis.add(RcApi.VIRTUAL_DISPLAY);
        }

        if (isMediaProjectionAvailable()) {
            compatibleRcApis.add(RcApi.ANDROID_MEDIA_PROJECTION);
        }
        LOG.debug("compatibleRcApi {} ", compatibleRcApis);
        return compatibleRcApis;
    }

    void enableAccessibility() {
        accessibilityState.markEnabled();
    }

    protected String getDsVersion() {
        return dsVersionProvider.getServerVersion();
    }

    protected boolean isAfwForceRc() {
        // Missing meta-data defaults to "0". The value is trimmed, so " 1 " also forces AfW RC,
        // while any other value leaves it off.
        return "1".equals(settings.getMetaData("AfwForceRC").or("0").trim());
    }

    protected boolean isMediaProjectionAvailable() {
        return MediaProjectionUtils.isMediaProjectionSupported(context);
    }

    /**
     * Reads the enforce flag from AccessibilityPrefs through AccessibilityState, not the in-memory
     * flag that enableAccessibility sets.
     */
    boolean isAccessibilityEnabled() {
        return accessibilityState.checkConsent(context);
    }

}
