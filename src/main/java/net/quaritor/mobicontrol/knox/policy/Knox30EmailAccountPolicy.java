/*
 * Adapts the newer Knox email account policy to the application's EmailAccountPolicy interface.
 * The two addNewAccount overloads gather their parameters into a platform EmailAccount object and
 * submit it in one call, while lookups, deletion and most setters delegate directly.
 * getAccountDetails wraps a non-null platform account in Knox30Account. Path prefixes, silent
 * vibrate and sync interval are answered with false here without any platform call, so callers get
 * the same result as for a rejected request.
 */
package net.quaritor.mobicontrol.knox.policy;

import com.samsung.android.knox.accounts.EmailAccount;

public class Knox30EmailAccountPolicy implements EmailAccountPolicy {

    /**
     * Platform policy that all forwarded calls go to; it is set once in the constructor.
     */
    private final com.samsung.android.knox.accounts.EmailAccountPolicy emailAccountPolicy;

    public Knox30EmailAccountPolicy(final com.samsung.android.knox.accounts.EmailAccountPolicy emailAccountPolicy) {
        this.emailAccountPolicy = emailAccountPolicy;
    }

    @Override
    public long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort, String incomingServerLogin, String incomingServerPassword, String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin, String outgoingServerPassword) {
        // A fresh EmailAccount is built on each call and only the eleven connection fields are
        // assigned, so the SSL, TLS, certificate, signature and notify settings keep whatever
        // values the EmailAccount constructor gives them.
        final EmailAccount emailAccount = new EmailAccount();
        emailAccount.emailAddress = emailAddress;
        emailAccount.incomingProtocol = incomingProtocol;
        emailAccount.incomingServerAddress = incomingServerAddress;
        emailAccount.incomingServerPort = incomingServerPort;
        emailAccount.incomingServerLogin = incomingServerLogin;
        emailAccount.incomingServerPassword = incomingServerPassword;
        emailAccount.outgoingProtocol = outgoingProtocol;
        emailAccount.outgoingServerAddress = outgoingServerAddress;
        emailAccount.outgoingServerPort = outgoingServerPort;
        emailAccount.outgoingServerLogin = outgoingServerLogin;
        emailAccount.outgoingServerPassword = outgoingServerPassword;
        // The id the platform returns is passed back unchanged; it is the key that the setters and
        // deleteAccount expect.
        return emailAccountPolicy.addNewAccount(emailAccount);
    }

    @Override
    public boolean deleteAccount(final long accountId) {
        return emailAccountPolicy.deleteAccount(accountId);
    }

    @Override
    public Account getAccountDetails(final long accountId) {
        // Non-null results are wrapped in Knox30Account; null is returned as is.
        final com.samsung.android.knox.accounts.Account account = emailAccountPolicy.getAccountDetails(accountId);
        if (account != null) {
            return new Knox30Account(account);
        }
        return null;
    }

    @Override
    public long getAccountId(String emailAddress, String incomingServerAddress, String incomingServerLogin) {
        // The lookup uses email address, incoming server and login, the same fields that
        // addNewAccount sets.
        return emailAccountPolicy.getAccountId(emailAddress, incomingServerAddress, incomingServerLogin);
    }

    @Override
    public void removePendingAccount(String emailAddress, String incomingServerAddress, String incomingServerLogin) {
        emailAccountPolicy.removePendingAccount(emailAddress, incomingServerAddress, incomingServerLogin);
    }

    @Override
    public void sendAccountsChangedBroadcast() {
        emailAccountPolicy.sendAccountsChangedBroadcast();
    }

    @Override
    public boolean setAlwaysVibrateOnEmailNotification(boolean isValue, long accountId) {
        return emailAccountPolicy.setAlwaysVibrateOnEmailNotification(isValue, accountId);
    }

    @Override
    public boolean setInComingServerAcceptAllCertificates(boolean isValue, long accountId) {
        // The certificate and SSL flags for incoming and outgoing servers are forwarded separately
        // for each direction, each keyed by account id.
        return emailAccountPolicy.setInComingServerAcceptAllCertificates(isValue, accountId);
    }

    @Override
    public boolean setInComingServerPathPrefix(String pathPrefix, long accountId) {
        // Always false: the prefix and account id are ignored and the platform is not called.
        return false;
    }

    @Override
    public boolean setInComingServerSSL(boolean isValue, long accountId) {
        return emailAccountPolicy.setInComingServerSSL(isValue, accountId);
    }

    @Override
    public boolean setOutGoingServerAcceptAllCertificates(boolean isValue, long accountId) {
        return emailAccountPolicy.setOutGoingServerAcceptAllCertificates(isValue, accountId);
    }

    @Override
    public boolean setOutGoingServerPathPrefix(String pathPrefix, long accountId) {
        // Same as the incoming prefix: always false, with no platform call.
        return false;
    }

    @Override
    public boolean setOutGoingServerSSL(boolean isValue, long accountId) {
        return emailAccountPolicy.setOutGoingServerSSL(isValue, accountId);
    }

    @Override
    public boolean setSignature(String signature, long accountId) {
        return emailAccountPolicy.setSignature(signature, accountId);
    }

    @Override
    public boolean setSilentVibrateOnEmailNotification(boolean isValue, long accountId) {
        // Returns false without touching the platform, whereas setAlwaysVibrateOnEmailNotification
        // above is forwarded.
        return false;
    }

    @Override
    public boolean setSyncInterval(int syncInterval, long accountId) {
        // Always false, so a caller that treats false as failure will report every sync interval
        // change on this adapter as failed.
        return false;
    }

    @Override
    public long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort, String incomingServerLogin, String incomingServerPassword, String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin, String outgoingServerPassword, boolean outgoingServerUseSSL, boolean outgoingServerUseTLS, boolean outgoingServerAcceptAllCertificates, boolean incomingServerUseSSL, boolean incomingServerUseTLS, boolean incomingServerAcceptAllCertificates, String signature, boolean isNotify) {
        // Builds the account the same way as the short overload, then also sets the SSL, TLS and
        // accept-all-certificates flags for both directions plus the signature and notify flag, so
        // the whole configuration reaches the platform in a single addNewAccount call.
        final EmailAccount emailAccount = new EmailAccount();
        emailAccount.emailAddress = emailAddress;
        emailAccount.incomingProtocol = incomingProtocol;
        emailAccount.incomingServerAddress = incomingServerAddress;
        emailAccount.incomingServerPort = incomingServerPort;
        emailAccount.incomingServerLogin = incomingServerLogin;
        emailAccount.incomingServerPassword = incomingServerPassword;
        emailAccount.outgoingProtocol = outgoingProtocol;
        emailAccount.outgoingServerAddress = outgoingServerAddress;
        emailAccount.outgoingServerPort = outgoingServerPort;
        emailAccount.outgoingServerLogin = outgoingServerLogin;
        emailAccount.outgoingServerPassword = outgoingServerPassword;
        emailAccount.outgoingServerUseSSL = outgoingServerUseSSL;
        emailAccount.outgoingServerUseTLS = outgoingServerUseTLS;
        emailAccount.outgoingServerAcceptAllCertificates = outgoingServerAcceptAllCertificates;
        emailAccount.incomingServerUseSSL = incomingServerUseSSL;
        emailAccount.incomingServerUseTLS = incomingServerUseTLS;
        emailAccount.incomingServerAcceptAllCertificates = incomingServerAcceptAllCertificates;
        emailAccount.signature = signature;
        emailAccount.isNotify = isNotify;
        return emailAccountPolicy.addNewAccount(emailAccount);
    }
}
