/*
 * Immutable value pairing a script's text with its reference id, with equality, hashing and string
 * form over both fields, component accessors for destructuring, and a copy helper.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationScript {
    private final String referenceId;
    private final String scriptText;

    public ApplicationScript(String scriptText, String referenceId) {
        this.scriptText = scriptText;
        this.referenceId = referenceId;
    }

    /**
     * component1 is the script text and component2 the reference id, following the constructor
     * order rather than the field declaration order.
     */
    public final String component1() {
        return this.scriptText;
    }

    public final String component2() {
        return this.referenceId;
    }

    public final String getScriptText() {
        return this.scriptText;
    }

    public final String getReferenceId() {
        return this.referenceId;
    }

    public final ApplicationScript copy(String scriptText, String referenceId) {
        return new ApplicationScript(scriptText, referenceId);
    }

    /**
     * Bit 1 of mask keeps the current scriptText and bit 2 the current referenceId; for example
     * mask 2 with a new text gives a copy with that text and the old reference id. The last
     * argument is unused.
     */
    public static ApplicationScript copy$default(ApplicationScript applicationScript, String scriptText, String referenceId, int mask, Object obj) {
        if ((mask & 1) != 0) {
            scriptText = applicationScript.scriptText;
        }
        if ((mask & 2) != 0) {
            referenceId = applicationScript.referenceId;
        }
        return applicationScript.copy(scriptText, referenceId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApplicationScript)) {
            return false;
        }
        ApplicationScript applicationScript = (ApplicationScript) other;
        if (!Intrinsics.areEqual(this.scriptText, applicationScript.scriptText)) {
            return false;
        }
        return Intrinsics.areEqual(this.referenceId, applicationScript.referenceId);
    }

    @Override
    public int hashCode() {
        // Computes 31 times the text hash plus the reference hash, consistent with equals
        // comparing both fields.
        return (this.scriptText.hashCode() * 31) + this.referenceId.hashCode();
    }

    @Override
    public String toString() {
        return "ApplicationScript(scriptText=" + this.scriptText + ", referenceId=" + this.referenceId + ')';
    }
}
