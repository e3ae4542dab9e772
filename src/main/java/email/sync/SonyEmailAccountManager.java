/*
 * Implements EasAccountService on top of the vendor enterprise Configuration API and passes the
 * admin component with each call. Both write methods are synchronized. Any Throwable from the API,
 * errors included, is wrapped in an EmailAccountException that names the account id or the sender.
 */
package email.sync;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.Configuration;

import net.quaritor.mobicontrol.admin.Admin;

public class SonyEmailAccountManager implements EasAccountService {
    private final Configuration configuration;
    private final ComponentName adminComponent;

    @Inject
    public SonyEmailAccountManager(Configuration configuration, @Admin ComponentName adminComponent) {
        this.configuration = configuration;
        this.adminComponent = adminComponent;
    }

    @Override
    public synchronized void deleteAccount(String id) throws EmailAccountException {
        try {
            configuration.removeEmailAccount(adminComponent, id);
        } catch (Throwable t) {
            throw new EmailAccountException("Failed to delete account: " + id, t);
        }

    }

    @Override
    public synchronized void createAccount(String name, String sender, String serverAddress, String serverUser, String serverPass,
                                           String serverPath, int serverPort, boolean isUseSsl, boolean isAcceptAllCerts, String signature,
                                           boolean shouldRemoveNonPolicyAccount) throws EmailAccountException {
        try {
            // isUseSsl becomes the security string "SSL" or "". The signature is passed twice and
            // is followed by two fixed true flags.
            configuration.addEasAccount(adminComponent,
                    name, sender, serverAddress, serverUser, serverPass,
                    serverPath, serverPort, (isUseSsl ? "SSL" : ""),
                    isAcceptAllCerts, signature, signature, true, true, shouldRemoveNonPolicyAccount);
        } catch (Throwable t) {
            throw new EmailAccountException("Failed to create account: " + sender, t);
        }
    }

    @Override
    public synchronized String getDeviceId() {
        return "";
    }
}
