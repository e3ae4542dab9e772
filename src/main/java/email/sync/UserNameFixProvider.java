/*
 * Decides on each request for an EmailCorrector whether the device needs the user-name correction,
 * returning a UserNameEmailCorrector if so and a PassThroughEmailCorrector otherwise. A stored
 * setting keyed by model and build date code overrides everything else. Without that setting,
 * devices on Jelly Bean or later need no correction, and older devices compare their build code
 * against a per-model threshold table. The setting is read again on every get() call.
 */
package email.sync;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.util2.DeviceInfo2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import device.control.AndroidVersion;
import device.control.SdkVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.build.BuildInfo;

public class UserNameFixProvider implements Provider<EmailCorrector> {

    private static final String USERNAME_FIX_KEY = "SamsungEmailUserNameFix";
    /**
     * Threshold that sorts after ordinary upper-case date codes; for example
     * "LH1".compareTo("ZZZ") is negative, so the fix is required.
     */
    private static final String ALWAYS_FIXED_CODE = "ZZZ";
    /**
     * Used for models missing from the table; a code such as "LH1" compares greater than "AAA", so
     * the result is false.
     */
    private static final String UNFIXED_BUILD_CODE = "AAA";

    private static final int MODEL_MAP_CAPACITY = 5;

    private static final Logger LOG = LoggerFactory.getLogger(UserNameFixProvider.class);

    // Builds with a date code up to the listed one need the user name correction
    private static final Map<String, String> BUILD_CODES_BY_MODEL = Collections.unmodifiableMap(new HashMap<String, String>(MODEL_MAP_CAPACITY) {{
        put("GT-I9300", "LH1");
        put("SGH-I747", "LH9");
        put("SAMSUNG-SGH-I747", "LH9");
        put("SCH-I535", "LG7");
        put("SPH-L710", ALWAYS_FIXED_CODE);
        put("SGH-T999", "LH2");
        put("GT-N8013", "LH2");
        put("GT-P5100", "LH3");
        put("GT-P5113", "LH3");
        put("SCH-I705", ALWAYS_FIXED_CODE);
    }});

    private final SettingsStorage settings;
    private final int sdkVersion;

    @Inject
    public UserNameFixProvider(final SettingsStorage settings,
                               @SdkVersion final int sdkVersion) {
        this.settings = settings;
        this.sdkVersion = sdkVersion;

    }

    private boolean isUserNameFixRequired() {
        final String currentModel = DeviceInfo2.getModel();
        final String currentBuild = BuildInfo.getBuildDateCode();
        boolean result = false;
        // The value name joins model and build code, so model GT-I9300 with build LH1 gives
        // "GT-I9300_LH1" and an override applies to that exact model and build only.
        final SettingsKey key = SettingsKey.of(USERNAME_FIX_KEY, currentModel + "_" + currentBuild);
        final StorageValue value = settings.get(key);

        LOG.debug("User name correction was {} configured (Model number: {}, build date code: {})",
                value.isNull() ? "NOT " : "", currentModel, currentBuild);

        if (value.isNull()) {
            // The result stays false at or above Jelly Bean; the model table is consulted only on
            // older SDK levels.
            if (sdkVersion >= AndroidVersion.JELLY_BEAN.getVersion()) {
                LOG.debug("SDK_INT= {} that is JB or higher", sdkVersion);
            } else {
                String fixBuildCode = BUILD_CODES_BY_MODEL.get(currentModel);
                if (fixBuildCode == null) {
                    LOG.info("Can't detect the date of the build with fix for model '{}', assuming build doesn't have problem", currentModel);
                    fixBuildCode = UNFIXED_BUILD_CODE;
                }
                LOG.info("Model number: '{}', current image build code: '{}', username-fixed image build code: '{}'",
                        currentModel, currentBuild, fixBuildCode);

                // Plain lexicographic comparison: for GT-I9300 (threshold "LH1"), build "LG5"
                // gives a negative result and needs the fix, while "LH3" gives a positive result
                // and does not.
                result = currentBuild.compareTo(fixBuildCode) <= 0;
            }
        } else {
            // A stored value that can't be read as a boolean counts as false.
            result = value.asBoolean().or(Boolean.FALSE);
        }
        LOG.info("Correction is {}required", result ? "" : "not ");
        return result;
    }

    @Override
    public EmailCorrector get() {
        if (isUserNameFixRequired()) {
            return new UserNameEmailCorrector();
        }
        return new PassThroughEmailCorrector();
    }
}
