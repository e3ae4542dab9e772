package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class decorates TelephonyInfo with SimState logging
 */
public final class TelephonyInfoDecorator implements TelephonyInfo {
    private final static Logger LOG = LoggerFactory.getLogger(TelephonyInfoDecorator.class);

    public static final String BASE_BINDING_NAME = "TelephonyInfo.base";
    private final TelephonyInfo baseInfo;
    /**
     * Fetched once at construction and null when the telephony service is absent; logSimState
     * checks for that before each use.
     */
    private final TelephonyManager telephonyManager;
    public static final Companion COMPANION = new Companion();

    @Inject
    public TelephonyInfoDecorator(@Named("TelephonyInfo.base") TelephonyInfo baseTelephoneInfo,
                                  Context context) {
        this.baseInfo = baseTelephoneInfo;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A null manager only logs a warning, and a SecurityException from any of the reads is caught
     * and logged, so logging never stops the delegated call.
     */
    private void logSimState() {
        if (telephonyManager == null) {
            LOG.warn("telephonyManager is null");
            return;
        }
        try {
            // The arguments are evaluated before the logger checks the debug level, so all four
            // TelephonyManager reads run on every call even when debug output is off.
            LOG.debug("sim state = {}, network type = {}, phone type = {}, line 1 number = {} "
                    , telephonyManager.getSimState(), telephonyManager.getNetworkType(),
                    telephonyManager.getPhoneType(), telephonyManager.getLine1Number());
        } catch (SecurityException e) {
            LOG.warn("unable to read telephony state for logging", e);
        }
    }

    @Override
    public boolean isSimReady() {
        logSimState();
        return baseInfo.isSimReady();
    }

   /**
    * Forwards without logging the SIM state, as isWifiConnected also does.
    */
   @Override
    public String getSimOperator() {
       return baseInfo.getSimOperator();
   }

    @Override
    public int getDataState() {
        logSimState();
        return baseInfo.getDataState();
    }

    @Override
    public int getSignalStrength() {
        logSimState();
        return baseInfo.getSignalStrength();
    }

    @Override
    public String getCarrierName() {
        logSimState();
        return baseInfo.getCarrierName();
    }

    @Override
    public boolean isRoaming() {
        logSimState();
        return baseInfo.isRoaming();
    }

    @Override
    public boolean isDataEnabled() {
        logSimState();
        return baseInfo.isDataEnabled();
    }

    @Override
    public PhoneType getPhoneType() {
        logSimState();
        return baseInfo.getPhoneType();
    }

    @Override
    public String getIccId2() {
        logSimState();
        return baseInfo.getIccId2();
    }

    @Override
    public boolean isEsim() {
        logSimState();
        return baseInfo.isEsim();
    }

    @Override
    public int getSubscriptionId() {
        logSimState();
        return baseInfo.getSubscriptionId();
    }

    @Override
    public String getSimSerialNumber() {
        logSimState();
        return baseInfo.getSimSerialNumber();
    }

    @Override
    public boolean hasCellularData() {
        logSimState();
        return baseInfo.hasCellularData();
    }

    @Override
    public String getPhoneNumber() {
        logSimState();
        return baseInfo.getPhoneNumber();
    }

    @Override
    public String getSubscriberId() {
        logSimState();
        return baseInfo.getSubscriberId();
    }

    @Override
    public boolean isWifiConnected() {
        return baseInfo.isWifiConnected();
    }

    @Override
    public String getMnc() {
       logSimState();
       return baseInfo.getMnc();
    }

    @Override
    public List<SimSubscriptionInfo> getSubscriptions() {
        logSimState();
        return baseInfo.getSubscriptions();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
