/*
 * Contract for a lockdown login provider. login takes an activity, a provider name and a callback
 * that receives user details, and the provider also exposes settable login-active and
 * logout-pending flags.
 */
package lockdown.auth;

import android.app.Activity;

import app.lockdown.LockdownUserDetails2;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public interface LockdownAuthHandler2 {
    void logout();

    boolean isLogoutPending();

    boolean isLoginActive();

    void setLogoutPending(boolean logoutPending);

    void login(Activity activity, String providerName, Function1<? super LockdownUserDetails2, Unit> callback);

    void setLoginActive(boolean loginActive);
}
