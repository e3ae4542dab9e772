/*
 * Sends device settings commands to a remote ISettingsService. Each public method wraps one
 * service call in a RemoteConsumer, adapts it to a ServiceCallback and hands it to the inherited
 * bind. createIntent names the service by the interface's class name, and parseBinder turns a raw
 * IBinder into that interface. No method returns a result to its caller; the outcomes of the SD
 * card and locale calls are only logged at debug level.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.control.RemoteConsumer;
import app.control.ServiceBinder;
import app.control.ServiceCallback;
import app.control.ServiceCallbackAdapter;

import com.google.inject.Inject;
import com.motorolasolutions.emdk.proxyframework.ISettingsService;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotorolaSettingsClient extends ServiceBinder<ISettingsService> {

    private static final Logger LOG = LoggerFactory.getLogger(MotorolaSettingsClient.class);

    @Inject
    public MotorolaSettingsClient(Context context) {
        super(context);
    }

    /**
     * This is the one wrapper shared by every command, so each consumer reaches bind as a
     * ServiceCallback in the same way.
     */
    private static ServiceCallback<ISettingsService> adapt(RemoteConsumer<ISettingsService> consumer) {
        return new ServiceCallbackAdapter<>(consumer);
    }

    @Override
    protected Intent createIntent() {
        // The intent carries the fully qualified name of ISettingsService as its action, so the
        // bound service must answer to that exact string.
        return new Intent(ISettingsService.class.getName());
    }

    public void clearShortcut(char shortcut) {
        // The anonymous consumer captures the shortcut parameter, which is effectively final, and
        // uses it when accept runs.
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                service.clearShortcut(shortcut);
            }
        }));
    }

    public void formatSdCard() {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                // The boolean result goes only to the debug log; callers of formatSdCard cannot
                // see whether the erase succeeded.
                boolean result = service.eraseSDCard();
                getLogger().debug("Formatting SD card, result={}", result);
            }
        }));
    }

    @Override
    protected ISettingsService parseBinder(IBinder binder) {
        // The standard AIDL conversion: it returns the local object when the binder lives in this
        // process and a proxy otherwise.
        return ISettingsService.Stub.asInterface(binder);
    }

    /**
     * This package-private static accessor lets the anonymous consumers reach the private logger.
     */
    static Logger getLogger() {
        return LOG;
    }

    public void mountSdCard() {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                boolean result = service.mountSDCard();
                getLogger().debug("Mounting SD card, result = {}", result);
            }
        }));
    }

    public void setBackgroundDataEnabled(boolean isBgDataEnabled) {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                service.setBackgroundDataSetting(isBgDataEnabled);
            }
        }));
    }

    public void setBacklightBrightness(int backlightBrightness) {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                service.setBacklightBrightness(backlightBrightness);
            }
        }));
    }

    public void setLocale(Locale locale1) {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override
            public void accept(ISettingsService service) throws RemoteException {
                // This holds the requested locale, not the current one, in Locale.toString form;
                // for example, Locale.US gives "en_US".
                final String currentLocale = locale1.toString();
                String curLocale = service.getCurrentLocale();
                getLogger().debug("current locale is [{}]", curLocale);
                // The comparison ignores case, so a reported "en_us" for a requested Locale.US
                // skips the set call. If the service reports null, the comparison is false and the
                // set call runs.
                if (!currentLocale.equalsIgnoreCase(curLocale)) {
                    boolean result = service.setCurrentLocale(currentLocale);
                    getLogger().debug("Setting locale to {}, result={}", locale1, result);
                }
            }
        }));
    }

    public void setProviderEnabled(String provider1, boolean enabled1) {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                service.setLocationProviderEnabled(provider1, enabled1);
            }
        }));
    }

    public void updateShortcut(char shortcut1, Intent intent1) {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                service.updateShortcut(shortcut1, intent1);
            }
        }));
    }

    public void setTime(long time) {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                // The value is passed through unchanged, with no unit conversion here.
                service.setTime(time);
            }
        }));
    }

    public void setTimeZone(String timezone) {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                service.setTimeZone(timezone);
            }
        }));
    }

    public void unmountSdCard() {
        bind(adapt(new RemoteConsumer<ISettingsService>() {
            @Override public void accept(ISettingsService service) throws RemoteException {
                // As with mounting, the result is only logged.
                boolean result = service.unMountSDCard();
                getLogger().debug("Unmounting SD card, result = {}", result);
            }
        }));
    }
}
