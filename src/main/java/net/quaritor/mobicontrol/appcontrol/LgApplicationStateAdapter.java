package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

import java.util.List;

import app.function.Function1;
import app.function.Predicate2;

import app.stream.FluentStream;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adaptor class for LGE application MDM state
 *
 */
public class LgApplicationStateAdapter {
    /**
     * Enable or disable application status
     */
    public enum ApplicatioLaunchState {ENABLED, DISABLED}

    private static final Logger LOGGER = LoggerFactory.getLogger(LgApplicationStateAdapter.class);

    private final LGMDMManager galbeRiaManager;
    private final ComponentName deviceAdmin;

    @Inject
    LgApplicationStateAdapter(final LGMDMManager galbeRiaManager, @Admin final ComponentName deviceAdmin) {
        this.galbeRiaManager = galbeRiaManager;
        this.deviceAdmin = deviceAdmin;
    }

    /**
     * Exact, case-sensitive comparison of package names.
     */
    private static Predicate2<LGMDMApplicationState> packageNameEq(final String packageName) {
        return new Predicate2<LGMDMApplicationState>() {
            @Override
            public Boolean invoke(final LGMDMApplicationState galberiaApplicationState) {
                return galberiaApplicationState.getPackageName().equals(packageName);
            }
        };
    }

    /**
     * Used as a filter that drops every stored entry for the same package, so a save replaces that
     * package's entry instead of adding a duplicate.
     */
    private static Function1<Boolean, LGMDMApplicationState> packageNameNotEq(final LGMDMApplicationState applicationState) {
        return new Function1<Boolean, LGMDMApplicationState>() {
            @Override
            public Boolean invoke(final LGMDMApplicationState other) {
                return !other.getPackageName().equals(applicationState.getPackageName());
            }
        };
    }

    /**
     * Find a MDM state by package name, if state not existing, then create a new one with all states set to 0.
     *
     * @param packageName
     *            Package name
     * @return LGMDMApplicationState
     */
    public LGMDMApplicationState findOrCreateStateByPackageName(final String packageName) {
        // A newly created state is only returned. It is not stored on the device until it is
        // passed to saveApplicationState. A failed device read also ends here, because
        // findStateByPackageName reports failures as absent.
        final Optional<LGMDMApplicationState> optionalState = findStateByPackageName(packageName);
        if (optionalState.isPresent()) {
            return optionalState.get();
        }
        final LGMDMApplicationState newState = new LGMDMApplicationState();
        newState.setPackageName(packageName);
        newState.setEnable(0);
        newState.setAllowUninstallation(0);
        newState.setAllowInstallation(0);
        return newState;
    }

    /**
     * Searches the application state by package name.
     *
     * @param packageName
     *            The package name to be searched for.
     * @return The application state if it was found, {@link Optional#absent()}
     *         otherwise.
     */
    public Optional<LGMDMApplicationState> findStateByPackageName(final String packageName) {
        // Any RuntimeException from the MDM read or the search is reported as absent, so callers
        // cannot tell a failed read from a missing package.
        try {
            final List<LGMDMApplicationState> applicationStates = galbeRiaManager.getApplicationState(deviceAdmin);
            return FluentStream.from(applicationStates).firstMatch(packageNameEq(packageName));
        } catch (final RuntimeException e) {
            return Optional.absent();
        }
    }

    /**
     * Save a state to MDM side, if state is already existing; it will be updated.
     *
     * @param applicationState
     *            LGMDMApplicationState
     */
    public void saveApplicationState(final LGMDMApplicationState applicationState) {
        // The whole list is rewritten: entries for other packages are kept, any entry for this
        // package is replaced by the given one, and the full list is written back.
        try {
            final List<LGMDMApplicationState> applicationStates = galbeRiaManager.getApplicationState(deviceAdmin);

            final List<LGMDMApplicationState> states = FluentStream.from(applicationStates)
                    .filter(packageNameNotEq(applicationState))
                    .toList();

            // This requires toList to return a mutable list.
            states.add(applicationState);

            galbeRiaManager.setApplicationState(deviceAdmin, states);
        } catch (final RuntimeException e) {
            // Failures are logged and not thrown. The read-back below still runs and will warn if
            // the write did not take effect.
            LOGGER.error("Error saving application state: {}", applicationState.getPackageName(), e);
        }

        // The value is read back to check what the device holds. Only the enable field is
        // compared, and a mismatch is only logged, never reported to the caller.
        final Optional<LGMDMApplicationState> optionalState = findStateByPackageName(applicationState.getPackageName());

        if (!optionalState.isPresent()) {
            // packageName not found
            LOGGER.warn("package [{}] management info is not present", applicationState.getPackageName());
        } else if (optionalState.get().getEnable() != applicationState.getEnable()) {
            // state is not changed.
            LOGGER.warn("package [{}] expected[{}] actual[{}]",
                    applicationState.getPackageName(), applicationState.getEnable(), optionalState.get().getEnable());
        }
    }

    /**
     * Sets whether an application may be launched and installed.
     *
     * @param packageName
     *            Package name
     * @param launchState
     *            ENABLED will allow the application to be launched and installed,
     *            DISABLED will block both
     */
    public void setApplicationLaunchState(final String packageName, final ApplicatioLaunchState launchState) {
        LOGGER.debug("- packageName: {}, {}", packageName, launchState);

        final LGMDMApplicationState applicationState = findOrCreateStateByPackageName(packageName);
        // ENABLED writes 1 and DISABLED writes 2 to both enable and allowInstallation. The 0 used
        // for new states is never written here, and allowUninstallation keeps whatever value it
        // already had.
        applicationState.setEnable(launchState == ApplicatioLaunchState.ENABLED ? 1 : 2);
        applicationState.setAllowInstallation(launchState == ApplicatioLaunchState.ENABLED ? 1 : 2);
        saveApplicationState(applicationState);

        LOGGER.debug("- end");
    }
}
