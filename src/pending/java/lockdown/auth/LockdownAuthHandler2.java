package lockdown.auth;

import android.app.Activity;

import app.lockdown.LockdownUserDetails2;

import hi.l_2;

import qh.e0_2;

/**
 * Login and logout contract with two flags, login active and logout pending, that callers set and
 * read.
 */
public interface LockdownAuthHandler2 {
    void logout();

    boolean isLogoutPending();

    boolean isLoginActive();

    void setLogoutPending(boolean logoutPending);

    void login(Activity activity, String providerName, l_2<? super LockdownUserDetails2, e0_2> callback);

    void setLoginActive(boolean loginActive);
}
