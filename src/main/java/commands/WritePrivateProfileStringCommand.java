/*
 * Script command that edits the settings storage in one of three ways, chosen by how many
 * arguments are given. Section, key and value set a value; section and key delete that key; a
 * section alone deletes the whole section. After any successful change it publishes a write event
 * on the message bus and broadcasts further events for certain sections. When its arguments are
 * joined into one string, a Wifi password whose key starts with PW is masked.
 */
package commands;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import policy.feature.PayloadDispatcher;
import app.util2.StringUtils;

import java.util.Arrays;
import java.util.EnumMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WritePrivateProfileStringCommand implements CommandRunner{
    public static final String COMMAND_NAME = "writeprivateprofstring";

    private static final int SECTION_INDEX = 0;
    private static final int KEY_INDEX = 1;
    private static final int VALUE_INDEX = 2;

    private static final String PASSWORD_PREFIX = "PW";

    private static final Logger LOG = LoggerFactory.getLogger(WritePrivateProfileStringCommand.class);

    private final SettingsStorage storage;
    private final PayloadDispatcher deleteSectionCleaner;
    private final MessageBus messageBus;

    /**
     * Maps each field to its argument position for hasArgument and getIndex; every field needs an
     * entry, or getIndex unboxes null.
     */
    private static final EnumMap<ProfileField, Integer> fieldIndexes = new EnumMap<>(ProfileField.class);

    static {
        fieldIndexes.put(ProfileField.SECTION_NAME, SECTION_INDEX);
        fieldIndexes.put(ProfileField.KEY_NAME, KEY_INDEX);
        fieldIndexes.put(ProfileField.VALUE, VALUE_INDEX);
    }

    @Inject
    WritePrivateProfileStringCommand(SettingsStorage storage, PayloadDispatcher deleteSectionCleaner, MessageBus messageBus){
        this.storage = storage;
        this.deleteSectionCleaner = deleteSectionCleaner;
        this.messageBus = messageBus;
    }

    /**
     * A field past the end of args, or a null args, reads as "" rather than being indexed.
     */
    static String getArgumentValue(final String[] args, final ProfileField field){
        if (!hasArgument(args, field)) {
            return "";
        }
        return StringUtils.stripQuotes(args[getIndex(field)]);
    }

     /**
      * Only the argument count decides the action, checked from the highest index down. Three or
      * more arguments set a value, two delete the key, one deletes the section, and zero or null
      * is INVALID. Values are not inspected, so an empty third argument still sets a value.
      */
     static ProfileAction getAction(final String[] args) {
        ProfileAction action = ProfileAction.INVALID;
        if(hasArgument(args, ProfileField.VALUE)){
            action = ProfileAction.SET_VALUE;
        } else if(hasArgument(args, ProfileField.KEY_NAME)){
            action = ProfileAction.DELETE_KEY;
        } else if(hasArgument(args, ProfileField.SECTION_NAME)){
            action = ProfileAction.DELETE_SECTION;
        }

        return action;
    }

    static int getIndex(final ProfileField field) {
        return fieldIndexes.get(field);
    }

    private static boolean hasArgument(final String[] args, final ProfileField field) {
        // True when args reaches the field's position; for example, KEY_NAME at index 1 needs at
        // least two entries.
        return args != null && args.length > fieldIndexes.get(field);
    }

    /**
     * The section match ignores case, but the PW prefix on the key is case-sensitive.
     */
    private boolean isWifiPassword(final String section, final String key) {
        return "Wifi".equalsIgnoreCase(section) &&
                key != null && key.startsWith(PASSWORD_PREFIX);
    }

    @Override
    public String joinArguments(final String[] args) {
        // Null args join to an empty string.
        String result = "";
        if (args != null) {
            final String section = getArgumentValue(args, ProfileField.SECTION_NAME);
            final String key = getArgumentValue(args, ProfileField.KEY_NAME);

            // Only setting a Wifi PW key is masked: the value becomes asterisks and any arguments
            // after it are left out.
            if (getAction(args) == ProfileAction.SET_VALUE && isWifiPassword(section, key)) {
                result = section + ' ' + key + ' ' + "******";
            }
            else {
                result = CommandRunner.super.joinArguments(args);
            }
        }
        return result;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        // Read before the action is chosen, so each is "" when its argument is absent.
        final String section = getArgumentValue(args, ProfileField.SECTION_NAME);
        final String key = getArgumentValue(args, ProfileField.KEY_NAME);
        final String value = getArgumentValue(args, ProfileField.VALUE);

        ProfileAction action = getAction(args);

        if(action == ProfileAction.SET_VALUE ){
            storage.put(SettingsKey.of(section, key), StorageValue.of(value));
        } else if(action == ProfileAction.DELETE_KEY){
            storage.remove(SettingsKey.of(section, key));
        } else if (action == ProfileAction.DELETE_SECTION){
            LOG.debug("Deleting section {}", section);
            storage.deleteSection(section);
            // After the section is removed from storage, the dispatcher receives the section name
            // for its own cleanup.
            deleteSectionCleaner.dispatch(section);
        } else {
            // Reached only for INVALID, that is empty or null args; nothing is written or
            // published.
            LOG.error("privateProcessWriteProfileString failed. params= {}", Arrays.toString(args));
            return ScriptResult.FAILED;
        }

        // Published after every successful set or delete, before any section-specific broadcast.
        messageBus.publish("net.quaritor.mobicontrol.script.command.WriteProfStringCommand");
        // Section names are compared ignoring case; at most one of the following broadcasts is
        // sent, checked in this order.
        if ("CustomAttr".equalsIgnoreCase(section)) {
            messageBus.broadcast("net.quaritor.mobicontrol.customattr.UPDATE");
        }  else if ("SharedDevice".equalsIgnoreCase(section)
                || "SSO_MICROSOFT".equalsIgnoreCase(section)
                || "SSO_ZENVOVO".equalsIgnoreCase(section)) {
            messageBus.broadcast("net.quaritor.mobicontrol.multiuser.configuration_written");
        }  else if ("Kiosk".equalsIgnoreCase(section)
                && "Enabled".equalsIgnoreCase(key)
                && !value.isEmpty()) {
            messageBus.broadcast("net.quaritor.mobicontrol.lockdown.configuration.in.progress");
        }

        return ScriptResult.OK;
    }

    /**
     * The positions of the three arguments are looked up through fieldIndexes.
     */
    enum ProfileField{
        SECTION_NAME,
        KEY_NAME,
        VALUE
    }

    enum ProfileAction {
        INVALID,
        SET_VALUE,
        DELETE_SECTION,
        DELETE_KEY
    }

}
