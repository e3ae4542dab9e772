/*
 * ShutdownActionHandler set up with the request-shutdown intent action; the superclass receives
 * the action string and the context.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;

public class ShutdownRequestReceiver extends ShutdownActionHandler {
    private static final String SHUTDOWN_ACTION = "android.intent.action.ACTION_REQUEST_SHUTDOWN";

    @Inject
    public ShutdownRequestReceiver(Context context){
        super(SHUTDOWN_ACTION, context);
    }
}
