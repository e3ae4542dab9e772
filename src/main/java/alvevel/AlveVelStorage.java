package alvevel;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.storage2.PathProvider;
import app.util2.FileUtils2;
import app.util2.ParseUtils;
import app.util2.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class, which stores the policy, received for the "out of contact"
 * profile feature and having it persisted in Data Store.
 */
public class AlveVelStorage extends SectionPayload {
    //
    // the names of groups and keys in the DS, to be used for the accessing to the data
    //
    public static final String ADV_SEC_GROUP = "AdvSec";

    public static final String ADV_ACTION_COUNT_KEY = "AdvActionCount";

    public static final String ADV_ACTION_KEY = "AdvAction";

    public static final String RESUME_OOC_TIMER_KEY = "ResumeOocTimerOnReboot";

    public static final String LAST_CONNECTED_TIME_KEY = "LastConnectedTime";

    public static final long NO_CONNECTED_TIME = -1;

    private static final Logger LOG = LoggerFactory.getLogger(AlveVelStorage.class);

    static final SettingsKey actionCountKey =
            SettingsKey.of(ADV_SEC_GROUP, ADV_ACTION_COUNT_KEY);

    /**
     * The resume and last-connected keys sit in the "Info" group, outside the AdvSec section that
     * clearAdvancedSecurity deletes.
     */
    static final SettingsKey resumeTimerKey =
            SettingsKey.of("Info", RESUME_OOC_TIMER_KEY);

    static final SettingsKey lastConnectedKey =
            SettingsKey.of("Info", LAST_CONNECTED_TIME_KEY);

    //
    // the helper object, providing the access to the path of agent data
    //
    private final PathProvider fileManager;

    /**
     * Stores the specified dependencies to be used in the class functionality
     *
     * @param storage     the settings storage, to save the policy to
     * @param fileManager the helper, allowing to resolve path tokens to real path of file
     */
    @Inject
    public AlveVelStorage(SettingsStorage storage, PathProvider fileManager) {
        super(ADV_SEC_GROUP, storage);
        this.fileManager = fileManager;
    }

    /**
     * A utility method, which wipes the specified file.
     *
     * @param fileName the name of the file
     * @return true if the method successfully deleted the file
     */
    private static boolean deleteFile(String fileName) {
        boolean deleted = false;
        File file = new File(fileName);
        // A missing file counts as deleted, so the caller treats it as success.
        if (file.exists()) {
            deleted = file.delete();
        } else {
            deleted = true; // there is nothing to delete, return true
        }
        return deleted;
    }

    /**
     * Deletes the policy script files, if any, from their location,
     * specified in the policy.
     */
    private void deleteStoredScripts() {
        AlveVelPolicy policy = getPolicy();
        // Script names are read from the stored section, so this must run before that section is
        // deleted.
        int actionCount = policy.getActions().size();

        for (int i = 0; i < actionCount; i++) {
            String tokenizedPath = policy.getScriptFileName(i);
            if (!StringUtils.isEmpty(tokenizedPath)) {
                // The scripts directory is prefixed to the forward-slash form of the stored path.
                String pathToScript = fileManager.getScriptsDirectory() + FileUtils2.toForwardSlashes(tokenizedPath);
                if (deleteFile(pathToScript)) {
                    LOG.debug("AlveVel: Deleted policy script {}", pathToScript);
                }
            }
        }
    }

    /**
     * Parses the specified action (how it's obtained from the DS), and converts it
     * to the instance of the action.
     *
     * @param actionText the line, containing the description of the action, how it comes from the server
     * @return the instance, which represents the parsed action's contents, or null if it can't be parsed
     */
    private static AlveVelAction parseAction(String actionText) {
        // the fields of the action are separated by the '|' character; the second field holds
        // the max disconnect time and the repeat period separated by ',', the last one the script
        long maxDisconnectTime;
        long repeatPeriod;
        String script;

        try {
            // For example, "x|30,5|run.txt" gives a max disconnect time of 30, a repeat period of
            // 5 and the script "run.txt". A missing field, a non-numeric number or null text
            // returns null.
            String[] splitLine = actionText.split("\\|");
            String[] alarmConfig = splitLine[1].split(",");

            final Optional<Long> disconnectTime = ParseUtils.parseLong(alarmConfig[0]);
            if (disconnectTime.isPresent()) {
                maxDisconnectTime = disconnectTime.get();
            } else {
                LOG.warn("Could not parse max disconnect time: {}", alarmConfig[0]);
                return null;
            }

            final Optional<Long> repeatTime = ParseUtils.parseLong(alarmConfig[1]);
            if (repeatTime.isPresent()) {
                repeatPeriod = repeatTime.get();
            } else {
                LOG.warn("Could not parse repeat period: {}", alarmConfig[1]);
                return null;
            }

            script = splitLine[splitLine.length - 1];
        } catch (Exception e) {
            LOG.warn("", e);
            return null;
        }
        return new AlveVelAction(maxDisconnectTime, repeatPeriod, script);
    }

    /**
     * Loads the out of contact actions from the data store
     *
     * @return the list of the parsed actions
     */
    private List<AlveVelAction> loadActions() {
        List<AlveVelAction> result = new ArrayList<>();
        // A missing count reads as 0, which gives an empty list.
        Integer actionCount = storage.getValue(actionCountKey).getInteger().or(0);

        LOG.debug("AlveVel: received {} 'advanced actions' from DS, parsing..", actionCount);

        // iterate through the keys of the different actions and adding them to the list of actions, as they are loaded
        for (int i = 1; i <= actionCount; i++) {
            // create the key, to be used for loading the information from the storage
            SettingsKey actionKey = SettingsKey.of(ADV_SEC_GROUP, ADV_ACTION_KEY + i);

            // load the information
            String currentAction = storage.getValue(actionKey).getString().or("");
            LOG.debug("AlveVel: processing the 'advanced action {}': {}", i, currentAction);

            // Unparsable entries are dropped, so list positions shift and may no longer match the
            // stored AdvAction numbers, which start at 1.
            AlveVelAction action = parseAction(currentAction);
            LOG.debug("AlveVel: parsed the event configuration");
            if (action != null) {
                result.add(action);
            }
        }
        return result;
    }

    /**
     * Determines whether we should resume the OOC timer after reboot. If the setting is missing from the store, default to true.
     *
     * @return true if we need to resume the OOC timer.
     */
    public boolean isResumeOnRebootEnabled() {
        Optional<Boolean> resumeAfterReboot = storage.getValue(resumeTimerKey).getBoolean();
        // Only a stored value of false disables resuming.
        return !resumeAfterReboot.isPresent() || resumeAfterReboot.get();
    }

    /**
     * Stores the timestamp of last connect to the disk
     *
     * @param timeStamp to be stored
     * @return true if the operation was successful
     */
    public boolean saveLastConnectedTime(long timeStamp) {
        return storage.setValue(lastConnectedKey, StorageValue.of(timeStamp));
    }

    /**
     * Deletes the scripts of the stored actions and the stored section.
     */
    public void clearAdvancedSecurity() {
        // first, try deleting possible scripts from the actions, for which
        // the scripts were saved
        deleteStoredScripts();
        // then delete the storage
        storage.deleteSection(ADV_SEC_GROUP);
    }
    /**
     * Fetches the stored timestamp of connected time.
     */
    public long getLastConnectedTime(){
        // A missing value yields NO_CONNECTED_TIME.
        return storage.getValue(lastConnectedKey).getLong().or(NO_CONNECTED_TIME);
    }

    /**
     * Fetches a collection of 'advanced actions'
     *
     */
    public AlveVelPolicy getPolicy() {
        // The policy is rebuilt from the store on every call, so its action list is never null and
        // changes show up at once.
        AlveVelPolicy policy = new AlveVelPolicy();
        policy.setActions(loadActions());
        return policy;
    }

    public boolean hasStoredPolicy() {
        // True only when the AdvSec section holds exactly one entry and a payload type id is set.
        boolean typeExists = getPayloadTypeId() != -1;
        return storage.getSection(ADV_SEC_GROUP).size() == 1 && typeExists;
    }

}
