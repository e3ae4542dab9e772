/*
 * Mutable holder of five independent boolean flags, each false until set. No setter changes
 * another flag, so combinations such as hidden and visible together are not prevented. There is no
 * synchronization around the fields.
 */
package app.featurecontrol;

public final class RestrictionFlags {
    private boolean enabled;
    private boolean visible;
    private boolean locked;
    private boolean hidden;
    private boolean readOnly;

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
