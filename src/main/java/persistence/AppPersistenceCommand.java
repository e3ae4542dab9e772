/*
 * Script command that adds, removes or lists packages kept by the persistent app service, chosen
 * by a numeric first argument: 1 add, 2 remove, 3 list. Add and remove take a comma separated
 * package list as the second argument. After each action completes, an INFO custom message naming
 * the packages goes on the message bus. execute validates, maps the id to PersistAction and
 * dispatches, turning service or argument exceptions into FAILED.
 */
package persistence;

import android.content.Context;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import ds.message.LogLevel;

import app.text.Joiner2;

import java.util.Arrays;
import java.util.List;

import app.persistence.PersistentAppException;
import app.persistence.PersistentAppService;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public class AppPersistenceCommand implements CommandRunner {

    public static final String APP_PERSIST_NAME = "app_persist";

    private static final int ADD_PERSIST_ID = 1;
    private static final int REMOVE_PERSIST_ID = 2;

    private static final Logger LOG = LoggerFactory.getLogger(AppPersistenceCommand.class);

    private final Context context;
    private final MessageBus messageSender;
    private final PersistentAppService persistenceStore;

    @Inject
    public AppPersistenceCommand(Context context,
                                 PersistentAppService persistentAppService,
                                 MessageBus messageBus) {
        this.context = context;
        this.persistenceStore = persistentAppService;
        this.messageSender = messageBus;
    }

    private void addPersist(String[] args) throws PersistentAppException {
        List<String> packages = splitArgs(args);
        persistenceStore.addPersistentApps(packages);
        sendMessage(context.getString(R.string.persitence_added, joinNames(packages)));
    }

    /**
     * String.split drops trailing empty strings, so a,b, gives [a, b] while a,,b keeps an empty
     * middle entry. The returned list is fixed size.
     */
    private static List<String> splitArgs(String[] args) {
        return Arrays.asList(args[1].split(","));
    }

    private static String joinNames(List<String> names) {
        return Joiner2.withSeparator(",").join(names);
    }

    /**
     * Reads the stored list and reports it; tokens after the id are not used.
     */
    private void listPersisted() throws PersistentAppException {
        List<String> packages = persistenceStore.getPersistentApps();
        sendMessage(context.getString(R.string.app_persitent, joinNames(packages)));
    }

    /**
     * Accepts one or two tokens with a numeric first token, and ids 1 and 2 need exactly two.
     * Other numbers pass too: {"3", "x"} is valid and x is ignored.
     */
    private static boolean isValidArgs(String[] args) {
        if (args.length < 1 || args.length > 2) {
            return false;
        }

        int id;
        try {
            id = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            return false;
        }

        // adding and removing need the comma separated package list as second argument
        if ((id == PersistAction.getId(PersistAction.ADD_PERSIST) || id == PersistAction.getId(PersistAction.REMOVE_PERSIST)) && args.length != 2) {
            return false;
        }

        return true;
    }

    private void removePersist(String[] args) throws PersistentAppException {
        List<String> packages = splitArgs(args);
        persistenceStore.removePersistentApps(packages);
        sendMessage(context.getString(R.string.persitence_removed, joinNames(packages)));
    }

    private void dispatch(PersistAction persistAction, String[] args) throws PersistentAppException {
        switch (persistAction) {
            case ADD_PERSIST:
                addPersist(args);
                break;
            case REMOVE_PERSIST:
                removePersist(args);
                break;
            case GET_PERSISTED:
                listPersisted();
                break;
            // Reached for numeric ids outside 1 to 3, which isValidArgs lets through; execute
            // still returns OK after this log.
            default:
                LOG.error("Invalid Parameter Passed in the command {}", args[0]);
                break;
        }
    }

    /**
     * Every message goes out as a CUSTOM_MESSAGE event at INFO level.
     */
    private void sendMessage(String message) {
        messageSender.sendMessage(DsMessage.create(message, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        // Any validation failure lands here, including too many arguments or a non-numeric id.
        if (!isValidArgs(args)) {
            LOG.error("Not enough parameters specified");
            return ScriptResult.FAILED;
        }
        try {
            // This parse repeats one that already succeeded in isValidArgs. The catch handles
            // failures raised inside dispatch.
            final PersistAction persist = PersistAction.from(Integer.parseInt(args[0]));
            dispatch(persist, args);

        } catch (PersistentAppException | IllegalArgumentException e) {
            LOG.error("failed app persistence ", e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    private enum PersistAction {
        UNKNOWN(-1),
        ADD_PERSIST(1),
        REMOVE_PERSIST(2),
        GET_PERSISTED(3);

        private final int id;

        PersistAction(int id) {
            this.id = id;
        }

        static int getId(PersistAction action) {
            return action.id;
        }

        /**
         * Linear search over values; an unmatched id maps to UNKNOWN instead of throwing.
         */
        public static PersistAction from(int id) {
            for (PersistAction action : PersistAction.values()) {
                if (action.id == id) {
                    return action;
                }
            }

            return UNKNOWN;
        }
    }
}
