package app.panasonic;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;

import app.packages.EnterprisePackageResolver;
import errors.ServiceException;

/**
 * Reads the version of the installed enterprise plug-in, the vendor library's jar that the
 * Panasonic and LG detectors map to an MDM.
 */
public class JarVersionReader {
    private final Context context;

    public JarVersionReader(Context context) {
        this.context = context;
    }

    public String readVersion() throws ServiceException {
        Optional<String> plugin = EnterprisePackageResolver.resolvePackage(context, "enterprise");
        if (!plugin.isPresent()) {
            throw new ServiceException("no enterprise plug-in installed", null);
        }
        try {
            String version = context.getPackageManager().getPackageInfo(plugin.get(), 0).versionName;
            if (version == null) {
                throw new ServiceException("the enterprise plug-in " + plugin.get() + " has no version", null);
            }
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            throw new ServiceException("the enterprise plug-in " + plugin.get() + " is gone", e);
        }
    }
}
