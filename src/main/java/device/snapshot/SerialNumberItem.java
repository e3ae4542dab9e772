/*
 * Reports the phone id as SerialNumber. On an emulator the text " emulator" and the Android id are
 * appended to it.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class SerialNumberItem extends SnapshotItem implements NamedValueProvider<String> {

    private final PhoneIdentifiers serialNumberProvider;

    @Inject
    public SerialNumberItem(PhoneIdentifiers serialNumberProvider) {
        this.serialNumberProvider = serialNumberProvider;
    }

    private String buildSerialNumber() {
        String serialNumber = serialNumberProvider.getPhoneId();
        if (serialNumberProvider.isEmulator()) {
            // For example, phone id ABC on an emulator with Android id 42 becomes "ABC
            // emulator42".
            serialNumber += " emulator" + serialNumberProvider.getAndroidId();
        }
        return serialNumber;
    }

    @Override
    public void add(KeyValueStore items) {
        String serialNumber = buildSerialNumber();
        // An empty id is skipped, and the stored value is trimmed; getValue returns the same
        // string untrimmed.
        if (!StringUtils.isNullOrEmpty(serialNumber)) items.putString(getName(), serialNumber.trim());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return "SerialNumber";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.fromNullable(buildSerialNumber());
    }
}
