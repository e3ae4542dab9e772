/*
 * Builds a Knox AppIdentity, setting only its package name to the given id.
 */
package knox;

import com.samsung.android.knox.AppIdentity;

public class AppIdentityFactory {
    public AppIdentityFactory() {
    }

    public AppIdentity createAppIdentity(String id) {
        AppIdentity appIdentity = new AppIdentity();
        appIdentity.setPackageName(id);
        return appIdentity;
    }
}
