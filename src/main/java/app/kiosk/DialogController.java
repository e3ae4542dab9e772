/*
 * Declares, in the Java form of a Kotlin suspend function, a call that shows a dialog with three
 * callbacks and resumes the continuation with the AlertDialog.
 */
package app.kiosk;

import android.app.Activity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import androidx.appcompat.app.AlertDialog;

public interface DialogController {
    Object showDialog(Activity activity, Function0<Unit> callback, Function0<Unit> callback2, Function0<Unit> callback3, Continuation<? super AlertDialog> continuation);
}
