/*
 * Immutable record of one script entry: four nullable strings for an id, a path, an assignment
 * time and a reference id. Equality, hashing and printing cover all four fields, and copy or
 * copy$default produce a new instance with chosen fields replaced. TordaRiaPayload keeps a list of
 * these, so their equality decides whether two payload script lists match.
 */
package app.inactivity;

import kotlin.jvm.internal.Intrinsics;

public final class TordaRiaScript {
    private final String scriptId;
    private final String path;
    private final String assignmentTime;
    private final String scriptRefId;

    /**
     * No null checks: any of the four values may be null and is stored as given.
     */
    public TordaRiaScript(String scriptId, String path, String assignmentTime, String scriptRefId) {
        this.scriptId = scriptId;
        this.path = path;
        this.assignmentTime = assignmentTime;
        this.scriptRefId = scriptRefId;
    }

    // Each set bit of mask keeps the current value of the matching field.
    public static TordaRiaScript copy$default(TordaRiaScript tordaRiaScript, String scriptId, String path, String assignmentTime, String scriptRefId, int mask, Object obj) {
        // Worked example: mask 13 is bits 1, 4 and 8, so only path is taken from the argument.
        if ((mask & 1) != 0) {
            scriptId = tordaRiaScript.scriptId;
        }
        if ((mask & 2) != 0) {
            path = tordaRiaScript.path;
        }
        if ((mask & 4) != 0) {
            assignmentTime = tordaRiaScript.assignmentTime;
        }
        if ((mask & 8) != 0) {
            scriptRefId = tordaRiaScript.scriptRefId;
        }
        return tordaRiaScript.copy(scriptId, path, assignmentTime, scriptRefId);
    }

    public final String getScriptId() {
        return this.scriptId;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getAssignmentTime() {
        return this.assignmentTime;
    }

    public final String getScriptRefId() {
        return this.scriptRefId;
    }

    /**
     * getScriptIdentifier through getRefIdentifier return the same fields as the four getters
     * above, unchanged. assignmentTime stays a String and is not parsed.
     */
    public final String getScriptIdentifier() {
        return this.scriptId;
    }

    public final String getScriptPath() {
        return this.path;
    }

    public final String getAssignedMillis() {
        return this.assignmentTime;
    }

    public final String getRefIdentifier() {
        return this.scriptRefId;
    }

    public int hashCode() {
        String id = this.scriptId;
        // Worked example: if only scriptRefId is non-null, every earlier term is 0 and the hash
        // equals scriptRefId.hashCode(). The last field is added without a multiply by 31.
        int result = (id == null ? 0 : id.hashCode()) * 31;
        String scriptPath = this.path;
        result = (result + (scriptPath == null ? 0 : scriptPath.hashCode())) * 31;
        String assigned = this.assignmentTime;
        result = (result + (assigned == null ? 0 : assigned.hashCode())) * 31;
        String refId = this.scriptRefId;
        return result + (refId != null ? refId.hashCode() : 0);
    }

    public String toString() {
        return "TordaRiaScript(scriptId=" + this.scriptId + ", path=" + this.path + ", assignmentTime=" + this.assignmentTime + ", scriptRefId=" + this.scriptRefId + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TordaRiaScript)) {
            return false;
        }
        TordaRiaScript tordaRiaScript = (TordaRiaScript) other;
        // Intrinsics.areEqual counts two nulls as equal, so two scripts with all fields null are
        // equal.
        if (!Intrinsics.areEqual(this.scriptId, tordaRiaScript.scriptId) || !Intrinsics.areEqual(this.path, tordaRiaScript.path) || !Intrinsics.areEqual(this.assignmentTime, tordaRiaScript.assignmentTime) || !Intrinsics.areEqual(this.scriptRefId, tordaRiaScript.scriptRefId)) {
            return false;
        }
        return true;
    }

    public final TordaRiaScript copy(String scriptId, String path, String assignmentTime, String scriptRefId) {
        return new TordaRiaScript(scriptId, path, assignmentTime, scriptRefId);
    }
}
