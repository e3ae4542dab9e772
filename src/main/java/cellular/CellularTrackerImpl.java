package cellular;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import app.broadcast.ReceiverRegistrar;
import app.schedule.SystemClock2;
import app.util2.DateUtils2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import lockdown.AnalyticsSender;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;
import lockdown2.ConditionalLockdownManager;
import lockdown2.ConditionalProfileTracker;

import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

/**
 * Applies the cellular lockdown profile while the device's cellular network (its operator name) is
 * one of the profile's carriers, compared without case, and removes it on any other network. The
 * network is read again on each connectivity change.
 */
@Singleton
public class CellularTrackerImpl extends ConditionalProfileTracker<CellularLockdownProfile> implements CellularTracker {
    private final Context context;
    private final ReceiverRegistrar receiverRegistrar;
    private final LockdownHtmlProvider lockdownTemplateService;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            evaluate();
        }
    };

    @Inject
    public CellularTrackerImpl(Context context, ReceiverRegistrar receiverRegistrar,
                               LockdownHtmlProvider lockdownTemplateService, LockdownSettingsStore lockdownStorage,
                               ConditionalLockdownManager conditionalLockdownManager,
                               AnalyticsSender analyticsSender, SystemClock2 clock) {
        super(lockdownStorage, conditionalLockdownManager, analyticsSender, clock);
        this.context = context;
        this.receiverRegistrar = receiverRegistrar;
        this.lockdownTemplateService = lockdownTemplateService;
    }

    @Override
    protected void startWatching() {
        receiverRegistrar.registerReceiver(context, networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
        evaluate();
    }

    @Override
    protected void stopWatching() {
        context.unregisterReceiver(networkReceiver);
    }

    void evaluate() {
        final CellularLockdownProfile profile = readProfile();
        if (profile != null) {
            onConditionRead(isDesignatedCarrier(readCarrierName(), profile.getCarrierNames()));
        }
    }

    static boolean isDesignatedCarrier(String carrierName, List<String> carrierNames) {
        if (carrierName == null || carrierName.isEmpty() || carrierNames == null) {
            return false;
        }
        for (String designated : carrierNames) {
            if (designated != null && carrierName.trim().equalsIgnoreCase(designated.trim())) {
                return true;
            }
        }
        return false;
    }

    private String readCarrierName() {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    @Override
    protected CellularLockdownProfile readProfile() {
        return lockdownTemplateService.getCellularProfile();
    }

    @Override
    protected boolean isLockdownEnabled() {
        return lockdownStorage.isCellularEnabled();
    }

    @Override
    protected String getScriptFile(CellularLockdownProfile profile) {
        return profile.getScriptFile();
    }

    @Override
    protected String getScriptDisengageFile(CellularLockdownProfile profile) {
        return profile.getScriptDisengageFile();
    }

    @Override
    protected LockdownEventType getAppliedEvent() {
        return LockdownEventType.LOCKDOWN_CELLULAR_APPLIED;
    }

    @Override
    protected LockdownEventType getRemovedEvent() {
        return LockdownEventType.LOCKDOWN_CELLULAR_REMOVED;
    }

    @Override
    protected String buildEvent(LockdownEventType eventType, CellularLockdownProfile profile) {
        return LockdownEventBuilder.instance.buildCellularEvent(eventType, readCarrierName(),
                profile.getCarrierNames(), DateUtils2.getUtcMillis());
    }
}
