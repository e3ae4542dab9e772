/*
 * Contract for broker handling: first validate a request string, which may throw WrappedException,
 * then handle a result within an activity.
 */
package app.sso;

import android.app.Activity;

import exceptions.WrappedException;

public interface BrokerCallback {

    boolean isValidRequest(String request) throws WrappedException;

    void handleResult(Activity activity, String result);
}
