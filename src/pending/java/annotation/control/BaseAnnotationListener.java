/*
 * Implements DrawCallback by turning drawing outcomes into status replies sent through PocketComm
 * on one shared message object. onClear replies 0, then launches the main activity and posts a
 * toast. onSave and onError reply with other codes. Subclasses can override launchMainActivity and
 * reach the context and sender through the getters.
 */
package annotation.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import comm.ByteArrayUtils;
import comm.PocketComm;

import java.io.IOException;

import net.quaritor.mobicontrol.ui.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.StringIds;

import drawing.DrawCallback;

/**
 * Base listener for state changes to send status to admin
 */
abstract class BaseAnnotationListener implements DrawCallback {
    private static final Logger LOG = LoggerFactory.getLogger(BaseAnnotationListener.class);

    private final Context context;
    /**
     * The same message object is reused for every reply; only its result code changes.
     */
    private final ByteArrayUtils message;
    private final PocketComm sender;

    BaseAnnotationListener(final Context context, final ByteArrayUtils message, final PocketComm sender) {
        this.context = context;
        this.message = message;
        this.sender = sender;
    }

    /**
     * Show the annotations toast.
     */
    private void showErrorToast() {
        Toast.makeText(context, StringIds.annotationsToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Use common message object to send status values back.
     * @param resultCode result code for the last action
     */
    private void sendStatus(final int resultCode) {
        // The result code must be overwritten before each send because the message object is
        // shared.
        message.setResultCode(resultCode);

        try {
            sender.send(message);
        } catch (IOException e) {
            LOG.warn("Error sending comm message", e);
        }
    }

    @Override
    public void onClear() {
        sendStatus(0);

        launchMainActivity();
        showToastOnMainThread();
    }

    @Override
    public void onSave() {
        sendStatus(1223);
    }

    @Override
    public void onError(final String message) {
        LOG.error("Annotations start error - {}", message);
        // The hex literal is above Integer.MAX_VALUE, so as an int it is negative, -2147467259.
        sendStatus(0x80004005);
    }

    Context getContext() {
        return context;
    }

    PocketComm getSender() {
        return sender;
    }

    /**
     * Show the toast from the UI thread.
     */
    void showToastOnMainThread() {
        // Posting to a Handler on the main looper shows the toast on the UI thread, whatever
        // thread invokes the callback.
        new Handler(context.getMainLooper()).post(this::showErrorToast);
    }

    /**
     * Launch the explicit main activity class.
     */
    void launchMainActivity() {
        Intent serialMainIntent = new Intent(getContext().getApplicationContext(), MainActivity.class);
        serialMainIntent.addFlags(272629760);
        // Limits intent resolution to this app's own package.
        serialMainIntent.setPackage(context.getPackageName());
        context.startActivity(serialMainIntent);
    }
}
