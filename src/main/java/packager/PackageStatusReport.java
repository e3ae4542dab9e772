package packager;

/**
 * A <code>PackageStatusReport</code> object represents the status of a package
 * installation operation at the time it was created. This information is logged
 * to the database into the "package_reports" table.
 */
public class PackageStatusReport {
    private final String packageId;
    private final String containerId;
    private final long logTime;
    private final String serverExtraData;
    private final int dsStatus;
    private final String packageName;
    private final boolean reported;
    private final int hasSchedule;

    /**
     * Without a schedule flag, the report gets hasSchedule 0.
     */
    public PackageStatusReport(
            final String packageId,
            final String containerId,
            final long logTime,
            final String serverExtraData,
            final int dsStatus,
            final String packageName,
            final boolean reported) {
        this(packageId, containerId, logTime, serverExtraData, dsStatus, packageName, reported, 0);
    }

    public PackageStatusReport(
            final String packageId,
            final String containerId,
            final long logTime,
            final String serverExtraData,
            final int dsStatus,
            final String packageName,
            final boolean reported,
            final int hasSchedule) {
        this.packageId = packageId;
        this.containerId = containerId;
        this.logTime = logTime;
        this.serverExtraData = serverExtraData;
        this.dsStatus = dsStatus;
        this.packageName = packageName;
        this.reported = reported;
        this.hasSchedule = hasSchedule;
    }

    /**
     * The command is the server extra data passed at construction; there is no separate command
     * field.
     */
    public String getCommand() {
        return serverExtraData;
    }

    public String getContainerId() {
        return containerId;
    }

    public int getDsStatus() {
        return dsStatus;
    }

    public int getHasSchedule() {
        return hasSchedule;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * Stored as an integer: 1 for reported, 0 otherwise.
     */
    public int getReportedFlag() {
        return reported ? 1 : 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PackageStatusReport { ")
                .append(packageName)
                .append(", ")
                .append(packageId)
                .append(", ")
                .append(containerId)
                .append(", ")
                .append(serverExtraData)
                .append(", ")
                .append(dsStatus)
                .append(", ")
                .append(logTime)
                .append(", ")
                .append(reported)
                .append(", ")
                .append(hasSchedule)
                .append(" }");
        return sb.toString();
    }
}
