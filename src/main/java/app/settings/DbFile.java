/*
 * Treats a database file and its journal file as one unit, the journal being named by appending
 * "-journal" to the database's name in the same directory. Callers can test for either file,
 * delete both, or move both onto another pair of paths with moveTo, which refuses to overwrite and
 * tries to move the journal back when the database rename fails.
 */
package app.settings;

import app.util2.FileUtils2;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File processing for DB and journal files
 */
class DbFile {
    private static final Logger LOG = LoggerFactory.getLogger(DbFile.class);
    private static final String JOURNAL_SUFFIX = "-journal";
    private final File dbFile;
    private final File journalFile;

    DbFile(@NotNull File dbFile) {
        this.dbFile = dbFile;
        // When getParent is null for a bare file name, the File(String, String) constructor
        // resolves the journal against the current directory.
        this.journalFile = new File(dbFile.getParent(), dbFile.getName() + JOURNAL_SUFFIX);
        LOG.debug("DB file {} ,{}", dbFile.getPath(), dbFile.getPath());
    }

    void delete() {
        FileUtils2.deleteRecursively(dbFile);
        FileUtils2.deleteRecursively(journalFile);
    }

    boolean dbExists() {
        return dbFile.exists();
    }

    boolean journalExists() {
        return journalFile.exists();
    }

    /**
     * Returns true only when the database file was renamed. Both target files must be absent. The
     * journal moves first, and if the database rename then fails it is moved back so the source
     * pair stays together.
     */
    boolean moveTo(DbFile copyTo) {
        if (copyTo.dbExists() || copyTo.journalExists()) {
            LOG.error("The copyTo db {} or journal files {} should not exist", copyTo.dbExists(), copyTo.journalExists());
            return false;
        }
        if (this.journalFile.exists()) {
            if (!this.journalFile.renameTo(copyTo.journalFile)) {
                LOG.error("Failed to rename {} to {}", this.journalFile.getName(), copyTo.journalFile);
                return false;
            }
        }
        if (!this.dbFile.renameTo(copyTo.dbFile)) {
            LOG.error("Failed to rename the {} to the {}", this.dbFile.getName(), copyTo.dbFile);
            //Fallback
            if (copyTo.journalFile.exists()) {
                LOG.debug("Falling back the {} to the {}", copyTo.journalFile, this.journalFile);
                if (!copyTo.journalFile.renameTo(this.journalFile)) {
                    LOG.error("Failed to rollback the {} to {}.", copyTo.journalFile, this.journalFile);
                }
            }
            return false;
        }
        LOG.debug("{} is renamed to {}", this, copyTo);
        return true;
    }

    @Override
    public String toString() {
        return "DbFile{db=" + dbFile + ", journal=" + journalFile + '}';
    }
}
