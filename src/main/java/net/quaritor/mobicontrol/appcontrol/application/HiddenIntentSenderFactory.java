/*
 * Builds a platform IntentSender around a local IIntentSender stub. When that sender is fired, the
 * stub forwards only the delivered Intent to the supplied callback.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HiddenIntentSenderFactory implements IntentSenderFactory {
    @Override
    public IntentSender createIntentSender(final Function1<? super Intent, Unit> onSend) {
        IIntentSender.Stub localSender = new IIntentSender.Stub() {
            @Override
            public void send(int code, Intent intent, String resolvedType, IBinder whitelistToken, IIntentReceiver finishedReceiver, String requiredPermission, Bundle options) {
                // The code, resolved type, token, finish receiver, permission and options are
                // ignored; only the intent reaches onSend.
                onSend.invoke(intent);
            }
        };
        return new IntentSender((IIntentSender) localSender);
    }
}
