/*
 * Abstracts how an IntentSender is made that forwards each sent Intent to a callback.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.Intent;
import android.content.IntentSender;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IntentSenderFactory {
    IntentSender createIntentSender(Function1<? super Intent, Unit> onSend);
}
