/*
 * Adapts the older Knox email account policy to the application's EmailAccountPolicy interface.
 * Each method forwards its arguments unchanged to the wrapped platform policy and returns the
 * platform's result as is. The only conversion is in getAccountDetails, which wraps a returned
 * platform Account in Knox10Account. The account ids from addNewAccount or getAccountId are the
 * keys that every setter and deleteAccount take, so callers first create or look up an account and
 * then configure it by id.
 */
package net.quaritor.mobicontrol.knox.policy;

public class Knox10EmailAccountPolicy implements EmailAccountPolicy {
    /**
     * Platform policy that every call is delegated to; it is set once in the constructor and never
     * replaced, so a null passed in shows up as a NullPointerException on the first call.
     */
    private final android.app.enterprise.EmailAccountPolicy emailAccountPolicy;

    public Knox10EmailAccountPolicy(final android.app.enterprise.EmailAccountPolicy emailAccountPolicy) {
        this.emailAccountPolicy = emailAccountPolicy;
    }

    @Override
    public long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort, String incomingServerLogin, String incomingServerPassword, String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin, String outgoingServerPassword) {
        // The eleven connection values are passed by position, so their order here must match the
        // platform signature; swapping two arguments of the same type, such as the login and
        // password strings, would still compile.
        return emailAccountPolicy.addNewAccount(emailAddress, incomingProtocol, incomingServerAddress,
                incomingServerPort, incomingServerLogin, incomingServerPassword, outgoingProtocol,
                outgoingServerAddress, outgoingServerPort, outgoingServerLogin, outgoingServerPassword);
    }

    @Override
    public boolean deleteAccount(final long accountId) {
        return emailAccountPolicy.deleteAccount(accountId);
    }

    @Override
    public Account getAccountDetails(final long accountId) {
        // A null from the platform is passed back as null rather than wrapped, so callers must
        // check for null before reading account fields.
        final android.app.enterprise.Account account = emailAccountPolicy.getAccountDetails(accountId);
        if (account != null) {
            return new Knox10Account(account);
        }
        return null;
    }

    @Override
    public long getAccountId(String emailAddress, String incomingServerAddress, String incomingServerLogin) {
        // Looks the account up by email address, incoming server and login; the returned id is the
        // handle that the setters below expect.
        return emailAccountPolicy.getAccountId(emailAddress, incomingServerAddress, incomingServerLogin);
    }

    @Override
    public void removePendingAccount(String emailAddress, String incomingServerAddress, String incomingServerLogin) {
        // Forwarded with the same three identifying values that getAccountId uses.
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
        return emailAccountPolicy.setInComingServerAcceptAllCertificates(isValue, accountId);
    }

    @Override
    public boolean setInComingServerPathPrefix(String emailPath, long accountId) {
        return emailAccountPolicy.setInComingServerPathPrefix(emailPath, accountId);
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
    public boolean setOutGoingServerPathPrefix(String emailPath, long accountId) {
        return emailAccountPolicy.setOutGoingServerPathPrefix(emailPath, accountId);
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
        return emailAccountPolicy.setSilentVibrateOnEmailNotification(isValue, accountId);
    }

    @Override
    public boolean setSyncInterval(int syncInterval, long accountId) {
        return emailAccountPolicy.setSyncInterval(syncInterval, accountId);
    }

    @Override
    public long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort, String incomingServerLogin, String incomingServerPassword, String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin, String outgoingServerPassword, boolean outgoingServerUseSSL, boolean outgoingServerUseTLS, boolean outgoingServerAcceptAllCertificates, boolean incomingServerUseSSL, boolean incomingServerUseTLS, boolean incomingServerAcceptAllCertificates, String signature, boolean isNotify) {
        // Extended form: on top of the eleven base values it adds SSL, TLS and
        // accept-all-certificates flags for each direction, a signature and a notify flag, all
        // handed to the platform in one call by position.
        return emailAccountPolicy.addNewAccount(emailAddress, incomingProtocol, incomingServerAddress,
                incomingServerPort, incomingServerLogin, incomingServerPassword, outgoingProtocol,
                outgoingServerAddress, outgoingServerPort, outgoingServerLogin, outgoingServerPassword,
                outgoingServerUseSSL, outgoingServerUseTLS, outgoingServerAcceptAllCertificates,
                incomingServerUseSSL, incomingServerUseTLS, incomingServerAcceptAllCertificates, signature, isNotify);
    }
}
