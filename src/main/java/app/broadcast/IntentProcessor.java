/*
 * Callback contract for code that handles a received Intent with its Context.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;

public interface IntentProcessor {

    void onProcess(Context context, Intent intent);
}
