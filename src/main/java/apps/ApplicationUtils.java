package apps;

import java.util.Locale;

import app.bundleid.BundleIdRules;

/**
 * Package name rules of the agent's own applications.
 */
public final class ApplicationUtils {

    private ApplicationUtils() {
    }

    /**
     * The agent's installer applications: packages of the agent's bundle (the first three
     * segments of the agent's own package, as package discovery reads it) whose name names an
     * installer, such as "net.quaritor.mobicontrol.installer"; package discovery leaves exactly
     * these out when it looks for the agent.
     */
    public static final class InstallerMatchers {
        public static final InstallerMatchers instance = new InstallerMatchers();

        private static final String INSTALLER = "installer";

        private final String bundleId =
                BundleIdRules.Normalizer.INSTANCE.normalize(net.quaritor.mobicontrol.core.R.class.getPackage().getName());

        private InstallerMatchers() {
        }

        public boolean matches(String packageName) {
            if (packageName == null) {
                return false;
            }
            String lower = packageName.toLowerCase(Locale.ROOT);
            return lower.startsWith(bundleId + ".") && lower.contains(INSTALLER);
        }
    }
}
