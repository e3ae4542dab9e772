/*
 * Turns VPN outcomes into message-bus objects and localised text. It builds an account-created
 * event carrying the profile name, returns the localised set-profile error string, and creates a
 * device-error log message whose text fills a localised template.
 */
package app.vpn;

import com.google.inject.Inject;

import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import strings.StringKey;
import strings.StringRetriever;

/**
 * Builds Vpn event and log messages.
 */
public class VpnEventReporter {
    private final BusMessageFactory eventFactory;
    private final StringRetriever stringResolver;

    @Inject
    public VpnEventReporter(final BusMessageFactory eventFactory, final StringRetriever stringResolver) {
        this.eventFactory = eventFactory;
        this.stringResolver = stringResolver;
    }

    public Message2 buildAccountCreatedEvent(final VpnProfile payload) {
        final MessageBundle bundle = new MessageBundle();
        bundle.putString(VpnEventConstants.ACCOUNT_NAME_KEY, payload.getName());
        // The bundle carries only account_name, set to the payload's profile name.
        return Message2.create(VpnEventConstants.ACCOUNT_CREATED_EVENT, null, bundle);
    }

    public String getSetProfileErrorMessage() {
        return stringResolver.getString(StringKey.ERROR_VPN_SET_PROFILE);
    }

    public Message2 reportError(final String operation, final String errorMessage) {
        String message = formatError(operation, errorMessage);
        // Created with the DEVICE_ERROR event type but at INFO log level.
        return eventFactory.createMessageWithLevel(message, LogEventType.DEVICE_ERROR, LogLevel.INFO);
    }

    private String formatError(final String operation, final String errorMessage) {
        // For operation "Office" and error "timeout" this yields {profile=Office,reason=timeout}.
        // That text fills the ERROR_VPN_CONFIG template together with the fixed word setProfile.
        final String details = "{profile=" + operation + ",reason=" + errorMessage + "}";
        return stringResolver.formatString(StringKey.ERROR_VPN_CONFIG, "setProfile", details);
    }
}
