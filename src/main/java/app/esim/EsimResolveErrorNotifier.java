/*
 * Turns a resolvable eSIM activation into a pending action. onActivationResult packs the
 * activation code and the switch flag into a message bundle, under the key strings
 * EsimResolutionFragment reads. It wraps them with a localized title and message as an
 * ESIM_RESOLVE_ERROR action and hands that action to the PendingActionManager.
 */
package app.esim;

import android.content.Context;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.prefs.ResIds;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;

public final class EsimResolveErrorNotifier implements ESimActivationCallback {
    private final Context context;
    private final PendingActionManager pendingActionManager;

    @Inject
    public EsimResolveErrorNotifier(Context context, PendingActionManager pendingActionManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pendingActionManager, "pendingActionManager");
        this.context = context;
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public synchronized void onActivationResult(String activationCode, boolean switchAfterDownload) {
        Intrinsics.checkNotNullParameter(activationCode, "activationCode");
        MessageBundle messageBundle = new MessageBundle();
        messageBundle.put("activation_code_extra", activationCode);
        messageBundle.put("switch_after_download_extra", switchAfterDownload);
        Message2 message = new Message2("net.quaritor.mobicontrol.esim.RESOLVE_ESIM_ERROR_PENDING_ACTION", null, messageBundle);
        PendingAction pendingAction = new PendingAction(PendingActionType.ESIM_RESOLVE_ERROR, this.context.getString(ResIds.esim_resolve_error_title), this.context.getString(ResIds.esim_resolve_error_message), message);
        // The activation code doubles as the action id, which ties this pending action to that
        // code.
        pendingAction.setId(activationCode);
        this.pendingActionManager.addPendingAction(pendingAction);
    }
}
