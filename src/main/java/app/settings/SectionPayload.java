/*
 * Base for payloads whose data lives in one named section of SettingsStorage. Every read goes
 * straight to storage, so each call reflects the rows currently stored rather than a cached copy.
 */
package app.settings;

import app.feature.PayloadIdentity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SectionPayload implements PayloadIdentity {
    @NotNull
    private final String sectionId;
    @NotNull
    protected final SettingsStorage storage;

    public SectionPayload(@NotNull String sectionId, @NotNull SettingsStorage storage) {
        this.sectionId = sectionId;
        this.storage = storage;
    }

    public void clearAll() {
        storage.deleteSection(sectionId);
    }

    @Override
    @Nullable
    public String getPayloadId() {
        return getValue("PayloadId").asString().orNull();
    }

    @Override
    public int getPayloadTypeId() {
        // When asInteger yields no value, -1 is returned instead.
        return getValue("PayloadTypeId").asInteger().or(-1);
    }

    /**
     * Loads the whole section just to count it, so isNotEmpty costs a full section read.
     */
    public final int getSectionSize() {
        return storage.getSection(sectionId).size();
    }

    @NotNull
    public final StorageValue getValue(@NotNull String key) {
        return storage.getValue(SettingsKey.of(this.sectionId, key));
    }

    public boolean isNotEmpty() {
        return getSectionSize() > 0;
    }
}
