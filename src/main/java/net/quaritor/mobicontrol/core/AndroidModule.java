/*
 * Exposes the module's Context and Android system services to Guice. The Context is bound as a
 * fixed instance, while each service is bound to a lambda provider that looks it up from that
 * Context, mostly through getSystemService with a cast to the bound type. The providers are
 * unscoped, so Guice runs the lookup again on every injection instead of caching a result. The
 * status bar manager is bound by a separate private helper called at the end of configure.
 */
package net.quaritor.mobicontrol.core;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.StatusBarManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.UserManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("android")
public class AndroidModule extends AbstractModule {
    /**
     * Captured by every provider lambda below, so all lookups use this one Context for the
     * module's lifetime.
     */
    private final Context context;

    public AndroidModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // Injecting Context anywhere in the injector yields exactly this object.
        bind(Context.class).toInstance(context);
        // The explicit Provider cast selects Guice's toProvider overload for
        // com.google.inject.Provider; a bare lambda would be ambiguous with the
        // javax.inject.Provider overload. getSystemService returns Object, hence the cast; a null
        // result is rejected by Guice unless the injection point is marked nullable.
        bind(DevicePolicyManager.class).toProvider((Provider<DevicePolicyManager>) () -> (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        bind(AlarmManager.class).toProvider((Provider<AlarmManager>) () -> (AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        bind(AudioManager.class).toProvider((Provider<AudioManager>) () -> (AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // PackageManager, LocalBroadcastManager and AccountManager come from their own accessors
        // instead of getSystemService.
        bind(PackageManager.class).toProvider((Provider<PackageManager>) context::getPackageManager);
        bind(StorageManager.class).toProvider((Provider<StorageManager>) () -> (StorageManager) context.getSystemService(Context.STORAGE_SERVICE));
        bind(ActivityManager.class).toProvider((Provider<ActivityManager>) () -> (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        bind(NotificationManager.class).toProvider((Provider<NotificationManager>) () -> (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        bind(LocationManager.class).toProvider((Provider<LocationManager>) () -> (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // LocalBroadcastManager.getInstance keeps one instance per process, so even with this
        // unscoped provider every injection sees the same manager.
        bind(LocalBroadcastManager.class).toProvider((Provider<LocalBroadcastManager>) () -> LocalBroadcastManager.getInstance(context));
        bind(AccountManager.class).toProvider((Provider<AccountManager>) () -> AccountManager.get(context));
        bind(KeyguardManager.class).toProvider((Provider<KeyguardManager>) () -> (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
        bind(UsbManager.class).toProvider((Provider<UsbManager>) () -> (UsbManager) context.getSystemService(Context.USB_SERVICE));
        bind(Vibrator.class).toProvider((Provider<Vibrator>) () -> (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        bind(InputMethodManager.class).toProvider((Provider<InputMethodManager>) () -> (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        bind(DisplayManager.class).toProvider((Provider<DisplayManager>) () -> (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE));
        bind(UserManager.class).toProvider((Provider<UserManager>) () -> (UserManager) context.getSystemService(Context.USER_SERVICE));
        bind(ConnectivityManager.class).toProvider((Provider<ConnectivityManager>) () -> (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        bind(PowerManager.class).toProvider((Provider<PowerManager>) () -> (PowerManager) context.getSystemService(Context.POWER_SERVICE));
        bind(WindowManager.class).toProvider((Provider<WindowManager>) () -> (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        bind(WifiManager.class).toProvider((Provider<WifiManager>) () -> (WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        bind(TelephonyManager.class).toProvider((Provider<TelephonyManager>) () -> (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        bind(TelecomManager.class).toProvider((Provider<TelecomManager>) () -> (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE));
        // Called last, so the status bar binding is registered with the rest in the same configure
        // pass.
        bindStatusBarManager();
    }

    private void bindStatusBarManager() {
        // The service is looked up by the literal name "statusbar" rather than a Context constant;
        // the cast throws ClassCastException at injection time if the returned object is not a
        // StatusBarManager.
        bind(StatusBarManager.class).toProvider((Provider<StatusBarManager>) () -> (StatusBarManager) context.getSystemService("statusbar"));
    }
}
