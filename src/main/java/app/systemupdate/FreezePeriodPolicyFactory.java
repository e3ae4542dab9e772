/*
 * Extends the base policy factory for Android P and later by attaching freeze periods to the built
 * policy. toPolicy first lets the superclass turn the type and window into a policy. It then
 * parses each stored start and end string into a FreezePeriod and sets the whole list on that
 * policy. Parse errors and platform validation failures are both logged and rethrown as
 * SystemUpdatePolicyException.
 */
package app.systemupdate;

import android.app.admin.FreezePeriod;
import android.app.admin.SystemUpdatePolicy;

import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FreezePeriodPolicyFactory extends SystemUpdatePolicyFactory {

    public static final Companion Companion = new Companion(null);
    private static final Logger LOGGER = LoggerFactory.getLogger(FreezePeriodPolicyFactory.class);
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MM-dd");

    /**
     * Converts each (start, end) pair in order; a single bad date aborts the whole list, so a
     * partial list is never returned.
     */
    private List<FreezePeriod> parseFreezePeriods(List<Pair<String, String>> freezePeriodList) throws SystemUpdatePolicyException {
        try {
            List<FreezePeriod> freezePeriods = new ArrayList<>(freezePeriodList.size());
            for (Pair item : freezePeriodList) {
                String startDate = (String) item.component1();
                String endDate = (String) item.component2();
                PolicyInitializer.ensureInitialized();

                // Dates use month-day form, so "12-20" parses to December 20; a freeze period
                // carries no year.
                FreezePeriod freezePeriod = FreezePeriodFactory.createFreezePeriod(
                        MonthDay.parse(startDate, DATE_FORMAT),
                        MonthDay.parse(endDate, DATE_FORMAT)
                );
                freezePeriods.add(freezePeriod);
            }
            return freezePeriods;
        } catch (DateTimeParseException e) {
            LOGGER.error("Invalid start/end freeze period date format: {}", freezePeriodList);
            throw new SystemUpdatePolicyException(e);
        }
    }

    @Override
    public Optional<SystemUpdatePolicy> toPolicy(SystemUpdatePolicyData data) throws SystemUpdatePolicyException {
        Optional<SystemUpdatePolicy> maybePolicy = super.toPolicy(data);
        // An empty base policy, as for the default type, means no policy at all, so the stored
        // freeze periods are ignored rather than parsed.
        if (!maybePolicy.isPresent()) {
            return Optional.empty();
        }

        SystemUpdatePolicy policy = maybePolicy.get();
        List<FreezePeriod> freezePeriods = parseFreezePeriods(data.getFreezePeriodList());

        LOGGER.debug("freezePeriodCount = {}", freezePeriods.size());
        LOGGER.debug("freezePeriods = {}", freezePeriods);

        try {
            // The policy is changed in place, and the platform checks the periods here, throwing
            // ValidationFailedException when they fail validation.
            policy.setFreezePeriods(freezePeriods);
        } catch (SystemUpdatePolicy.ValidationFailedException e) {
            int errorCode = e.getErrorCode();
            LOGGER.error("Validation error. Code {} {}", errorCode, SystemUpdatePolicies.describeError(errorCode));
            throw new SystemUpdatePolicyException(e);
        }

        return Optional.of(policy);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
