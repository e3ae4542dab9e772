/*
 * Runs as a script command that takes one folder path and checks through the file store that it is
 * readable and a directory. If the check fails, the command logs the error, sends a user-facing
 * WARN message and returns FAILED. For a valid path, it looks up the pending action type for that
 * exact path in the folder permission map. When a type is found, it stores a pending action whose
 * bundle carries the path, unless one of that type is already stored, and then shows the pending
 * action reminder. A valid path returns OK whether or not a type was found.
 */
package commands;

import java.io.File;

import javax.inject.Inject;

import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.storage2.FileStoreApi;
import app.util2.FolderPermissionProvider;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import strings.StringKey;
import strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request user access to shared folders
 */
public final class RequestFolderAccessCommand implements CommandRunner {
    public static final String NAME = "request_folder_access";
    public static final int ARG_COUNT = 1;
    /**
     * Bundle key under which the folder path travels with the pending action.
     */
    private static final String KEY = "key";
    public static final int UNUSED_ZERO = 0;
    private final PendingActionManager pendingActionManager;
    private final StringRetriever stringRetriever;
    private final FolderPermissionProvider sharedFolderMapManager;
    private final FileStoreApi fileSystem;
    private final BusMessageFactory messageMaker;
    private final MessageBus messageBus;


    private static final Logger LOGGER = LoggerFactory.getLogger(RequestFolderAccessCommand.class);

    @Inject
    public RequestFolderAccessCommand(final PendingActionManager pendingActionManager,
                                      final StringRetriever stringRetriever,
                                      final FolderPermissionProvider androidSharedFolderMapManager,
                                      FileStoreApi fileSystem, BusMessageFactory dsMessageMaker,
                                      MessageBus messagebus) {
        this.pendingActionManager = pendingActionManager;
        this.stringRetriever = stringRetriever;
        this.sharedFolderMapManager = androidSharedFolderMapManager;
        this.fileSystem = fileSystem;
        this.messageMaker = dsMessageMaker;
        this.messageBus = messagebus;
    }

    /**
     * The title text is formatted with the folder path, while the description is fixed text. The
     * given bundle is attached unchanged.
     */
    private PendingAction createPendingAction(PendingActionType pendingActionType, String sharedFolderPath, MessageBundle messageBundle) {
        return new PendingAction(pendingActionType, stringRetriever.getString(StringKey.GRANT_FOLDER_ACCESS_PENDING_ACTION_TITLE, sharedFolderPath),
                stringRetriever.getString(StringKey.GRANT_FOLDER_ACCESS_PENDING_ACTION_DESCRIPTION),
                messageBundle);
    }

    /**
     * The log line is fixed English, while the bus message carries the localized text at WARN
     * level.
     */
    private void reportInvalidFolderPath() {
        String message = stringRetriever.getString(StringKey.INVALID_FOLDER_PATH);
        LOGGER.error("Invalid folder path");
        messageBus.send(messageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
    }


    @Override
    public ScriptResult execute(final String[] folderPathArguments) {

        // Exactly one argument is required. Two arguments also fail here, even though the message
        // says there are not enough.
        if (folderPathArguments.length != 1) {
            LOGGER.error("Not enough arguments for {} command", NAME);
            return ScriptResult.FAILED;
        }

        String folderPath = folderPathArguments[0];
        // The path is rejected if it is unreadable or not a directory. The single | means
        // both checks always run.
        if (!fileSystem.canRead(folderPath) | !fileSystem.isDirectory(new File(folderPath))) {
            reportInvalidFolderPath();
            return ScriptResult.FAILED;
        }

        MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString(KEY, folderPath);

        // The lookup uses the raw argument string, so a path written differently from the map key,
        // for example with a trailing slash, finds no type.
        PendingActionType pendingActionType = sharedFolderMapManager.getFolderPermissions().get(folderPath);

        if (pendingActionType != null) {
            PendingAction pendingAction = createPendingAction(pendingActionType, folderPath, messageBundle);
            // A stored action of the same type is kept, and this new one is not added.
            pendingActionManager.storeIfTypeAbsent(pendingAction);

            // The reminder is shown even when the store call added nothing because that type was
            // already present.
            pendingActionManager.showReminder();
        }
        return ScriptResult.OK;
    }

}
