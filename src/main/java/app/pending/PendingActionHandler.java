/*
 * Abstracts how pending actions are shown or cleared. Guice binds it to PendingActionNotifier by
 * default, and showActions receives a callback it can call for each action.
 */
package app.pending;

import com.google.inject.ImplementedBy;

import java.util.List;

import kotlin.jvm.functions.Function1;

@ImplementedBy(PendingActionNotifier.class)
public interface PendingActionHandler {
    void clearAll();

    void showActions(List<? extends PendingAction> list, Function1<? super PendingAction, Boolean> callback, boolean sendNotification);

    void showReminder();
}
