/*
 * Variant of BluetoothPairingRestriction keyed by "DisableBTDesktopConnectivity", with its own
 * toast text. When the restriction is switched on and an adapter is present, setFeatureState first
 * removes the bond of each bonded device whose class matches one of three computer constants. It
 * then logs the change and lets the superclass store the state and register for events. Its event
 * handlers act only on devices whose wrapper reports isAudioDevice(), reusing the superclass steps
 * for cancelling, rejecting and unpairing.
 */
package app.bluetooth.pairing;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.resources5.ResourceIds;
import app.settings.SettingsStorage;

import bluetooth2.BluetoothDeviceManager;
import bluetooth2.BluetoothDeviceWrapper;
import bluetooth2.BluetoothEventSource;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies Bluetooth pairing/bonding restrictions with desktop and laptop devices.
 */
public class DesktopBluetoothRestriction extends BluetoothPairingRestriction {

    private static final Logger logger2 = LoggerFactory.getLogger(DesktopBluetoothRestriction.class);

    /**
     * Used only in setFeatureState, to remove bonds with the matched devices.
     */
    private final BluetoothDeviceManager unpairer;

    @Inject
    public DesktopBluetoothRestriction(Context context,
                                       SettingsStorage storage,
                                       TimedValueCache toaster,
                                       Handler handler,
                                       BluetoothEventSource listener,
                                       BluetoothDeviceManager unpairer) {
        super(context, storage, "DisableBTDesktopConnectivity", toaster, handler, listener);
        this.unpairer = unpairer;
    }

	@Override
    public String getToastMessage() {
        return getContext().getString(ResourceIds.btDesktopConnectivityDisabled);
    }

	/**
	 * Requires a non-null adapter, which setFeatureState checks first; it returns a new list,
	 * empty when nothing matches.
	 */
	private List<BluetoothDevice> findDesktopDevices() {
		Collection<BluetoothDevice> devices = getAdapter().getBondedDevices();
		List<BluetoothDevice> desktopDevices = new LinkedList<BluetoothDevice>();
		for (BluetoothDevice device : devices) {
			int major = device.getBluetoothClass().getMajorDeviceClass();
            if ((major == BluetoothClass.Device.COMPUTER_DESKTOP
					|| major == BluetoothClass.Device.COMPUTER_LAPTOP
					|| major == BluetoothClass.Device.COMPUTER_UNCATEGORIZED)) {
				desktopDevices.add(device);
			}
		}
		return desktopDevices;
	}

	@Override
	protected void setFeatureState(boolean enable) throws FeatureControlException {
		// Bonds are removed only when enabling; disabling goes straight to logging and the
		// superclass.
		if (getAdapter() != null && enable) {
			List<BluetoothDevice> devices = findDesktopDevices();

            if (devices != null && !devices.isEmpty()) {
                for (BluetoothDevice device : devices) {
                	unpairer.removeBond(device);
                }
            }
		}
        LogRegistry.logEvent2(new LogEntry("DisableBTDesktopConnectivity", !enable));
        // The superclass repeats the adapter check and updates the stored state and the listener
        // registration.
        super.setFeatureState(enable);
	}


	@Override
	public void onDeviceAdded(BluetoothDeviceWrapper device) {
		if (!currentFeatureState()) {
			return;
		}
		logger2.debug("handleFeatureRestrictionAtRequest, major COD={}", device.getName());
        // Devices that do not report isAudioDevice() pass through untouched, even while the
        // restriction is on.
        if (device.isAudioDevice()) {
        	logger2.debug("Disabling Bluetooth pairing request with {} due to server policy", device.getName());
            disableDevice(device);
            scheduleDisconnect(device);
            getToaster().updateValue(getToastMessage());
        }
	}


	@Override
	public void onDeviceRemoved(BluetoothDeviceWrapper device) {
		if (!currentFeatureState()) {
			return;
		}
		logger2.debug("handleFeatureRestrictionAtBond, major COD={}", device.getName());
		// Same filter as onDeviceAdded, then the superclass bond policy: an immediate unpair or
		// cancel, plus the delayed check.
		if (device.isAudioDevice()) {
			logger2.debug("Disabling Bluetooth bonding with {} due to server policy", device.getName());
			applyBondPolicy(device);
			getToaster().updateValue(getToastMessage());
		}
	}

}
