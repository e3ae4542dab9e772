/*
 * Adds account creation to EmailAccountManager. A single call passes nineteen arguments, in
 * declared order, to the inherited policy through getPolicy and returns the new account id, with
 * no checks on the way.
 */
package app.email;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.knox.policy.EmailAccountPolicy;

/**
 * Shares the parent's policy instance, so the accounts it creates are the ones that the parent's
 * deleteAccount and AccountBuilder act on.
 */
public class ExtendedEmailAccountManager extends EmailAccountManager {

    @Inject
    public ExtendedEmailAccountManager(EmailAccountPolicy emailAccountPolicy) {
        super(emailAccountPolicy);
    }
    //CHECKSTYLE IGNORE:OFF
    public long addNewAccount3(String accountName, String accountType, String emailAddress, int syncInterval, String password,
                               String incomingServer, String outgoingServer, String domain, int accountPeriod, String userName,
                               String senderName, boolean silentVibrate, boolean alwaysVibrate, boolean acceptAllCertificatesIn,
                               boolean acceptAllCertificatesOut, boolean sslIn, boolean sslOut, String path_prefix_in,
                               boolean syncStatus) {
        //CHECKSTYLE IGNORE:ON
        return getPolicy().addNewAccount(accountName, accountType, emailAddress, syncInterval, password, incomingServer,
                outgoingServer, domain, accountPeriod, userName, senderName, silentVibrate, alwaysVibrate,
                acceptAllCertificatesIn, acceptAllCertificatesOut, sslIn, sslOut, path_prefix_in,
                syncStatus);
    }
}
