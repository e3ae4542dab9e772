package app.sso;

import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

/**
 * {@link NotifyMessage} whose string form shows only the redacted content.
 *
 * Prevents the logging of an authorization token.
 */
public final class SsoStatusMessage extends NotifyMessage {

    final String redactedJson;

    SsoStatusMessage(String content, String redactedJson, String deviceId, NotifyType notifyType) {
        // The full content, tokens included, still goes to the base message; only toString
        // changes.
        super("UserDetails", content, deviceId, notifyType);
        this.redactedJson = redactedJson;
    }

    @Override
    public String toString() {
        // Only the redacted copy ever appears here.
        return "CommNotifyMsg [" + redactedJson + "]";
    }
}
