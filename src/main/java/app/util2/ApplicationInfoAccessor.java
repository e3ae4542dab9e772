package app.util2;

import com.google.inject.ImplementedBy;

/**
 * This application's own package name and user id.
 */
@ImplementedBy(ApplicationInfoAccessorImpl.class)
public interface ApplicationInfoAccessor {
    String getPackageName();

    int getUid();

    default String getAppPackageName() {
        return getPackageName();
    }
}
