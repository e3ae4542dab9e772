/*
 * Implements the login contract with login and logout that only write a debug log. The two flags
 * are plain fields that return whatever was last set. login never invokes its callback, so a
 * caller waiting on it receives no user details.
 */
package lockdown.auth;

import android.app.Activity;

import app.lockdown.LockdownUserDetails2;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UnsupportedAzureLockdownAuth implements LockdownAuthHandler2 {

    public static final Companion COMPANION = new Companion();

    /**
     * Both flags start false and change only through their setters; login and logout leave them
     * untouched.
     */
    private boolean loginActive;
    private boolean logoutPending;

    @Override
    public boolean isLogoutPending() {
        return logoutPending;
    }

    @Override
    public boolean isLoginActive() {
        return loginActive;
    }

    @Override
    public void setLogoutPending(boolean logoutPending) {
        this.logoutPending = logoutPending;
    }

    @Override
    public void setLoginActive(boolean loginActive) {
        this.loginActive = loginActive;
    }

    @Override
    public void login(Activity activity, String tenantId, Function1<? super LockdownUserDetails2, Unit> callback) {
        logger.debug("Lockdown Azure login not supported");
    }

    @Override
    public void logout() {
        logger.debug("Lockdown Azure logout not supported");
    }

    private static final Logger logger = LoggerFactory.getLogger(UnsupportedAzureLockdownAuth.class);

    public static final class Companion {
        private Companion() {
        }
    }
}
