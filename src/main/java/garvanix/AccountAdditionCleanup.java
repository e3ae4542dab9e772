/*
 * Upgrade listener that, after an agent upgrade, re-allows account addition through the Knox
 * EmailPolicy when it is currently disallowed.
 */
package garvanix;

import com.samsung.android.knox.accounts.EmailPolicy;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountAdditionCleanup extends UpgradeEventListener {
    private static final Logger LOG = LoggerFactory.getLogger(AccountAdditionCleanup.class);
    private final EmailPolicy emailPolicy;

    @Inject
    public AccountAdditionCleanup(EmailPolicy emailPolicy) {
        this.emailPolicy = emailPolicy;
    }

    @Override
    protected void onAgentUpgraded() {
        // If addition is already allowed, nothing is called, so running this again has no further
        // effect.
        if (!emailPolicy.isAccountAdditionAllowed()) {
            LOG.debug("Cleaning up DisableAccountAddition Deprecated Api");
            emailPolicy.allowAccountAddition(true);
        }
    }
}
