/*
 * A ShutdownActionHandler configured with the platform's internal REQUEST_SHUTDOWN intent action.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;

public class RequestShutdownReceiver extends ShutdownActionHandler {

    private static final String SHUTDOWN_ACTION = "com.android.internal.intent.action.REQUEST_SHUTDOWN";

    @Inject
    public RequestShutdownReceiver(Context context) {
        super(SHUTDOWN_ACTION, context);
    }
}
