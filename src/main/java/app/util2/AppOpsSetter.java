package app.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import javax.inject.Inject;

/**
 * Exposes application info and package name of the current application.
 */
public class AppOpsSetter implements ApplicationInfoAccessor {

    private final ApplicationInfo appInfo;
    private final String packageName;

    /**
     * Reads application info and package name from the provided context.
     *
     * @param context context of current application.
     */
    @Inject
    public AppOpsSetter(Context context) {
        // Both values are captured once here. The getters then read fields of this ApplicationInfo
        // object.
        appInfo = context.getApplicationInfo();
        packageName = context.getPackageName();
    }

    @Override
    public int getTargetSdkVersion() {
        return appInfo.targetSdkVersion;
    }

    @Override
    public int getUid() {
        return appInfo.uid;
    }

    @Override
    public String getDataDir() {
        return appInfo.dataDir;
    }

    @Override
    public String getSourceDir() {
        return appInfo.sourceDir;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
