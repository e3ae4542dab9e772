/*
 * Extends the account contract with the identity view and the Exchange-only settings that
 * ExchangeAccountStore fills after the base load. GmailAccountStore uses only the certificate, SSL
 * and signature setters. Both stores cast the factory result to this type.
 */
package email.exchange;

public interface FullExchangeAccount extends ExchangeAccount2, AccountIdentity {
    int getAccountSyncDays();

    boolean isDefaultAccount();

    void setSignature(String signature);

    void setProtocolVersion(String protocolVersion);

    boolean isUseTls();

    boolean isAllowForwarding();

    void setAllowForwarding(boolean isAllowForwarding);

    String getSenderName();

    void setDefaultAccount(boolean isDefaultAccount);

    String getServerPathPrefix();

    void setUseSsl(boolean isUsingSsl);

    void setSyncInterval(int syncInterval);

    String getSignatureText();

    void setUseTls(boolean isUsingTls);

    String getProtocolVersion();

    boolean isVibrateWhenSilent();

    void setVibrateWhenSilent(boolean vibrateWhenSilent);

    void setServerPathPrefix(String serverPathPrefix);

    boolean isAcceptAll();

    void setAcceptAllCertificates(boolean acceptAllCertificates);

    void setVibrateAlways(boolean vibrateAlways);

    boolean isSignatureEnabled();

    boolean isVibrateEnabled();

    void setSenderName(String senderName);
}
