/*
 * Immutable settings passed through a script run: the result callback, an optional ScriptPlayer
 * recorder and a source name. Four flags cover package-installation stripping, the fail-if-any
 * rule, the DS-report fallback and whether the server waits for a reply. Instances are built
 * directly, through the mutable Builder, or taken from defaultInstance. The mask constructors
 * apply per-bit defaults: NO_OP callback, null recorder, source name UserScript, false for the
 * first three flags and true for isSendDsReport. The Builder rejects a null callback or source
 * name, while the seven-argument constructor of ScriptRunOptions itself checks nothing.
 */
package app.script;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ScriptRunOptions {
    public static final Companion Companion = new Companion(null);
    /**
     * Shared all-defaults instance, created in the static block and used by executeBatch in
     * LegacyScriptExecutor.
     */
    public static final ScriptRunOptions defaultInstance;
    private final ScriptResultCallback scriptResultHandler;
    /**
     * May be null; LegacyScriptExecutor then runs every command without seeking a position.
     */
    private final ScriptPlayer recorder;
    private final String sourceName;
    private final boolean isServerWaitingForReply;
    private final boolean isAvoidPackageInstallation;
    private final boolean isFailIfAnyCommandFailed;
    private final boolean isSendDsReport;

    public ScriptRunOptions() {
        // Mask 127 sets all seven bits (1+2+4+8+16+32+64), so every argument is replaced by its
        // default and the nulls passed here never reach the fields.
        this(null, null, null, false, false, false, false, 127, null);
    }

    public ScriptPlayer getRecorder() {
        return this.recorder;
    }



    public ScriptResultCallback getScriptResultHandler() {
        return this.scriptResultHandler;
    }



    public String getSourceName() {
        return this.sourceName;
    }



    public boolean isAvoidPackageInstallation() {
        return this.isAvoidPackageInstallation;
    }

    public boolean isFailIfAnyCommandFailed() {
        return this.isFailIfAnyCommandFailed;
    }

    public boolean isSendDsReport() {
        return this.isSendDsReport;
    }

    public boolean isServerWaitingForReply() {
        return this.isServerWaitingForReply;
    }

    /**
     * Stores every argument as given, without null checks, so a null callback or source name
     * passed here is kept.
     */
    public ScriptRunOptions(ScriptResultCallback scriptResultHandler, ScriptPlayer recorder, String sourceName, boolean isServerWaitingForReply, boolean isAvoidPackageInstallation, boolean isFailIfAnyCommandFailed, boolean isSendDsReport) {
        this.scriptResultHandler = scriptResultHandler;
        this.recorder = recorder;
        this.sourceName = sourceName;
        this.isServerWaitingForReply = isServerWaitingForReply;
        this.isAvoidPackageInstallation = isAvoidPackageInstallation;
        this.isFailIfAnyCommandFailed = isFailIfAnyCommandFailed;
        this.isSendDsReport = isSendDsReport;
    }

    public ScriptRunOptions(ScriptResultCallback scriptResultCallback, ScriptPlayer scriptPlayer, String sourceName, boolean isServerWaitingForReply, boolean isAvoidPackageInstallation, boolean isFailIfAnyCommandFailed, boolean isSendDsReport, int mask, DefaultConstructorMarker defaultArgumentsMarker) {
        // Each bit selects the default for one argument in order: 1 callback NO_OP, 2 recorder
        // null, 4 sourceName UserScript, 8, 16 and 32 false, and 64 isSendDsReport true. For
        // example, mask 64 with isSendDsReport false still yields true, while mask 0 keeps every
        // argument.
        this((mask & 1) != 0 ? NoOpScriptResultCallback.NO_OP : scriptResultCallback, (mask & 2) != 0 ? null : scriptPlayer, (mask & 4) != 0 ? "UserScript" : sourceName, (mask & 8) != 0 ? false : isServerWaitingForReply, (mask & 16) != 0 ? false : isAvoidPackageInstallation, (mask & 32) != 0 ? false : isFailIfAnyCommandFailed, (mask & 64) != 0 ? true : isSendDsReport);
    }

    
    /**
     * Mutable builder used to assemble options step by step. build copies the current field values
     * into a new ScriptRunOptions, so later changes to the builder do not alter options already
     * built.
     */
    public static final class Builder {
        private ScriptResultCallback scriptResultHandler;
        private ScriptPlayer recorder;
        private String sourceName;
        private boolean isServerWaitingForReply;
        private boolean isAvoidPackageInstallation;
        private boolean isFailIfAnyCommandFailed;
        private boolean isSendDsReport;

        public Builder() {
            // Starts from the same defaults as defaultInstance, including isSendDsReport true and
            // the NO_OP callback.
            this(null, null, null, false, false, false, false, 127, null);
        }

        public ScriptResultCallback getScriptResultHandler() {
            return this.scriptResultHandler;
        }

        public void setScriptResultHandler(ScriptResultCallback scriptResultCallback) {
            // Every path that sets the builder's callback or source name rejects null. hashCode
            // relies on this when it calls their hashCode without a check.
            Intrinsics.checkNotNullParameter(scriptResultCallback, "<set-?>");
            this.scriptResultHandler = scriptResultCallback;
        }

        public ScriptPlayer getRecorder() {
            return this.recorder;
        }

        public void setRecorder(ScriptPlayer scriptPlayer) {
            // The recorder is optional and may be set back to null.
            this.recorder = scriptPlayer;
        }

        public String getSourceName() {
            return this.sourceName;
        }

        public void setSourceName(String sourceName) {
            Intrinsics.checkNotNullParameter(sourceName, "<set-?>");
            this.sourceName = sourceName;
        }

        public boolean isServerWaitingForReply() {
            return this.isServerWaitingForReply;
        }

        public void setServerWaitingForReply(boolean isServerWaitingForReply) {
            this.isServerWaitingForReply = isServerWaitingForReply;
        }

        public boolean isAvoidPackageInstallation() {
            return this.isAvoidPackageInstallation;
        }

        public void setAvoidPackageInstallation(boolean isAvoidPackageInstallation) {
            this.isAvoidPackageInstallation = isAvoidPackageInstallation;
        }

        public boolean isFailIfAnyCommandFailed() {
            return this.isFailIfAnyCommandFailed;
        }

        public void setFailIfAnyCommandFailed(boolean isFailIfAnyCommandFailed) {
            this.isFailIfAnyCommandFailed = isFailIfAnyCommandFailed;
        }

        public boolean isSendDsReport() {
            return this.isSendDsReport;
        }

        public void setSendDsReport(boolean isSendDsReport) {
            this.isSendDsReport = isSendDsReport;
        }

        /**
         * Kotlin Intrinsics checks throw on a null callback or source name; the recorder is not
         * checked.
         */
        public Builder(ScriptResultCallback scriptResultHandler, ScriptPlayer recorder, String sourceName, boolean isServerWaitingForReply, boolean isAvoidPackageInstallation, boolean isFailIfAnyCommandFailed, boolean isSendDsReport) {
            Intrinsics.checkNotNullParameter(scriptResultHandler, "scriptResultHandler");
            Intrinsics.checkNotNullParameter(sourceName, "sourceName");
            this.scriptResultHandler = scriptResultHandler;
            this.recorder = recorder;
            this.sourceName = sourceName;
            this.isServerWaitingForReply = isServerWaitingForReply;
            this.isAvoidPackageInstallation = isAvoidPackageInstallation;
            this.isFailIfAnyCommandFailed = isFailIfAnyCommandFailed;
            this.isSendDsReport = isSendDsReport;
        }

        public Builder(ScriptResultCallback scriptResultCallback, ScriptPlayer scriptPlayer, String sourceName, boolean isServerWaitingForReply, boolean isAvoidPackageInstallation, boolean isFailIfAnyCommandFailed, boolean isSendDsReport, int mask, DefaultConstructorMarker defaultArgumentsMarker) {
            // Uses the same bit defaults as the ScriptRunOptions mask constructor. The
            // seven-argument constructor it calls then checks the resulting callback and source
            // name.
            this((mask & 1) != 0 ? NoOpScriptResultCallback.NO_OP : scriptResultCallback, (mask & 2) != 0 ? null : scriptPlayer, (mask & 4) != 0 ? "UserScript" : sourceName, (mask & 8) != 0 ? false : isServerWaitingForReply, (mask & 16) != 0 ? false : isAvoidPackageInstallation, (mask & 32) != 0 ? false : isFailIfAnyCommandFailed, (mask & 64) != 0 ? true : isSendDsReport);
        }

        /**
         * Each with-method sets one field and returns this so calls can be chained before build.
         * isFailIfAnyCommandFailed is set through setFailIfAnyCommandFailed.
         */
        public final Builder withAvoidPackageInstallation(boolean isAvoidPackageInstallation) {
            this.isAvoidPackageInstallation = isAvoidPackageInstallation;
            return this;
        }

        public final Builder withRecorder(ScriptPlayer recorder) {
            this.recorder = recorder;
            return this;
        }

        public final Builder withScriptResultHandler(ScriptResultCallback scriptResultCallback) {
            Intrinsics.checkNotNullParameter(scriptResultCallback, "scriptResultHandler");
            this.scriptResultHandler = scriptResultCallback;
            return this;
        }

        public final Builder withSendDsReport(boolean isSendDsReport) {
            this.isSendDsReport = isSendDsReport;
            return this;
        }

        public final Builder withServerWaitingForReply(boolean isServerWaitingForReply) {
            this.isServerWaitingForReply = isServerWaitingForReply;
            return this;
        }

        public final Builder withSourceName(String sourceName) {
            Intrinsics.checkNotNullParameter(sourceName, "sourceName");
            this.sourceName = sourceName;
            return this;
        }

        public final ScriptRunOptions build() {
            // Passes the fields straight to the seven-argument ScriptRunOptions constructor, so no
            // default mask is applied at this point.
            return new ScriptRunOptions(this.scriptResultHandler, this.recorder, this.sourceName, this.isServerWaitingForReply, this.isAvoidPackageInstallation, this.isFailIfAnyCommandFailed, this.isSendDsReport);
        }

        /**
         * A set bit keeps the builder's current value and a clear bit takes the argument. Mask 127
         * gives a field-by-field duplicate, while mask 126 replaces only the callback.
         */
        public static Builder copy$default(Builder builder, ScriptResultCallback scriptResultCallback, ScriptPlayer scriptPlayer, String sourceName, boolean isServerWaitingForReply, boolean isAvoidPackageInstallation, boolean isFailIfAnyCommandFailed, boolean isSendDsReport, int mask, Object obj) {
            if ((mask & 1) != 0) {
                scriptResultCallback = builder.scriptResultHandler;
            }
            if ((mask & 2) != 0) {
                scriptPlayer = builder.recorder;
            }
            if ((mask & 4) != 0) {
                sourceName = builder.sourceName;
            }
            if ((mask & 8) != 0) {
                isServerWaitingForReply = builder.isServerWaitingForReply;
            }
            if ((mask & 16) != 0) {
                isAvoidPackageInstallation = builder.isAvoidPackageInstallation;
            }
            if ((mask & 32) != 0) {
                isFailIfAnyCommandFailed = builder.isFailIfAnyCommandFailed;
            }
            if ((mask & 64) != 0) {
                isSendDsReport = builder.isSendDsReport;
            }
            return builder.copy(scriptResultCallback, scriptPlayer, sourceName, isServerWaitingForReply, isAvoidPackageInstallation, isFailIfAnyCommandFailed, isSendDsReport);
        }

        /**
         * The componentN accessors return the fields in constructor order, from 1 the callback to
         * 7 isSendDsReport.
         */
        public final ScriptResultCallback component1() {
            return this.scriptResultHandler;
        }

        public final ScriptPlayer component2() {
            return this.recorder;
        }

        public final String component3() {
            return this.sourceName;
        }

        public final boolean component4() {
            return this.isServerWaitingForReply;
        }

        public final boolean component5() {
            return this.isAvoidPackageInstallation;
        }

        public final boolean component6() {
            return this.isFailIfAnyCommandFailed;
        }

        public final boolean component7() {
            return this.isSendDsReport;
        }

        /**
         * Returns a new Builder and leaves this one unchanged; callback and source name must be
         * non-null.
         */
        public final Builder copy(ScriptResultCallback scriptResultHandler, ScriptPlayer recorder, String sourceName, boolean isServerWaitingForReply, boolean isAvoidPackageInstallation, boolean isFailIfAnyCommandFailed, boolean isSendDsReport) {
            Intrinsics.checkNotNullParameter(scriptResultHandler, "scriptResultHandler");
            Intrinsics.checkNotNullParameter(sourceName, "sourceName");
            return new Builder(scriptResultHandler, recorder, sourceName, isServerWaitingForReply, isAvoidPackageInstallation, isFailIfAnyCommandFailed, isSendDsReport);
        }

        public String toString() {
            return "Builder(scriptResultHandler=" + this.scriptResultHandler + ", recorder=" + this.recorder + ", sourceName=" + this.sourceName + ", isServerWaitingForReply=" + this.isServerWaitingForReply + ", isAvoidPackageInstallation=" + this.isAvoidPackageInstallation + ", isFailIfAnyCommandFailed=" + this.isFailIfAnyCommandFailed + ", isSendDsReport=" + this.isSendDsReport + ')';
        }

        public int hashCode() {
            // Folds all seven fields with the multiplier 31. A null recorder counts as 0, while
            // the callback and source name are hashed directly.
            int hashCode = ((this.scriptResultHandler.hashCode() * 31) + (this.recorder == null ? 0 : this.recorder.hashCode())) * 31;
            return ((((hashCode + this.sourceName.hashCode()) * 31 + Boolean.hashCode(this.isServerWaitingForReply)) * 31
                    + Boolean.hashCode(this.isAvoidPackageInstallation)) * 31 + Boolean.hashCode(this.isFailIfAnyCommandFailed)) * 31
                    + Boolean.hashCode(this.isSendDsReport);
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Two builders are equal when all seven fields match; the callback, recorder and name
            // are compared null-safely.
            return (obj instanceof Builder) && Intrinsics.areEqual(this.scriptResultHandler, ((Builder) obj).scriptResultHandler) && Intrinsics.areEqual(this.recorder, ((Builder) obj).recorder) && Intrinsics.areEqual(this.sourceName, ((Builder) obj).sourceName) && this.isServerWaitingForReply == ((Builder) obj).isServerWaitingForReply && this.isAvoidPackageInstallation == ((Builder) obj).isAvoidPackageInstallation && this.isFailIfAnyCommandFailed == ((Builder) obj).isFailIfAnyCommandFailed && this.isSendDsReport == ((Builder) obj).isSendDsReport;
        }
    }

    
    
    /**
     * Has no members of its own; it only backs the public Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultArgumentsMarker) {
            this();
        }
    }

    static {
        // Built once when the class loads and shared by all callers; all its fields are final, so
        // it cannot change afterwards.
        defaultInstance = new ScriptRunOptions(null, null, null, false, false, false, false, 127, null);
    }
}
