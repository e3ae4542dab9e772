package priority.install;

import installation.InstallableType;

import java.util.List;
import java.util.Set;
import kotlin.collections.SetsKt;

/**
 * Wrapper class for an installable.
 */
public final class PackageInstallable extends Installable {
    private boolean failed;

    /**
     * Constructor with parameters
     *
     * @param data      installable data
     * @param blockedBy installables on which this installable depends
     */
    public PackageInstallable(final PriorityInstallableData data,
                              final Set<? extends Installable> blockedBy) {
        super(data, blockedBy);
    }

    /**
     * Constructor with parameters
     *
     * @param filename         identifier, i.e. filename for package
     * @param priority         relative priority of the installable
     * @param failed           whether the package has currently failed to install from a previous attempt
     * @param blockedByIndexes indices of installables on which this installable depends
     * @param blockedBy        installables on which this installable depends
     */
    public PackageInstallable(final String filename,
                              final double priority,
                              final boolean failed,
                              final List<Integer> blockedByIndexes,
                              final Set<? extends Installable> blockedBy) {
        // A package is identified by its filename alone, wrapped by SetsKt.setOf into the id set. It
        // has no record id, and its type is always PACKAGE.
        this(new PriorityInstallableData(null, InstallableType.PACKAGE, SetsKt.setOf(filename), priority, failed, blockedByIndexes), blockedBy);
    }

    @Override
    public boolean isReady() {
        return failed;
    }
}
