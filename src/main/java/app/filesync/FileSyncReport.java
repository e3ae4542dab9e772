/*
 * Holds one file-sync status report: an id, an integer status, a list of file paths and a log
 * time, all fixed at construction. copyReport builds a new instance from explicit values, and
 * copyWithDefaults builds on it for partial copies. Each field has two getters with different
 * names that return the same value.
 */
package app.filesync;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FileSyncReport {
    private final String reportId;
    private final int syncStatus;
    private final List<String> failureFilePaths;
    private final long logTime;

    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show
     * through both path getters and affect equals and hashCode.
     */
    public FileSyncReport(String id, int syncFlag, List<String> filePaths, long logTimestamp) {
        this.reportId = id;
        this.syncStatus = syncFlag;
        this.failureFilePaths = filePaths;
        this.logTime = logTimestamp;
    }

    /**
     * Each set bit in mask keeps the current field instead of the argument: 1 id, 2 status, 4 paths,
     * 8 logTime. For example, mask=5 keeps the id and the paths. obj is unused.
     */
    public static FileSyncReport copyWithDefaults(FileSyncReport fileSyncReport, String id, int syncFlag, List filePaths, long logTimestamp, int mask, Object obj) {
        if ((mask & 1) != 0) {
            id = fileSyncReport.reportId;
        }
        if ((mask & 2) != 0) {
            syncFlag = fileSyncReport.syncStatus;
        }
        if ((mask & 4) != 0) {
            filePaths = fileSyncReport.failureFilePaths;
        }
        if ((mask & 8) != 0) {
            logTimestamp = fileSyncReport.logTime;
        }
        return fileSyncReport.copyReport(id, syncFlag, filePaths, logTimestamp);
    }

    public final String getReportId() {
        return this.reportId;
    }

    public final int getSyncStatus() {
        return this.syncStatus;
    }

    public final List<String> getFailureFilePaths() {
        return this.failureFilePaths;
    }

    public final long getLogTime() {
        return this.logTime;
    }

    public final FileSyncReport copyReport(String id, int syncFlag, List<String> filePaths, long logTimestamp) {
        return new FileSyncReport(id, syncFlag, filePaths, logTimestamp);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileSyncReport)) {
            return false;
        }
        FileSyncReport fileSyncReport = (FileSyncReport) other;
        // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals, so the path
        // lists match only when they hold equal elements in the same order.
        if (!Intrinsics.areEqual(this.reportId, fileSyncReport.reportId)) {
            return false;
        }
        if (this.syncStatus != fileSyncReport.syncStatus) {
            return false;
        }
        if (!Intrinsics.areEqual(this.failureFilePaths, fileSyncReport.failureFilePaths)) {
            return false;
        }
        return this.logTime == fileSyncReport.logTime;
    }

    public final List<String> getFilePaths() {
        return this.failureFilePaths;
    }

    public final String getId() {
        return this.reportId;
    }

    @Override
    public int hashCode() {
        // Combines the four fields with the multiply-by-31 scheme, in the same order that equals
        // compares them, so equal reports give equal hashes.
        return (((((this.reportId.hashCode() * 31) + Integer.hashCode(this.syncStatus)) * 31) + this.failureFilePaths.hashCode()) * 31) + Long.hashCode(this.logTime);
    }

    public final long getLogTimestamp() {
        return this.logTime;
    }

    public final int getSyncFlag() {
        return this.syncStatus;
    }

    @Override
    public String toString() {
        // Only the number of paths is printed, not the paths; for example, three paths appear as
        // failureFilePaths=[3]. The status prints as its raw integer under the isFileSyncComplete
        // label.
        return "FileSyncRuleStatusReport { id=" + this.reportId + ", isFileSyncComplete=" + this.syncStatus + ", failureFilePaths=[" + this.failureFilePaths.size() + "] , logTime=" + this.logTime + " }";
    }
}
