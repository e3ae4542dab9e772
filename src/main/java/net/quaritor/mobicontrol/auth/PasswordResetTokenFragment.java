/*
 * Headless fragment that asks the user to confirm the device credential and posts the token
 * activated message. activate removes any earlier instance, found by the class name tag, and adds
 * this one. Attaching injects members and launches the confirmation screen at once. The result
 * callback removes the fragment and posts the message only for this request code with RESULT_OK.
 * When the keyguard offers no confirmation intent, the fragment removes itself and posts the
 * message immediately.
 */
package net.quaritor.mobicontrol.auth;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.FragmentLauncher;

import app.messagebus.MessageBus;

/**
 * Handles password reset token confirmation.
 */
public class PasswordResetTokenFragment extends Fragment implements FragmentLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordResetTokenFragment.class);

    /**
     * Matched in onActivityResult so that only the credential confirmation result triggers the
     * message.
     */
    private static final int REQUEST_CODE = 1;
    @Inject
    KeyguardManager keyguardManager;

    @Inject
    MessageBus messageBus;

    @Inject
    Context context;

    private FragmentManager fragmentManager;

    private void executePendingAction()
    {
        String title = context.getString(R.string.pending_password_reset_token_title);
        String description = context.getString(R.string.pending_password_reset_token_description);
        // On Android this returns null when no secure lock screen is set, which is handled below.
        Intent confirmDeviceCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
        if(confirmDeviceCredentialIntent ==null)
        {
            LOGGER.error("confirmDeviceCredentialIntent is NULL. There is no screen lock password!");
            //assume the token was reset
            removeFragment();
            sendTokenActivatedMessage();
            return;
        }
         startActivityForResult(confirmDeviceCredentialIntent,REQUEST_CODE);
    }

    private void removeFragment()
    {
        // Uses the manager stored by activate and the same canonical class name tag that activate
        // adds under.
        Fragment resetTokenFragment = fragmentManager.findFragmentByTag(this.getClass().getCanonicalName());
        if(resetTokenFragment!=null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(resetTokenFragment);
            fragmentTransaction.commit();
        }
    }

    private void sendTokenActivatedMessage()
    {
        messageBus.send("net.quaritor.mobicontrol.auth.PENDING_ACTION_PASSWORD_RESET_TOKEN_ACTIVATED");
    }

    @Override
    public void activate(FragmentManager fm, Bundle arguments) {
        this.fragmentManager = fm;
        removeFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Bundle armgs = getArguments();
        if (armgs == null) {
            setArguments(arguments);
        } else {
            armgs.clear();
            armgs.putAll(arguments);
        }
        fragmentTransaction.add(this, this.getClass().getCanonicalName());
        fragmentTransaction.commit();
    }


    @Override
    public Fragment getFragment(Bundle arguments) {
        setArguments(arguments);
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        removeFragment();
        if (requestCode == REQUEST_CODE && resultCode==Activity.RESULT_OK)
        {
            sendTokenActivatedMessage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, and executePendingAction needs the injected keyguard
        // manager and context, so members are injected here before launching.
        InjectorAccess.getInjector().injectMembers(this);
        executePendingAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorAccess.getInjector().injectMembers(this);
    }
}
