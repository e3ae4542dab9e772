/*
 * Immutable snapshot of the unplug alert settings; the no-argument constructor gives a disabled
 * policy with no file path.
 */
package usb.control;

import com.google.common.base.Optional;

import app.util2.StringUtils;

public class UnplugAlertPolicy {

    public UnplugAlertPolicy() {
        this.enabled = false;
        this.filePath = Optional.absent();
    }

    private final boolean enabled;
    private final Optional<String> filePath;


    public String getFilePath() {
        return filePath.or("");
    }

    public boolean isActive() {
        // Active only when enabled and a non-empty path is present; an absent path reads as an
        // empty string.
        return enabled && !StringUtils.isEmpty(getFilePath());
    }

    public UnplugAlertPolicy(boolean enabled, Optional<String> filePath) {
        this.enabled = enabled;
        this.filePath = filePath;
    }
}
