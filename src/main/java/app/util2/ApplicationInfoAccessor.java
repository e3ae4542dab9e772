package app.util2;

import com.google.inject.ImplementedBy;

/**
 * This application's own package name and user id, and what its {@code ApplicationInfo} says
 * (implemented by the first commit's {@link AppOpsSetter}).
 */
@ImplementedBy(AppOpsSetter.class)
public interface ApplicationInfoAccessor {
    String getPackageName();

    int getUid();

    int getTargetSdkVersion();

    String getDataDir();

    String getSourceDir();

    default String getAppPackageName() {
        return getPackageName();
    }
}
