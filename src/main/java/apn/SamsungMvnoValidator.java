/*
 * APN validator that runs the base validation first. If either MVNO field is non-blank, it then
 * sends an info-level custom log message saying MVNO type is unsupported, without rejecting the
 * settings.
 */
package apn;

import com.google.inject.Inject;

import app.feature.FeatureException;
import app.messagebus.MessageBus;
import app.util2.StringUtils;
import comm.messages.LogEventType;
import ds.message.LogLevel;

import net.quaritor.mobicontrol.ds.message.DsMessage;

public class SamsungMvnoValidator extends ApnValidator {
    private static final String MVNO_MESSAGE = "Samsung APIs do not support MVNO Type";

    private final MessageBus messageSender;

    @Inject
    public SamsungMvnoValidator(MessageBus messageSender) {
        this.messageSender = messageSender;
    }

    @Override
    public void validate(ApnSettings apnSettings) throws FeatureException {
        // Base checks run first, so a base failure throws before any message is sent.
        super.validate(apnSettings);
        if (!StringUtils.isBlank(apnSettings.getMvnoType()) || !StringUtils.isBlank(apnSettings.getMvnoValue())) {
            this.messageSender.send(DsMessage.create(MVNO_MESSAGE, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
        }
    }

}
