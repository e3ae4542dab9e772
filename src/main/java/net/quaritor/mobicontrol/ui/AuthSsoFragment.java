/*
 * Opens the stored SSO login address in a browser when the fragment is created, then closes the
 * hosting activity. The address is read again and again, up to a fixed limit, until it is
 * non-empty. If no activity can handle the view intent, the fragment either hands over to the
 * credentials dialog, when LDAP fallback is on, or drops the pending SSO action and publishes a
 * browser-unavailable message. Each path records an auth type in AuthPreferences first.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.inject.Inject;

import app.launcher.ActivityLauncher;

import app.auth.AuthPreferences;

import app.dialog2.ShowableDialogFragment;

import app.messagebus.MessageBus;

import app.pending.PendingActionType;
import app.pending.PendingActionManager;

import net.quaritor.mobicontrol.InjectorAccess;

/**
 * Fragment that opens the SSO login page in a browser.
 */
public class AuthSsoFragment extends ShowableDialogFragment {

    /**
     * Upper bound on reads of the SSO address; it stops the loop from spinning forever while the
     * address stays empty.
     */
    private static final int MAX_ATTEMPTS = 20;

    @Inject
    private ActivityLauncher browserStarter;

    @Inject
    private AuthPreferences dsAuthenticationStorage;

    @Inject
    private MessageBus messageBus;

    @Inject
    private PendingActionManager pendingActionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InjectorAccess.getInjector().injectMembers(this);

        String ssoUrl = "";
        // Stops at the first non-empty read. After 20 empty reads the loop ends and an empty
        // address is parsed anyway.
        for (int i = 0; i < MAX_ATTEMPTS && ssoUrl.length() == 0; i++) {
            ssoUrl = dsAuthenticationStorage.getSsoUrl();
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ssoUrl));
        // Together with FLAG_ACTIVITY_CLEAR_TASK, this starts the browser in a task that is
        // cleared before it launches.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        PackageManager packageManager = activity.getPackageManager();
        // Resolves the intent first to find out whether any default-category activity can show the
        // address, before trying to launch it.
        ResolveInfo info = packageManager.resolveActivity(
                browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            if (dsAuthenticationStorage.isLdapFallbackEnabled()) {
                // no browser available: fall back to the credentials dialog
                dsAuthenticationStorage.setAuthType(0);
                AuthCredentialsFragment dialog = new AuthCredentialsFragment();
                dialog.setPendingActionType(PendingActionType.DS_AUTH_SSO);
                Bundle localArguments = getArguments();
                // Passes on this fragment's own arguments so the credentials dialog gets the same
                // input. The pending type DS_AUTH_SSO makes success clear the SSO pending action.
                dialog.activate(activity.getSupportFragmentManager(), localArguments);
                dismiss();
            } else {
                // With no browser and no fallback, the pending SSO action is dropped so it is not
                // retried, and listeners are told through the message bus.
                pendingActionManager.deletePendingActionsOfType(PendingActionType.DS_AUTH_SSO);
                messageBus.publish("net.quaritor.mobicontrol.SSO_BROWSER_UNAVAILABLE");
                activity.finish();
            }
            return;
        }

        dsAuthenticationStorage.setAuthType(6);
        browserStarter.launch(browserIntent, activity);
        activity.finish();
    }
}
