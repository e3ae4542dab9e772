/*
 * Keeps the encryption policy flags, per-storage commands and payload identifiers in the settings
 * store under the StEnc namespace. Setters write typed StorageValue entries; getters read them
 * back and fall back to defaults, NONE for commands and false for policy flags, when the stored
 * value yields nothing.
 */
package encryption;

import com.google.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * Stores the storage encryption policy and command settings.
 */
public class EncryptionSettings extends SectionPayload {
    /**
     * Every key below is built inside this namespace.
     */
    public final static String STORAGE_NAMESPACE = "StEnc";

    final static String INTERNAL_POLICY_KEY = "policy_internal";
    final static String EXTERNAL_POLICY_KEY = "policy_external";
    final static String INTERNAL_CMD_KEY = "cmd_internal";
    final static String EXTERNAL_CMD_KEY = "cmd_external";

    /**
     * Each key joins the namespace with one of the short names above, so renaming either changes
     * where values are read and written.
     */
    final static SettingsKey INTERNAL_POLICY_ID = SettingsKey.of(STORAGE_NAMESPACE, INTERNAL_POLICY_KEY);
    final static SettingsKey EXTERNAL_POLICY_ID = SettingsKey.of(STORAGE_NAMESPACE, EXTERNAL_POLICY_KEY);
    final static SettingsKey INTERNAL_CMD_ID = SettingsKey.of(STORAGE_NAMESPACE, INTERNAL_CMD_KEY);
    final static SettingsKey EXTERNAL_CMD_ID = SettingsKey.of(STORAGE_NAMESPACE, EXTERNAL_CMD_KEY);

    final static SettingsKey PAYLOAD_TYPE_ID_KEY = SettingsKey.of(STORAGE_NAMESPACE, "PayloadTypeId");
    final static SettingsKey PAYLOAD_ID_KEY = SettingsKey.of(STORAGE_NAMESPACE, "PayloadId");

    @Inject
    public EncryptionSettings(SettingsStorage storage) {
        super(STORAGE_NAMESPACE, storage);
    }

    public void setInternalPolicyEnabled(boolean value) {
        storage.setValue(INTERNAL_POLICY_ID, StorageValue.of(value));
    }

    public void setInternalCommand(EncryptionAction cmd) {
        // Stored as an object value and read back through asEnum in getInternalCommand.
        storage.setValue(INTERNAL_CMD_ID, StorageValue.ofObject(cmd));
    }

    public void setPayloadTypeId(int typeId) {
        storage.setValue(PAYLOAD_TYPE_ID_KEY, StorageValue.of(typeId));
    }

    public EncryptionAction getExternalCommand() {
        // A missing command defaults to NONE, which EncryptionPolicyHandler treats as nothing
        // pending.
        return storage.getValue(EXTERNAL_CMD_ID).asEnum(EncryptionAction.class).or(EncryptionAction.NONE);
    }

    public EncryptionAction getInternalCommand() {
        return storage.getValue(INTERNAL_CMD_ID).asEnum(EncryptionAction.class).or(EncryptionAction.NONE);
    }

    public boolean isExternalPolicyEnabled() {
        // A missing policy flag reads as false.
        return storage.getValue(EXTERNAL_POLICY_ID).asBoolean().or(false);
    }

    public boolean isInternalPolicyEnabled() {
        return storage.getValue(INTERNAL_POLICY_ID).asBoolean().or(false);
    }

    public void setPayloadId(String id) {
        storage.setValue(PAYLOAD_ID_KEY, StorageValue.of(id));
    }

    /**
     * Removes only the two payload identifiers; policy flags and commands are left in place.
     */
    public void clearPayload() {
        storage.deleteValue(PAYLOAD_ID_KEY);
        storage.deleteValue(PAYLOAD_TYPE_ID_KEY);
    }

    public void setExternalPolicyEnabled(boolean value) {
        storage.setValue(EXTERNAL_POLICY_ID, StorageValue.of(value));
    }

    public void setExternalCommand(EncryptionAction cmd) {
        storage.setValue(EXTERNAL_CMD_ID, StorageValue.ofObject(cmd));
    }
}
