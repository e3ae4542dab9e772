package net.quaritor.mobicontrol.knox.policy;

/**
 * The e-mail policy on Knox 2.0 and later: the Knox SDK's e-mail policy (of the enterprise device
 * manager) takes each setting as it is.
 */
public class Knox20EmailPolicy implements EmailPolicy {

    private final com.samsung.android.knox.accounts.EmailPolicy policy;

    public Knox20EmailPolicy(com.samsung.android.knox.accounts.EmailPolicy policy) {
        this.policy = policy;
    }

    @Override
    public boolean setAllowEmailForwarding(String emailAddress, boolean allow) {
        return policy.setAllowEmailForwarding(emailAddress, allow);
    }

    @Override
    public boolean setAllowHtmlEmail(String emailAddress, boolean allow) {
        return policy.setAllowHtmlEmail(emailAddress, allow);
    }
}
