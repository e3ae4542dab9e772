package net.quaritor.ssl;

import android.app.Activity;
import android.app.Dialog;

import com.google.inject.Provider;

import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import app.dialog.IconType;

import androidx.core.content.ContextCompat;

/**
 * <p>
 * Builds a dialog used for notifying the user that the certificate in question needs to be verified with respect to system time.
 * </p>
 */
public class AdjustDateDialogProvider implements Provider<Dialog>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AdjustDateDialogProvider.class);
    private final TrustDialogActionListener action;
    private final X509Certificate dsCert;
    private final Activity activity;
    private final MessageBus messageBus;

    /**
     * Creates a new provider.
     *
     * @param action Must be a concrete implementation of TrustDialogActionListener
     * @param dsCert Cert in question. The first certificate in the chain.
     * @param activity  context of the activity for which the dialog is provided
     * @param messageBus message bus used to report the outcome of the dialog
     */
    public AdjustDateDialogProvider(TrustDialogActionListener action, X509Certificate dsCert, Activity activity,
                                    MessageBus messageBus)
    {
        this.action = action;
        this.dsCert = dsCert;
        this.activity = activity;
        this.messageBus = messageBus;
    }

    /**
     * Reports "failed" under the same message key as the positive button uses for "success", so
     * every close path posts an outcome to the bus.
     */
    @Override
    public Dialog get()
    {
        AlertDialogContentBuilder builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(activity);
        final boolean[] outcomeSent = {false};

        builder.setTitle(activity.getString(R.string.date_and_time))
                .setIcon(IconType.EXCLAMATION)
                .setMessage(activity.getString(R.string.date_adjustment_dialog_message))
                .setPositiveButton(activity.getString(R.string.settings), (dialog, which) -> {
                    LOGGER.debug("clicked yes, storing cert");
                    // The certificate is handed to the supplied listener before "success" goes on
                    // the bus.
                    action.onClickYes(dsCert);
                    messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "success"));
                    outcomeSent[0] = true;
                    dialog.dismiss();
                })
                .setNegativeButton(ContextCompat.getColor(activity, R.color.secondary_grey_text_color), activity.getString(R.string.cancel),
                        (dialog, which) -> {
                            outcomeSent[0] = true;
                            dialog.dismiss();
                            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed"));
                        })
                .setOnDismissListener(dialog -> {
                    dialog.dismiss();
                    if (!outcomeSent[0]) {
                        outcomeSent[0] = true;
                        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed"));
                    }
                })
                .setOnCancelListener(dialog -> {
                    outcomeSent[0] = true;
                    dialog.dismiss();
                    messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed"));
                });
        return builder.create();
    }
}
