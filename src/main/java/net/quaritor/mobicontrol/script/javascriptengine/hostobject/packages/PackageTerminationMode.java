/*
 * Termination modes published to scripts through PackagesHostObject as Termination, each paired
 * with the ExecutionResult it stands for: ABORTED with ABORTED, and FINISHED with TERMINATED.
 * getEntries returns a Kotlin EnumEntries list built once from values().
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages;

import app.script.ExecutionResult;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PackageTerminationMode {

    ABORTED(ExecutionResult.ABORTED),

    FINISHED(ExecutionResult.TERMINATED);

    private final ExecutionResult resultType;

    public static EnumEntries<PackageTerminationMode> getEntries() {
        return ENTRIES;
    }

    public final ExecutionResult getResultType() {
        return resultType;
    }

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    PackageTerminationMode(ExecutionResult resultType) {
        this.resultType = resultType;
    }

}
