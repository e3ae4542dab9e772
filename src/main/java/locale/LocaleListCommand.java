/*
 * Script command that collects every locale the runtime reports, logs the list and sends it over
 * the message bus as a custom message. It ignores its arguments and always returns OK.
 */
package locale;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import java.util.Locale;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import comm.messages.LogEventType;
import app.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleListCommand implements CommandRunner {

    public static final String COMMAND_NAME = "__locales";

    private static final Logger LOG = LoggerFactory.getLogger(LocaleListCommand.class);

    private final MessageBus messenger;

    @Inject
    public LocaleListCommand(MessageBus messenger) {
        this.messenger = messenger;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        // Entries use Locale.toString and each one is followed by a comma, for example "Locales:
        // en,en_US,", so the text ends with a comma.
        StringBuilder sb = new StringBuilder();
        Locale[] locales = Locale.getAvailableLocales();

        sb.append("Locales: ");
        for (Locale locale : locales) {
            sb.append(locale);
            sb.append(',');
        }

        LOG.info("{}", sb.toString());
        messenger.sendMessage(DsMessage.create(sb.toString(), LogEventType.CUSTOM_MESSAGE));
        return ScriptResult.OK;
    }
}
