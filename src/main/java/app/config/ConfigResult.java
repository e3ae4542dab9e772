package app.config;

import net.quaritor.mobicontrol.core.R;

/**
 * What became of one barcode (or one piece of raw provisioning content) handed to a MobiScan session
 * (written from its callers: ConfigStore, the raw provisioning receiver and the scan screens). Each
 * result has the short text that the raw provisioning reply carries as its message.
 */
public enum ConfigResult {
    /** The barcode was taken into the session; more of its set are expected. */
    SUCCESS(R.string.mobiscan_result_success),
    /** The barcode is one the session already holds. */
    ALREADY_PROCESSED(R.string.mobiscan_result_already_processed),
    /** The content is no staging barcode, or not one of the session's set. */
    INVALID(R.string.mobiscan_result_invalid),
    /** A staging barcode of another format version. */
    ERROR_INVALID_PROTOCOL_VERSION(R.string.mobiscan_result_invalid_version),
    /** The barcode completed the session's set: its configuration can be applied. */
    CONFIGURATION_COMPLETED(R.string.mobiscan_result_completed);

    private final int shortMsgId;

    ConfigResult(int shortMsgId) {
        this.shortMsgId = shortMsgId;
    }

    public int getShortMsgId() {
        return shortMsgId;
    }
}
