/*
 * listPackages turns each installed PackageInfo into its package name, keeps names that have a
 * launch intent, and drops names found in a static exclusion set. That set stays empty until
 * onPostStartup handles the post-startup bus message, so until then nothing is excluded. Both
 * filters read state at call time, the PackageManager and the shared set, rather than copies taken
 * at construction.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.function.Function1;
import app.function.Predicate2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.stream.FluentStream;
import workprofile2.WorkProfileSettings;

import java.util.Collection;
import java.util.HashSet;

import javax.inject.Inject;

/**
 * Lists the installed packages that can be launched, leaving out this app, Google Play services and the keep apps.
 */
public class LaunchablePackages implements AppListProvider {

    private static final Function1<String, PackageInfo> PACKAGE_NAME_MAPPER = new Function1<String, PackageInfo>() {
        @Override
        public String invoke(PackageInfo packageInfo) {
            return packageInfo.packageName;
        }
    };

    /**
     * An instance field because it needs packageManager. The field initializer runs before the
     * constructor assigns packageManager, which still works because the field is read only when
     * invoke is called.
     */
    private final Predicate2<String> LAUNCHABLE_FILTER = new Predicate2<String>() {
        @Override
        public Boolean invoke(String packageName) {
            return packageManager.getLaunchIntentForPackage(packageName) != null;
        }
    };

    private final Predicate2<String> NOT_EXCLUDED_FILTER = new Predicate2<String>() {
        @Override
        public Boolean invoke(String packageName) {
            return !EXTRA_PACKAGES.contains(packageName);
        }
    };

    public static final String GMS_PACKAGE = "com.google.android.gms";

    /**
     * Static, so every instance shares it. The shown code only adds entries, and HashSet ignores
     * duplicates, so repeated post-startup events don't grow it with the same names.
     */
    private static final Collection<String> EXTRA_PACKAGES = new HashSet<>();

    private final PackageManager packageManager;
    private final Context context;
    private final WorkProfileSettings packageSource;

    @Inject
    public LaunchablePackages(final WorkProfileSettings packageSource, final Context context) {
        this.packageSource = packageSource;
        this.packageManager = context.getPackageManager();
        this.context = context;
    }

    private void addPackage(final String thisPackageName) {
        // These packages are left out of the listed packages.
        EXTRA_PACKAGES.add(thisPackageName);
        EXTRA_PACKAGES.add(GMS_PACKAGE);
        // Copies the keep apps as they are now. Later changes to the settings are picked up only
        // when addPackage runs again.
        EXTRA_PACKAGES.addAll(packageSource.getKeepApps());
    }

    @Override
    public Collection<String> listPackages() {
        // Flags 0 requests no extra package details. Names are mapped first so both filters work
        // on plain strings.
        return FluentStream.from(packageManager.getInstalledPackages(0))
                .transform(PACKAGE_NAME_MAPPER)
                .filter(LAUNCHABLE_FILTER)
                .filter(NOT_EXCLUDED_FILTER)
                .toList();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        // The Context supplies this app's own package name, which is excluded together with
        // GMS_PACKAGE and the keep apps.
        addPackage(context.getPackageName());
    }
}
