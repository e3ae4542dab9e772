/*
 * Holds the report record for one payload command: a required id, the PayloadCommand, and two
 * mutable statuses, the apply result and whether the report is pending or ready to send. The
 * constructor copies the command's fields into its own and turns a null container id into an empty
 * string, while getPayload still returns the command unchanged. Identity rests only on the id and
 * the command, so updating either status leaves equals and hashCode stable.
 */
package policy.feature;

import org.jetbrains.annotations.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

public class FeatureReportDescriptor {

    private final String descriptorId;
    private final PayloadCommand payload;
    private final int payloadTypeId;
    private final String payloadId;
    private final String payloadCommand;
    private final String param;
    private final String containerId;
    @Nullable
    private final String extras;
    private ApplyResult featureStatus;
    private ReportStatus reportStatus;

    /**
     * Rebuilds the command from this descriptor's fields but takes the container id from the
     * original command, so a null container id stays null and the new command equals the old one.
     * Both enum statuses are copied by value, so later setter calls on either descriptor don't
     * affect the other.
     */
    public FeatureReportDescriptor(final FeatureReportDescriptor descriptor) {
        this(descriptor.getId(), new PayloadCommand(
                        descriptor.getPayloadTypeId(),
                        descriptor.getPayloadId(),
                        descriptor.getPayloadCommand(),
                        descriptor.getParam(),
                        descriptor.getPayload().getContainerId(),
                        descriptor.extras
                ),
                descriptor.getFeatureStatus(),
                descriptor.getReportStatus()
        );
    }

    public FeatureReportDescriptor(
            final String id,
            final PayloadCommand data,
            final ApplyResult featureStatus,
            final ReportStatus reportStatus) {
        this.descriptorId = checkNotNull(id);
        this.payload = checkNotNull(data);
        this.featureStatus = checkNotNull(featureStatus);
        this.reportStatus = checkNotNull(reportStatus);

        this.payloadTypeId = data.getPayloadTypeId();
        this.payloadId = data.getPayloadId();
        this.payloadCommand = data.getPayloadCommand();
        this.param = data.getParam();
        final String dataContainerId = data.getContainerId();
        // getContainerId therefore never returns null, unlike getPayload().getContainerId().
        this.containerId = dataContainerId == null ? "" : dataContainerId;
        this.extras = data.getExtras();
    }

    public final String getContainerId() {
        return containerId;
    }

    public final PayloadCommand getPayload() {
        return payload;
    }

    @Nullable
    public final String getExtras() {
        return extras;
    }

    public final ApplyResult getFeatureStatus() {
        return featureStatus;
    }

    /**
     * Statuses may change after construction but never to null; checkNotNull throws
     * NullPointerException.
     */
    public final void setFeatureStatus(final ApplyResult featureStatus) {
        this.featureStatus = checkNotNull(featureStatus);
    }

    public final String getId() {
        return descriptorId;
    }

    public final String getParam() {
        return param;
    }

    public final String getPayloadCommand() {
        return payloadCommand;
    }

    public final String getPayloadId() {
        return payloadId;
    }

    public final int getPayloadTypeId() {
        return payloadTypeId;
    }

    public final ReportStatus getReportStatus() {
        return reportStatus;
    }

    public final void setReportStatus(final ReportStatus reportStatus) {
        this.reportStatus = checkNotNull(reportStatus);
    }

    /**
     * The getClass comparison, rather than instanceof, means a subclass instance never equals a
     * plain descriptor.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final FeatureReportDescriptor that = (FeatureReportDescriptor) o;
        if (!descriptorId.equals(that.descriptorId)) {
            return false;
        }
        return payload.equals(that.payload);
    }

    @Override
    public int hashCode() {
        return 31 * descriptorId.hashCode() + payload.hashCode();
    }

    @Override
    public String toString() {
        return "FeatureReportDescriptor{" +
                ", id='" + descriptorId + '\'' +
                ", " + payload +
                ", featureStatus=" + featureStatus +
                ", reportStatus=" + reportStatus +
                '}';
    }
}
