/*
 * Enforces a Bluetooth pairing restriction by reacting to device events rather than setting a
 * device policy. setFeatureState stores the wanted state in the enabled field. When the state is
 * on, it registers this object with the BluetoothEventSource; otherwise it calls the source's
 * start method. currentFeatureState just returns that field. While the restriction is on,
 * onDeviceAdded cancels and rejects the pairing, and onDeviceRemoved runs applyBondPolicy; both
 * schedule a delayed unpair check and show a toast through the TimedValueCache.
 */
package app.bluetooth.pairing;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.resources5.ResourceIds;
import app.settings.SettingsStorage;
import app.util2.Preconditions2;

import bluetooth2.BluetoothDeviceListener;
import bluetooth2.BluetoothDeviceWrapper;
import bluetooth2.BluetoothEventSource;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies Bluetooth pairing/bonding restrictions.
 */
public class BluetoothPairingRestriction extends SettingsBooleanFeature implements BluetoothDeviceListener {


    /**
     * Delay in milliseconds before scheduleDisconnect checks the bond again; 3000 means three
     * seconds.
     */
    private static final int DELAY_MILLIS = 3000;

    private static final Logger logger = LoggerFactory.getLogger(BluetoothPairingRestriction.class);

    private final Context context;
    private final BluetoothEventSource listener;
    /**
     * Written on the Handler's thread and read elsewhere, hence volatile; it stays null until the
     * posted runnable has run.
     */
    private volatile BluetoothAdapter bluetoothAdapter;
    private boolean enabled;
    private final TimedValueCache toaster;

    @Inject
    public BluetoothPairingRestriction(
            Context context,
            SettingsStorage settingsStorage,
            TimedValueCache toaster,
            Handler handler,
            BluetoothEventSource listener) {
        this(context, settingsStorage, "DisableBTPairing", toaster, handler, listener);
    }

	/**
	 * Subclasses pass their own settings key; the public constructor uses "DisableBTPairing".
	 */
	protected BluetoothPairingRestriction(Context context,
                                      SettingsStorage settingsStorage,
                                      String settingsKey,
                                      TimedValueCache toaster,
                                      Handler handler,
                                      BluetoothEventSource listener) {
        super(settingsStorage, DeviceFeature.createKey(settingsKey));

        Preconditions2.checkNotNullWithMessage(toaster, "toaster parameter can't be null.");

        this.toaster = toaster;
        this.context = context;
        this.listener = listener;

		// The default adapter is fetched in a posted task rather than inline, so right after
		// construction getAdapter() may still return null.
		handler.post(new Runnable() {
			@Override
			public void run() {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}
		});
	}

    @Override
    public void rollback() throws FeatureControlException {
    	listener.start();
    	super.rollback();
    }



	@Override
	protected void setFeatureState(boolean enable) throws FeatureControlException {
        boolean enable1 = enable;
        LogRegistry.logEvent2(new LogEntry("DisableBTPairing", !enable1));
		// Without an adapter the stored state is left unchanged, so currentFeatureState keeps its
		// previous value, which is false for a new instance.
		if (getAdapter() != null) {
			enabled = enable1;
			logger.debug("Updated feature restriction state to {}", enable1);
			// This reads back the value just stored, so true registers this listener and false
			// calls start instead.
			if (currentFeatureState()) {
				this.listener.addListener(this);
			} else {
				this.listener.start();
			}
		}
	}

	@Override
	public Boolean currentFeatureState() {
		return enabled;
	}

	@Override
	public void onDeviceAdded(BluetoothDeviceWrapper device) {
		if (!currentFeatureState()) {
			return;
		}
		logger.debug("Disabling Bluetooth pairing request with {} due to server policy", device.getName());
		disableDevice(device);
		scheduleDisconnect(device);
		getToaster().updateValue(getToastMessage());
	}

    @Override
    public void onDeviceRemoved(BluetoothDeviceWrapper device) {
        if (!currentFeatureState()) {
            return;
        }
        logger.debug("Disabling Bluetooth bonding with {} due to server policy", device.getName());
        applyBondPolicy(device);
        getToaster().updateValue(getToastMessage());
    }

    protected Context getContext() {
		return context;
	}

	@Override
	public String getToastMessage() {
		return getContext().getString(ResourceIds.btPairingDisabled);
	}

	/**
	 * Each call creates its own Timer, so the check runs on that timer's thread after
	 * DELAY_MILLIS. It unpairs only if the device is still bonded at that moment.
	 */
	protected void scheduleDisconnect(final BluetoothDeviceWrapper device) {
		Timer t = new Timer();
		t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (device != null && device.isBonded()) {
                    disconnectDevice(device);
                }
            }
        }, DELAY_MILLIS);
	}

    /**
     * Cancels bonding first, then rejects the pairing confirmation; a null device is ignored.
     */
    protected void disableDevice(BluetoothDeviceWrapper device) {
        if (device != null) {
            cancelPairing(device);
            device.confirmPairing(false);
        }
	}


	protected void cancelPairing(BluetoothDeviceWrapper device) {
        device.cancelBonding();
	}

	protected BluetoothAdapter getAdapter() {
		return bluetoothAdapter;
	}


	protected TimedValueCache getToaster() {
		return toaster;
	}

	protected void disconnectDevice(BluetoothDeviceWrapper device){
		device.unpair();
	}


	/**
	 * Example: a device that is already bonded is unpaired at once, while one still pairing is
	 * cancelled and rejected. Either way, the delayed check unpairs it if a bond exists three
	 * seconds later.
	 */
	protected void applyBondPolicy(final BluetoothDeviceWrapper device) {
		if (device.isBonded()) {
			disconnectDevice(device);
		} else {
			disableDevice(device);
		}
		scheduleDisconnect(device);
	}

}
