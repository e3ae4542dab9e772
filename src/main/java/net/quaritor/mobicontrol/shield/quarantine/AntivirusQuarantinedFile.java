/*
 * Quarantined file record that adds a content hash and the quarantine location to QuarantinedFile,
 * and maps itself to the quarantined_file table for AntivirusQuarantineStorage. Unlike apps, its
 * original location is the stored original file path rather than a derived one.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import java.io.File;

import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

public class AntivirusQuarantinedFile extends QuarantinedFile implements AntivirusQuarantinedItem {

    private final String hash;
    private final String quarantinedLocation;

    public AntivirusQuarantinedFile(final String originalFilePath,
                                    final String hash,
                                    final String quarantinedLocation,
                                    final ThreatInfo threatInfo) {
        super(originalFilePath, threatInfo);
        this.hash = hash;
        this.quarantinedLocation = quarantinedLocation;
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public String getOriginalLocation() {
        return getOriginalFilePath();
    }

    @Override
    public String getQuarantinedLocation() {
        return quarantinedLocation;
    }

    @Override
    public String getTableName() {
        return AntivirusQuarantineStorage.TABLE_NAME_QUARANTINED_FILE;
    }

    @Override
    public QuarantinedItem get() {
        return this;
    }

    /**
     * Ignores the file, listener and context and always reports success. No install or file
     * deletion happens here.
     */
    @Override
    public boolean restore(final File quarantinedFile, final RestoreListener restoreListener,
                           final Context context) {
        return true;
    }

}
