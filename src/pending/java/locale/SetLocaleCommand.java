/*
 * The setlocale script command parses the first argument leniently and hands the Locale to the
 * injected LocaleManager. On success it returns OK. On failure it sends an error-level custom
 * message built from a resource string and returns FAILED. Which backend does the work depends on
 * the module that bound LocaleManager.
 */
package locale;

import android.content.Context;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import java.util.Locale;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import app.resources5.ResourceIds;

public class SetLocaleCommand implements CommandRunner {

    public static final String COMMAND_NAME = "setlocale";

    private static final Logger LOG = LoggerFactory.getLogger(SetLocaleCommand.class);

    private final LocaleManager localeManager;
    private final Context context;
    private final MessageBus messenger;

    @Inject
    public SetLocaleCommand(LocaleManager localeManager, Context context, MessageBus messenger) {
        this.localeManager = localeManager;
        this.context = context;
        this.messenger = messenger;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args == null || args.length == 0) {
            // A missing argument is only logged at debug level; no message is sent over the bus.
            LOG.debug("locale not provided as parameter. please provide locale code (ie 'en' for english");
            return ScriptResult.FAILED;
        } else {
            String localeCode = args[0];
            // The lenient parse accepts "pt-BR" or "pt_BR" and gives pt_BR, and any variant part
            // is dropped.
            Locale desiredLocale = LocaleParser.parseLocaleLenient(localeCode);

            // The call runs on the caller's thread and may block, because LocaleManager marks
            // setLocale as worker-thread work. Unchecked exceptions from a backend, such as the
            // one ContextLocaleManager rethrows, leave execute.
            if (localeManager.setLocale(desiredLocale)) {
                return ScriptResult.OK;
            } else {
                // The message embeds the raw argument as typed, not the parsed locale.
                Message2 message = DsMessage.createMessageWithLevel(
                    context.getString(
                        ResourceIds.setLocaleFailedMessage, localeCode
                    ), LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR
                );
                messenger.sendMessage(message);
                return ScriptResult.FAILED;
            }
        }
    }
}
