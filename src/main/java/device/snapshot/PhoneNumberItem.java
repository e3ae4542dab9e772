/*
 * Writes the string returned by the telephony source's getCarrierName under the PhoneNumber key,
 * in full and partial snapshots, and exposes it through getValue.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class PhoneNumberItem extends SnapshotItem implements NamedValueProvider<String> {
    private final TelephonyInfo phoneSource;

    @Inject
    public PhoneNumberItem(TelephonyInfo phoneSource) {
        this.phoneSource = phoneSource;
    }

    @Override
    public void add(final KeyValueStore items) {
        final Optional<String> value = getValue();
        Optional<String> retVal;

        // Absent or blank values are replaced by an empty string, so the key is always written.
        if (!(value.isPresent()) || StringUtils.isBlank(value.get())) {
            retVal = Optional.of("");
        }
        else {
            retVal = value;
        }

        // Surrounding whitespace is trimmed, e.g. " 555 " is stored as "555".
        items.putString(getName(), retVal.get().trim());
    }

    @Override
    public String getName() {
        return SnapshotKeys.PHONE_NUMBER_KEY;
    }

    @Override
    public Optional<String> getValue() {
        return Optional.fromNullable(phoneSource.getCarrierName());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
