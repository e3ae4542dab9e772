/*
 * Script command that enables or disables one radio named by its first argument: "wifi", "bt" or
 * "phone", matched without case, with "1" in the second argument meaning enable. Wi-Fi and mobile
 * data are set at once through their controllers, and their boolean replies decide the result.
 * Bluetooth is switched later on the injected handler's thread, so the caller gets OK before it
 * runs. When no adapter exists or the platform refuses, a feature-not-supported message naming
 * Bluetooth is sent on the message bus instead.
 */
package connectivity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import comm.messages.LogEventType;
import mobiledata2.MobileDataController;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import wifi.WifiController;

public class RadioEnableCommand implements CommandRunner {
    public static final String COMMAND_NAME = "setradioenable";
    private static final String ENABLED_VALUE = "1";
    private static final String BT_KEY = "bt";
    private static final String ERROR_MESSAGE = "Registered error in handling enable/disable";
    private static final Logger LOG = LoggerFactory.getLogger(RadioEnableCommand.class);
    private static final String PHONE_KEY = "phone";
    private static final String WIFI_KEY = "wifi";
    private final Context context;
    private final Handler handler;
    private final MessageBus messageSender;
    private final MobileDataController phoneController;
    private final WifiController wifiController;

    @Inject
    public RadioEnableCommand(Context context, MobileDataController phoneStateController, Handler handler, MessageBus messageSender, WifiController wifiController) {
        this.context = context;
        this.phoneController = phoneStateController;
        this.handler = handler;
        this.messageSender = messageSender;
        this.wifiController = wifiController;
    }

    @Override
    public ScriptResult execute(String[] command) {
        // Both the radio key and the flag are needed; for example {"wifi"} alone fails.
        if (command.length < 2) {
            LOG.error("Not enough parameters specified");
            return ScriptResult.FAILED;
        }
        // Any value but "1" disables; for example {"BT", "0"} turns Bluetooth off.
        boolean enableFlag = ENABLED_VALUE.equals(command[1]);
        if (WIFI_KEY.equalsIgnoreCase(command[0])) {
            return setWifiEnabled(enableFlag);
        }
        if (BT_KEY.equalsIgnoreCase(command[0])) {
            return setBluetoothEnabled(enableFlag);
        }
        if (PHONE_KEY.equalsIgnoreCase(command[0])) {
            return setPhoneEnabled(enableFlag);
        }
        // An unknown key such as "nfc" fails without touching any radio.
        return ScriptResult.FAILED;
    }

    private ScriptResult setWifiEnabled(boolean enable) {
        ScriptResult scriptResult = ScriptResult.FAILED;
        try {
            LOG.debug("wifi, enable ={}", Boolean.valueOf(enable));
            return (this.wifiController.isEnabled() && this.wifiController.setWifiEnabled2(enable)) ? ScriptResult.OK : scriptResult;
        } catch (SecurityException e) {
            LOG.debug(ERROR_MESSAGE, (Throwable) e);
            return scriptResult;
        }
    }

    private ScriptResult setPhoneEnabled(boolean enable) {
        LOG.debug("phone, enable ={}", Boolean.valueOf(enable));
        // Mobile data is set through applyMobileData here, while the setmobiledata command calls
        // setMobileData.
        return this.phoneController.applyMobileData(enable) ? ScriptResult.OK : ScriptResult.FAILED;
    }

    // Toggles Bluetooth asynchronously on the handler; always reports OK to the caller
    private ScriptResult setBluetoothEnabled(final boolean enable) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // getDefaultAdapter returns null on devices without Bluetooth, so the adapter is
                // wrapped to test for its absence.
                Optional<BluetoothAdapter> adapter = Optional.fromNullable(BluetoothAdapter.getDefaultAdapter());
                try {
                    RadioEnableCommand.LOG.debug("bluetooth, enable ={}", Boolean.valueOf(enable));
                    if (adapter.isPresent()) {
                        BluetoothAdapter btAdapter = adapter.get();
                        if (enable) {
                            btAdapter.enable();
                            // These returns skip the not-supported report below, which runs only
                            // when no adapter was found.
                            return;
                        } else {
                            btAdapter.disable();
                            return;
                        }
                    }
                    RadioEnableCommand.this.reportNotSupported();
                } catch (SecurityException e) {
                    // reportNotSupported already logs ERROR_MESSAGE without a stack trace, so this
                    // path logs it a second time with the exception attached.
                    RadioEnableCommand.this.reportNotSupported();
                    RadioEnableCommand.LOG.error(RadioEnableCommand.ERROR_MESSAGE, (Throwable) e);
                }
            }
        });
        return ScriptResult.OK;
    }

    /**
     * Sends a FEATURE_NOT_SUPPORTED event to the message bus whose text is the localized Bluetooth
     * device-control string, resolved through the stored Context, then logs the generic error.
     * Here it runs on the handler's thread, inside the posted Runnable.
     */
    private void reportNotSupported() {
        MessageBus messageBus = this.messageSender;
        messageBus.sendMessage(DsMessage.create(this.context.getString(R.string.device_control_bluetooth), LogEventType.FEATURE_NOT_SUPPORTED));
        LOG.error(ERROR_MESSAGE);
    }
}
