/*
 * Builds an API version label from a DeviceInfoClient. It logs the agent version, then turns the
 * device model string into "API v" followed by the part before the first '+'. A TimeoutFailure
 * from either read is logged and gives an absent result.
 */
package app.policy;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import device.info.DeviceInfoClient;
import error.wrapper.TimeoutFailure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApkApiVersionProvider implements MxVersionSource {

    private static final Logger log = LoggerFactory.getLogger(ApkApiVersionProvider.class);

    private final DeviceInfoClient apkInfo;

    @Inject
    public ApkApiVersionProvider(Context context) {
        apkInfo = new DeviceInfoClient(context);
    }

    @Override
    public Optional<String> getMxVersion() {
        try {
            // The agent version is only logged; the returned label comes from the model string
            // alone.
            String digest = apkInfo.getAgentVersion();
            log.info("+++ APK digest: {}", digest);

            String model = apkInfo.getDeviceModel();
            // Example: model "10+abc" gives index 2 and "API v10"; a model with no '+' is used
            // whole.
            if (model.contains("+")) {
                int index = model.indexOf('+');
                return Optional.of("API v" + model.substring(0, index));
            } else {
                return Optional.of("API v" + model);
            }
        } catch (TimeoutFailure ex) {
            log.error("failed to read MDM version", ex);
            return Optional.absent();
        }
    }

    /**
     * Package-private; takes a ready client instead of building one from a Context.
     */
    ApkApiVersionProvider(DeviceInfoClient apkInfo) {
        this.apkInfo = apkInfo;
    }
}
