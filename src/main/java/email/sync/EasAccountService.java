/*
 * Contract for deleting and creating device ActiveSync email accounts and for reading the device
 * id; delete and create report failure as EmailAccountException.
 */
package email.sync;

public interface EasAccountService {

    void deleteAccount(String id) throws EmailAccountException;

    void createAccount(String name, String sender, String serverAddress, String serverUser, String
            serverPass, String serverPath, int serverPort, boolean isUseSsl, boolean isAcceptAllCerts,
                       String signature, boolean shouldRemoveNonPolicyAccount
    ) throws EmailAccountException;

    String getDeviceId();

}
