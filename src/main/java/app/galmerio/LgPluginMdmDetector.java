/*
 * Reports an LG model from the version of a vendor plugin read by JarVersionReader. The model is
 * reported only when the context passes isEnterpriseSharedUid. LgVersionParser maps the version
 * string to a model, and any read failure or unmatched version gives NONE. The system-UID package
 * check is narrowed to the plugin package.
 */
package app.galmerio;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import errors.ServiceException;
import app.panasonic.JarVersionReader;

import com.google.common.base.Optional;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LgPluginMdmDetector extends BaseMdmDetector {
    private static final Logger LOG = LoggerFactory.getLogger(LgPluginMdmDetector.class);
    private static final String lgPluginPackage = "net.quaritor.mobicontrol.enterprise.lg";
    private final JarVersionReader versionPlugin;

    public LgPluginMdmDetector(final Context context) {
        super(context, Vendor2.LG);
        // The reader is created once per detector, and readVersion runs again on every supported
        // or detected query.
        versionPlugin = new JarVersionReader(context);
    }

    private DeviceModel2 detectLgPluginMdm() {
        try {
            final String versionString = versionPlugin.readVersion();
            final Optional<DeviceModel2> model = new LgVersionParser().parseVersion(versionString);
            // There is no SDK-based fallback here, unlike GalbeRiaDetector: an unmatched version
            // yields NONE.
            return model.isPresent() ? model.get() : DeviceModel2.NONE;
        } catch (final ServiceException se) {
            LOG.error("Unable to get version string from acme plugin", se);
        } catch (final Throwable t) {
            LOG.error("Unable to get version string from acme plugin", t);
        }
        return DeviceModel2.NONE;
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return detectLgPluginMdm().listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        // MdmDetectorRegistry.addLgPluginMdms treats a set containing NONE as nothing to add. Both
        // the failed-UID branch and a failed read therefore leave the caller's set unchanged.
        if (isEnterpriseSharedUid(context)) {
            return EnumSet.of(detectLgPluginMdm());
        } else {
            return EnumSet.of(DeviceModel2.NONE);
        }
    }

    @Override
    protected boolean isSystemUidPackage(final PackageInfo packageInfo) {
        // The base class's own system-UID test must also hold; this override only adds the
        // package-name match.
        return super.isSystemUidPackage(packageInfo) && lgPluginPackage.equals(packageInfo.packageName);
    }
}
