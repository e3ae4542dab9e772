package priority.install;

import installation.InstallStatus;
import installation.InstallableType;

import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.preconditions.Preconditions;

/**
 * Wrapper class for an installable.
 */
public final class PayloadInstallable extends Installable {
    /**
     * Constructor with parameters
     *
     * @param data      installable data
     * @param blockedBy installables on which this installable depends
     */
    public PayloadInstallable(final PriorityInstallableData data,
                              final Set<? extends Installable> blockedBy) {
        super(data, blockedBy);
    }

    /**
     * Constructor with parameters
     *
     * @param recordId         record identifier
     * @param payloadIds       payload identifiers associated with this installable
     * @param priority         relative priority of the installable
     * @param failed           whether the payload has currently failed to install from a previous attempt
     * @param blockedByIndexes indices of installables on which this installable depends
     * @param blockedBy        installables on which this installable depends
     */
    public PayloadInstallable(final String recordId,
                              final Set<String> payloadIds,
                              final double priority,
                              final boolean failed,
                              final List<Integer> blockedByIndexes,
                              final Set<? extends Installable> blockedBy) {
        // A payload keeps both a record id and its payload ids, and its type is always PAYLOAD.
        this(new PriorityInstallableData(recordId, InstallableType.PAYLOAD, payloadIds, priority, failed, blockedByIndexes), blockedBy);
    }

    @Override
    public boolean isReady() {
        final Set<Installable> dependencies = getBlockedBy();

        if (dependencies != null && dependencies.isEmpty()) {
            return false;
        }

        for (final Installable dependency : dependencies) {
            if (dependency.getOverallStatus() == InstallStatus.FAILURE) {
                return true;
            }
        }

        return false;
    }

    public String getRecordId() {
        // A payload must have a record id. When it is null, Preconditions.fail is called before
        // the value is converted to a string.
        if (getData().getRecordIdOrNull() == null) {
            Preconditions.fail("recordId for payload must not be null");
        }

        return String.valueOf(getData().getRecordIdOrNull());
    }
}
