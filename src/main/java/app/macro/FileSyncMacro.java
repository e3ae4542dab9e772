/*
 * Expands %filesync%, matched in any case, to the text the string retriever returns for the
 * EVENTLOG_FILESYNC key. The text is fetched again on each expansion.
 */
package app.macro;

import strings.StringKey;
import strings.StringRetriever;

import com.google.inject.Inject;

/**
 * The FileSync macro
 */
public class FileSyncMacro extends BaseMacro {
    private final StringRetriever fileSync;

    /**
     * Constructor
     *
     * @param fileSync the file sync
     */
    @Inject
    public FileSyncMacro(final StringRetriever fileSync) {
        super("filesync");
        this.fileSync = fileSync;
    }

    @Override
    public String getValue() {
        return fileSync.retrieve(StringKey.EVENTLOG_FILESYNC);
    }
}
