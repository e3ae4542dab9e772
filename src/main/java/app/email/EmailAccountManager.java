/*
 * Thin wrapper over EmailAccountPolicy for managed email accounts: deleting them, looking up their
 * ids and changing settings of an existing account. Settings go through AccountBuilder, whose
 * fluent setters each forward one value to the same policy and return the builder so that calls
 * chain. Nothing is buffered, so each setter takes effect as soon as it is called.
 * notifyAccountsChanged sends the policy's accounts-changed broadcast; no setter calls it.
 * Subclasses reach the policy through getPolicy to add accounts.
 */
package app.email;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.knox.policy.EmailAccountPolicy;

public class EmailAccountManager {

    private final EmailAccountPolicy policy;

    @Inject
    public EmailAccountManager(EmailAccountPolicy emailAccountPolicy) {
        this.policy = emailAccountPolicy;
    }

    public AccountBuilder accountBuilder() {
        return new AccountBuilder(policy);
    }

    /**
     * When the policy has no details for the id, this returns true without deleting, so deleting
     * an already removed account counts as success; otherwise the policy's own result is returned.
     */
    public boolean deleteAccount(long accountId) {
        if (policy.getAccountDetails(accountId) == null) {
            //already deleted
            return true;
        }

        return policy.deleteAccount(accountId);
    }

    public long getAccountId(String domain, String userName, String serverAccount) {
        return policy.getAccountId(domain, userName, serverAccount);
    }

    /**
     * Lets subclasses such as ExtendedEmailAccountManager call policy methods that this class does
     * not wrap.
     */
    protected EmailAccountPolicy getPolicy() {
        return policy;
    }

    /**
     * The constructor is package-private, so builders come from accountBuilder. Every setter names
     * its account id explicitly, so one builder can change several accounts.
     */
    public static class AccountBuilder {

        private final EmailAccountPolicy policy;

        AccountBuilder(EmailAccountPolicy emailAccountPolicy) {
            this.policy = emailAccountPolicy;
        }

        /**
         * Sends the policy's broadcast; callers decide when, since the setters never send it
         * themselves.
         */
        public void notifyAccountsChanged() {
            policy.sendAccountsChangedBroadcast();
        }

        public AccountBuilder setAlwaysVibrateOnNotification(boolean alwaysVibrate, long accountId) {
            policy.setAlwaysVibrateOnEmailNotification(alwaysVibrate, accountId);

            return this;
        }

        public AccountBuilder setIncomingAcceptAllCertificates(boolean acceptAllCertificates, long accountId) {
            policy.setInComingServerAcceptAllCertificates(acceptAllCertificates, accountId);

            return this;
        }

        public AccountBuilder setIncomingPathPrefix(String prefix, long accountId) {
            policy.setInComingServerPathPrefix(prefix, accountId);

            return this;
        }

        public AccountBuilder setIncomingSsl(boolean sslEnabled, long accountId) {
            policy.setInComingServerSSL(sslEnabled, accountId);

            return this;
        }

        public AccountBuilder setOutgoingAcceptAllCertificates(boolean acceptAllCertificates, long accountId) {
            policy.setOutGoingServerAcceptAllCertificates(acceptAllCertificates, accountId);

            return this;
        }

        public AccountBuilder setOutgoingPathPrefix(String prefix, long accountId) {
            policy.setOutGoingServerPathPrefix(prefix, accountId);

            return this;
        }

        public AccountBuilder setOutgoingSsl(boolean sslEnabled, long accountId) {
            policy.setOutGoingServerSSL(sslEnabled, accountId);

            return this;
        }

        public AccountBuilder setSignature(String signature, long accountId) {
            policy.setSignature(signature, accountId);

            return this;
        }

        public AccountBuilder setSilentVibrateOnNotification(boolean silentVibrate, long accountId) {
            policy.setSilentVibrateOnEmailNotification(silentVibrate, accountId);

            return this;
        }

        public AccountBuilder setSyncInterval(int interval, long accountId) {
            policy.setSyncInterval(interval, accountId);

            return this;
        }
    }
}
