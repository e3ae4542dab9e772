/*
 * Derives the Panasonic model from a vendor jar's version and falls back to the model that
 * Android's SDK level maps to. Supported models use this jar-then-SDK path directly, while
 * detected models use it only when the enterprise package shares the system UID and otherwise take
 * the SDK mapping.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import com.google.common.base.Optional;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import device.control.AndroidVersion;
import app.panasonic.JarVersionReader;
import errors.ServiceException;

public class PanasonicJarDetector extends BaseMdmDetector {
    private static final Logger LOGGER = LoggerFactory.getLogger(PanasonicJarDetector.class);
    private final JarVersionReader jarVersionReader;

    public PanasonicJarDetector(Context context) {
        super(context, Vendor2.PANASONIC);
        this.jarVersionReader = new JarVersionReader(context);
    }

    /**
     * Both a version that the suffix matcher does not recognise and a ServiceException from
     * reading the version end in the SDK mapping.
     */
    private DeviceModel2 detectPanasonicMdm() {
        try {
            final String jarVersion = jarVersionReader.readVersion();
            Optional<DeviceModel2> model = new PanasonicSuffixMatcher().matchesSuffix(jarVersion);
            if (model.isPresent()) {
                return model.get();
            }
        } catch (ServiceException e) {
            LOGGER.error("Panasonic Jar version not found", e);
        }
        return readSdkMdm();

    }

    private static DeviceModel2 readSdkMdm() {
        // Maps Build.VERSION.SDK_INT through AndroidVersion to its associated model.
        return AndroidVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation();
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean isRunningOnStub) {
        return detectPanasonicMdm().listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean isRunningOnStub) {
        return isEnterpriseSharedUid(context) ? EnumSet.of(detectPanasonicMdm()) : EnumSet.of(readSdkMdm());
    }

}
