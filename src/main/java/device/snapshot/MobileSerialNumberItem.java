/*
 * Reads a serial number from the platform DeviceManager's device id and reports it as
 * MobileSerialNumber. add and getValue share readDeviceId. add lets its SnapshotException
 * propagate, while getValue logs the failure and returns absent.
 */
package device.snapshot;

import android.device.DeviceManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class MobileSerialNumberItem extends SnapshotItem implements NamedValueProvider<String> {
    private final static String UNAVAILABLE = "Unavailable";

    private static final Logger LOG = LoggerFactory.getLogger(MobileSerialNumberItem.class);

    private final DeviceManager deviceManager;

    @Inject
    public MobileSerialNumberItem(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    private String readDeviceId() throws SnapshotException {
        String serialNumber;
        try {
            serialNumber = deviceManager.getDeviceId();
        } catch (Exception e) {
            throw new SnapshotException(e);
        }
        // An id judged blank by StringUtils.isBlank becomes Unavailable, so a successful read
        // yields either the device id or that fixed text.
        return StringUtils.isBlank(serialNumber) ? UNAVAILABLE : serialNumber;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        items.putString(getName(), readDeviceId());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return "MobileSerialNumber";
    }

    @Override
    public Optional<String> getValue() {
        try {
            return Optional.of(readDeviceId());
        } catch (SnapshotException e) {
            // The failure is logged and turned into absent here because getValue declares no
            // checked exception.
            LOG.error("Error getting Urovo serial number", e);
            return Optional.absent();
        }
    }
}
