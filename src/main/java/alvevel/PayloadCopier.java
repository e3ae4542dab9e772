/*
 * Pushes the out-of-contact policy to the outside agent through CopeAgent: copyScript streams one
 * script, copyPayload checks the stored settings values with validateSignature, and the request
 * methods pass fixed string arrays to uninstallApps. AlveVelPolicyProcessor calls them in that
 * order, scripts then payload then apply request. A failed copy or check surfaces as
 * MobiControlException.
 */
package alvevel;

import com.google.inject.Inject;

import afw.cope.CopeAgent;
import agent.messaging.FileStreamCopier;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;

import java.io.IOException;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PayloadCopier {

    private static final Logger LOG = LoggerFactory.getLogger(PayloadCopier.class);

    private static final String COPY_FAILED_MESSAGE = "Failed to copy payload to outside agent";

    /**
     * Token prefix for script paths: expanded locally for the source, passed unexpanded as the
     * destination. Example: "a.js" is read from expandPathTokens("%scripts%\a.js") and written to
     * "%scripts%\a.js".
     */
    private static final String SCRIPT_PATH_PATTERN = "%scripts%\\";

    private static final String[] APPLY_ACTIONS = {"apply", StartConnectionDetectCommand.COMMAND_NAME};

    private static final String[] WIPE_ACTIONS = {"apply", StartConnectionDetectCommand.COMMAND_NAME, "wipe"};

    private static final String[] CLEANUP_ACTIONS = {"writeprivateprofstring", "AdvSec"};

    private final PathProvider pathResolver;

    private final CopeAgent fileCopier;

    private final SettingsStorage storage;

    @Inject
    PayloadCopier(PathProvider pathResolver,
                  CopeAgent fileCopier,
                  SettingsStorage storage) {
        this.pathResolver = pathResolver;
        this.fileCopier = fileCopier;
        this.storage = storage;
    }

    /**
     * Wraps an IOException from the stream copy in MobiControlException so callers handle a single
     * exception type.
     */
    void copyScript(String fileName) throws MobiControlException {
        LOG.debug("Coping {} script file to outside agent", fileName);
        try {
            FileStreamCopier.copyFileToPipe(fileCopier, pathResolver.expandPathTokens(SCRIPT_PATH_PATTERN + fileName), SCRIPT_PATH_PATTERN + fileName);
        } catch (IOException e) {
            throw new MobiControlException(e);
        }
        LOG.debug("Finished coping {} script file to outside agent", fileName);
    }

    /**
     * Uses the same keys as AlveVelStorage: the count first, then AdvAction1 through AdvActionN,
     * then the resume-timer value, each checked under the AdvSec group; the first false result
     * throws. Example: a count of 2 checks "2", AdvAction1, AdvAction2 and ResumeOocTimerOnReboot.
     * A missing count checks "0" and no actions, and missing values are checked as empty strings.
     */
    void copyPayload() throws MobiControlException {
        Integer actionCount = storage.getValue(AlveVelStorage.actionCountKey).getInteger().or(0);

        LOG.debug("received {} 'advanced actions' from DS, coping to External Agent", actionCount);

        if (!fileCopier.validateSignature(AlveVelStorage.ADV_SEC_GROUP, AlveVelStorage.ADV_ACTION_COUNT_KEY, String.valueOf(actionCount))) {
            throw new MobiControlException(COPY_FAILED_MESSAGE);
        }

        for (int i = 1; i <= actionCount; i++) {
            // create the key, to be used for loading the information from the storage
            SettingsKey actionKey = SettingsKey.of(AlveVelStorage.ADV_SEC_GROUP, AlveVelStorage.ADV_ACTION_KEY + i);

            // load the information
            String currentAction = storage.getValue(actionKey).getString().or("");
            LOG.debug("processing the 'advanced action {}': {}", i, currentAction);
            if (!fileCopier.validateSignature(AlveVelStorage.ADV_SEC_GROUP, AlveVelStorage.ADV_ACTION_KEY + i, currentAction)) {
                throw new MobiControlException(COPY_FAILED_MESSAGE);
            }
        }

        String resumeTimer = storage.getValue(AlveVelStorage.resumeTimerKey).getString().or("");
        if (!fileCopier.validateSignature(AlveVelStorage.ADV_SEC_GROUP, AlveVelStorage.RESUME_OOC_TIMER_KEY, resumeTimer)) {
            throw new MobiControlException(COPY_FAILED_MESSAGE);
        }
    }

    void requestApplyActions() {
        fileCopier.uninstallApps(APPLY_ACTIONS);
    }

    /**
     * Passes the cleanup array before the wipe array.
     */
    void requestWipeActions() {
        fileCopier.uninstallApps(CLEANUP_ACTIONS);
        fileCopier.uninstallApps(WIPE_ACTIONS);
    }
}
