/*
 * Script command that takes one non-empty package name and reads its signing certificates through
 * PackageManager. It logs each certificate as a hex string, the form used for keys in
 * AllowedAppPolicy. An unknown package returns FAILED.
 */
package allowedapps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the signing certificates of a given package.
 */
public class IdentifyPackageCertificateCommand implements CommandRunner {
    public static final String NAME = "identify_package_certificate";
    private static final Logger LOG = LoggerFactory.getLogger(IdentifyPackageCertificateCommand.class);
    /**
     * Field injection, so this is null until the injector fills it.
     */
    @Inject
    private PackageManager packageManager;

    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        // Fails on a wrong argument count and on a null or empty name.
        if (arguments.length != 1 || StringUtils.isNullOrEmpty(arguments[0])) {
            LOG.error("Insufficent arugments for IdentifyPackageCertificateScriptCommand");
            return ScriptResult.FAILED;
        } else {
            String packageName = arguments[0];
            try {
                PackageInfo packageInfo =
                        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                final Signature[] signatures = packageInfo.signatures;
                for (Signature signature : signatures) {
                    // Logged at error level, so the certificate appears even when lower log levels
                    // are filtered out.
                    LOG.error("Signature of {}: {}\n", packageName, signature.toCharsString());
                }
            } catch (PackageManager.NameNotFoundException e) {
                LOG.error("Package Name not found {}", packageName);
                return ScriptResult.FAILED;
            }
        }
        return ScriptResult.OK;
    }
}
