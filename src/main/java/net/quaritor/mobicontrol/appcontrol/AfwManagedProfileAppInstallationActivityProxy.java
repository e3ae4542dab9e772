package net.quaritor.mobicontrol.appcontrol;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

/**
 * User invisible activity which launches the installer intent, waits for it to terminate and then
 * stops the installation check.
 */
public class AfwManagedProfileAppInstallationActivityProxy extends BaseFragmentActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwManagedProfileAppInstallationActivityProxy.class);
    /**
     * Lets onActivityResult tell the installer's result apart from any other result this activity
     * receives.
     */
    private static final int REQUEST_CODE = 100;

    //Identifies the installation session, used in case the installer dismisses on its own without sending a result
    static final String SESSION_ID = "SESSION_ID";

    @Inject
    private MessageBus messageBus;
    @Inject
    private AppInstallationCheckManager checker;

    /**
     * Called from the checker callback when the installer goes away without a result. Finishes
     * first, then reports the session id so listeners know which installation's UI closed.
     */
    private void onInstallerDismissedWhileWaitingForUser(int id) {
        finish();
        MessageBundle bundle = new MessageBundle();
        bundle.putInt(SESSION_ID, id);
        messageBus.sendMessage(Message2.createWithExtras("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED", null, bundle));
    }

    /**
     * Shared by the result and destroy paths. After a result, onDestroy follows, so checker.stop
     * can run more than once.
     */
    private void stopInternal() {
        checker.stop();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            // We have returned from the package installer activity.
            stopInternal();
        }
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        Intent intent = getIntent();
        Intent installIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Without the extra intent, the activity finishes and the checker is never started.
        if (installIntent == null) {
            LOGGER.error("Pending action intent received without extra intent, aborting");
            finish();
            return;
        }
        startActivityForResult(installIntent, REQUEST_CODE);

        // Defaults to 0 when the extra is absent, and the checker is still started with that id.
        final int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, 0);
        checker.start(sessionId, () -> {
            onInstallerDismissedWhileWaitingForUser(sessionId);
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopInternal();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A second intent is only logged. The running installer and its session check are left
        // untouched.
        LOGGER.error("Cannot install two packages at the same time, aborting");
    }
}
