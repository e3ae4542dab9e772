/*
 * Looks up which package installed a given app through the package manager's install-source query,
 * building on the inherited package helper.
 */
package app.util2;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PackageInfoRetrieverImpl extends PackageHelper {
    public static final Companion Companion = new Companion(null);

    private static final Logger log = LoggerFactory.getLogger(PackageInfoRetrieverImpl.class);

    private final Context context;

    @Inject
    public PackageInfoRetrieverImpl(Context context) {
        // Java requires super to run first, so the context reaches PackageHelper before the null
        // check.
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public String getInstallerPackageName2(String packageName) {
        // A null from normalizePackageName stops the lookup and returns null.
        String normalizedPackageName = normalizePackageName(packageName);
        if (normalizedPackageName == null) {
            return null;
        }
        try {
            // getInstallSourceInfo is an Android API level 30 call.
            InstallSourceInfo installSourceInfo = this.context
                    .getPackageManager()
                    .getInstallSourceInfo(normalizedPackageName);
            return installSourceInfo.getInstallingPackageName();
        } catch (PackageManager.NameNotFoundException unused) {
            log.error("Cannot get application source for " + packageName + ". Package is not installed on the device.");
            return null;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
