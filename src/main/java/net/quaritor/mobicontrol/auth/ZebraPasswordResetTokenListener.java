/*
 * Password reset token listener that, when the agent is provisioned, also creates a reset token if
 * none exists yet and the system property persist.sys.zcp.migration is "true". In that case it
 * records the token as generated. It then always defers to the base listener's onAgentProvisioned.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import java.util.Objects;

import app.util2.SystemProperties2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZebraPasswordResetTokenListener extends PasswordResetTokenListener {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraPasswordResetTokenListener.class);
    private final PasswordResetTokenManager tokenManager;

    @Inject
    public ZebraPasswordResetTokenListener(PasswordResetTokenNotificationManager tokenNotificationManager, PasswordResetTokenManager tokenManager) {
        super(tokenNotificationManager, tokenManager);
        this.tokenManager = tokenManager;
    }

    private final boolean getHasMigrationProperty() {
        String migrateProp = SystemProperties2.get("persist.sys.zcp.migration").orNull();
        LOGGER.debug("Migration property persist.sys.zcp.migration = '{}'", migrateProp);
        // Objects.equals makes an absent (null) property read as false, and any value other than
        // exactly "true" also gives false.
        return Objects.equals(migrateProp, "true");
    }

    @Override
    public void onAgentProvisioned() {
        // Checking isResetTokenGenerated first short-circuits, so once a token exists the property
        // is not read and no new token is provisioned.
        if (!this.tokenManager.isResetTokenGenerated() && getHasMigrationProperty()) {
            this.tokenManager.provisionResetToken();
            this.tokenManager.writeResetTokenStatus(true);
        }
        super.onAgentProvisioned();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
