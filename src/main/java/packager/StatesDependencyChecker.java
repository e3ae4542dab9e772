package packager;

import com.google.inject.Inject;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import alerts.StateStatus;
import alerts.StatesStatusStorage;
import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Subscriber;
import wifi.toggle.ToggleManager;

/**
 * Decides whether a package's states dependencies are met, and re-checks pending packages when a
 * state becomes active.
 */
@Subscriber
public final class StatesDependencyChecker {

    public static final InstanceHolder INSTANCE = new InstanceHolder();
    private static final Logger LOG = LoggerFactory.getLogger(StatesDependencyChecker.class);

    private final StatesStatusStorage statesStatusStorage;
    private final InstallStatusListener adapter;
    private final PackageDescriptorDao packageDescriptorStorage;
    private final ToggleManager toggleRouter;

    @Inject
    public StatesDependencyChecker(final StatesStatusStorage statesStatusStorage,
                                   final InstallStatusListener adapter,
                                   final PackageDescriptorDao packageDescriptorStorage,
                                   final ToggleManager toggleRouter) {
        this.statesStatusStorage = statesStatusStorage;
        this.adapter = adapter;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.toggleRouter = toggleRouter;
    }

    private boolean isToggleEnabled() {
        return toggleRouter.isEnabled("AA-4058");
    }

    /**
     * True when the feature toggle is off or the package has no dependencies. Otherwise true when
     * at least one dependency is met. For example, with dependencies [A, B] and [C] and only C
     * active, the second one is met.
     */
    public final boolean areStatesSatisfied(final PackageDescriptor descriptor) {
        if (!isToggleEnabled()) {
            LOG.debug("States Toggled off, considering it as states dependencies satisfied.");
            return true;
        }

        boolean isSatisfied = false;
        if (descriptor.getStatesDependencies() != null && !descriptor.getStatesDependencies().isEmpty()) {
            final List<PackageDependency2> statesDependencies = descriptor.getStatesDependencies();
            if (statesDependencies != null && !statesDependencies.isEmpty()) {
                // satisfied when any dependency has no states or all of its states are active
                for (final PackageDependency2 dep : statesDependencies) {
                    final List<String> stateIds = dep.getStateIds();
                    // A dependency with an empty state list counts as met at once, so it satisfies
                    // the whole package.
                    if (stateIds == null || stateIds.isEmpty()) {
                        isSatisfied = true;
                        break;
                    }

                    boolean allSatisfied = true;
                    for (final String id : stateIds) {
                        if (statesStatusStorage.getStatus(id) != StateStatus.ACTIVE) {
                            allSatisfied = false;
                            break;
                        }
                    }
                    if (allSatisfied) {
                        isSatisfied = true;
                        break;
                    }
                }
            }
        } else {
            LOG.debug("Package [{}] has no States dependencies.", descriptor.getName());
            return true;
        }

        LOG.debug("Package [{}] States dependencies isSatisfied? {}.", descriptor.getName(), isSatisfied);
        return isSatisfied;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.STATES_UPDATED_STATUS"),
    })
    public final void onStatesUpdated(final Message2 message) {
        // Only an ACTIVE status triggers a re-check; other values are ignored.
        final String status = message.getValue();
        if (Objects.equals(status, StateStatus.ACTIVE.toString())) {
            // Each pending descriptor whose dependencies now hold is passed to the install status
            // listener.
            for (final PackageDescriptor descriptor : packageDescriptorStorage.findPending()) {
                if (areStatesSatisfied(descriptor)) {
                    LOG.debug("Package [{}] States dependencies are Satisfied.", descriptor.getName());
                    adapter.notifyFailed(descriptor);
                }
            }
        }
    }

    public static final class InstanceHolder {
        private InstanceHolder() {
            /* no-op */
        }
    }
}
