/*
 * Shows at most one certificate-trust dialog at a time, on the UI thread of whichever activity was
 * last handed to setOwnerActivity. Every change to the dialog and activity fields is posted to a
 * main-looper Handler, so those changes run in posting order on that one thread. displayDialog
 * needs an activity to be set first. Otherwise its request is dropped rather than queued. dispose
 * clears both references.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Android implementation of TrustDialogManager which will ensure that an activity context
 * (and hence a Handler on the UI thread) is present for opening the Dialog.
 * </p>
 *
 */
@Singleton
public class AndroidTrustDialogManager implements TrustDialogManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidTrustDialogManager.class);

    public static final char NEWLINE = '\n';
    /**
     * Two newline characters in a row.
     */
    public static final String TWO_NEWLINE = Character.toString(NEWLINE) + NEWLINE;
    public static final String ORGANIZATIONAL_UNIT = "OU";
    public static final String ORGANIZATION = "O";
    public static final int HEX = 16;
    private final Handler uiHandler;
    private final TrustedDialogProviderFactory trustedDialogProviderFactory;
    private Dialog dialog;
    private Activity activity;

    /**
     * Constructor.
     *
     * @param context client context.
     * @param trustedDialogProviderFactory provider of different types of trust dialogs.
     */
    @Inject
    public AndroidTrustDialogManager(Context context, TrustedDialogProviderFactory trustedDialogProviderFactory)
    {
        LOGGER.debug("created");
        // Built on the main looper, so each posted task runs on the UI thread, where dialogs must
        // be created, shown and dismissed.
        this.uiHandler = new Handler(context.getMainLooper());
        this.trustedDialogProviderFactory = trustedDialogProviderFactory;
    }

    // Hides the dialog and clears the dialog and activity references; runs on the UI thread.
    private void disposeInternally()
    {
        // Only a showing dialog is dismissed, but both references are cleared in every case.
        if (dialog != null && dialog.isShowing())
        {
            LOGGER.debug("Hide dialog [{}] of activity [{}]", dialog, dialog.getOwnerActivity());
            dialog.dismiss();
        }

        dialog = null;
        activity = null;
        LOGGER.debug("Dialog and Activity are both null");
    }

    @Override
    public void displayDialog(final CertVerifier certVerifier, final X509Certificate[] chain, final String host,
                              final TrustDialogActionListener trustDialogActionListener)
    {
        LOGGER.debug("Displaying Dialog");

        // Resolved on the calling thread before posting, so the posted task only needs the error
        // type it captured.
        Optional<CertificateValidationErrorType> certificateValidationErrorType = certVerifier.getCertificateValidationErrorType(chain);
        if (!certificateValidationErrorType.isPresent())
        {
            return;
        }

        uiHandler.post(() -> {
            LOGGER.debug("Activity [{}]", activity);
            // A request made before any activity is set is logged and lost; a later
            // setOwnerActivity does not replay it.
            if (activity == null)
            {
                LOGGER.debug("AndroidTrustDialogManager error, activity is null. Wait.");
                return;
            }

            // Keeps a single dialog: a second request while one is showing is dropped, as is any
            // request while the activity is finishing.
            if ((dialog != null && dialog.isShowing()) || activity.isFinishing())
            {
                LOGGER.debug("We can not show a new dialog. The dialog is showing = {}. The activity is finishing = {}",
                        dialog != null && dialog.isShowing(),
                        activity.isFinishing());
                return;
            }

            // The factory reads chain[0], so the chain must hold at least one certificate.
            dialog = trustedDialogProviderFactory.createProvider(chain, host, trustDialogActionListener, certificateValidationErrorType.get(), activity).get();
            // Recording the owner lets setOwnerActivity later tell whether a new activity differs
            // from the one the dialog belongs to.
            dialog.setOwnerActivity(activity);
            dialog.show();
            LOGGER.debug("Dialog [{}] is showing", dialog);
        });
    }

    public void dispose()
    {
        // Posted behind any pending display task, so a dialog queued just before dispose is shown
        // and then dismissed.
        uiHandler.post(this::disposeInternally);
    }

    /**
     * Reads the field directly without posting, so it is only consistent when called on the UI
     * thread.
     */
    Activity getActivity()
    {
        LOGGER.debug("Activity: [{}]", activity);
        return activity;
    }

    Dialog getDialog()
    {
        LOGGER.debug("Dialog: [{}]", dialog);
        return dialog;
    }

    public void setOwnerActivity(final Activity newActivity)
    {
        uiHandler.post(() -> {
            if (dialog == null)
            {
                LOGGER.debug("Dialog is null, not need to restore it.");
            }
            else
            {
                final Activity oldActivity = dialog.getOwnerActivity();
                if (oldActivity != newActivity)
                {
                    // The exception is thrown inside the posted task on the UI thread, so the
                    // caller of setOwnerActivity never receives it.
                    if (oldActivity != null && oldActivity.isDestroyed())
                    {
                        throw new IllegalStateException("Wrong state. Make sure that dispose the dialog from the " + "activity on exit to keep lifecycle balanced");
                    }
                    // The dialog is dismissed rather than moved, and the next line then attaches
                    // the new activity.
                    disposeInternally();
                }
            }
            activity = newActivity;
            LOGGER.debug("Set this.activity as [{}]", newActivity);
        });
    }
}
