/*
 * Base class for cellular ID providers that routes all TelephonyManager access through
 * queryTelephonyId. That method returns null when access is refused, or when no ID comes back and
 * call requirements are unmet. It returns an empty string when there is no telephony service, or
 * when no ID comes back and requirements are met. A non-null ID goes through an optional filter,
 * such as normalizeId or a subclass's own check.
 */
package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.common.base.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import requirements.RequirementsChecker;

public abstract class TelephonyIdProvider implements CellularIdProvider2 {
    public static final String EMPTY = "";
    private static final Logger logger = LoggerFactory.getLogger(TelephonyIdProvider.class);
    /**
     * Kept separate from EMPTY: queryTelephonyId returns this null when access fails and EMPTY
     * when the ID is simply absent.
     */
    public static final String NULL_ID = null;

    private final TelephonyManager telephonyManager;
    private final RequirementsChecker requirementsChecker;

    protected TelephonyIdProvider(Context context, RequirementsChecker requirementsChecker) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.requirementsChecker = requirementsChecker;
    }

    @Override
    public String getDeviceIdForSlot(int slotIndex) {
        // If device id is requested for the 1st slot, return imei unless implemented
        if (slotIndex == 0) {
            return getImei();
        }

        // Slots other than 0 give null, the same result as refused access, unless a subclass
        // overrides this method.
        return NULL_ID;
    }

    protected String queryTelephonyId(Function<TelephonyManager, String> supplier,
                                      Function<String, String> filter) {
        if (telephonyManager == null) {
            logger.debug("Telephony service not available.");
            return EMPTY;
        }

        String id = null;

        try {
            // The supplier can throw SecurityException when the app lacks phone-state permission;
            // that case returns null right away.
            id = supplier.apply(telephonyManager);
        } catch (SecurityException e) {
            logger.error("Failed to access cellular id from telephony service.", e);
            return NULL_ID;
        } catch (UnsupportedOperationException e) {
            // An unsupported call leaves id null, so it is handled by the null branch below.
            logger.debug("Unsupported operation for telephony service.", e);
        }

        if (id == null) {
            logger.debug("Cellular id is null.");
            // The requirements are checked only after a null result, to decide whether it means
            // refused access (null) or an absent ID (EMPTY).
            if (!requirementsChecker.isSatisfied()) {
                logger.error("Failed to access cellular id from telephony service: call requirements are not met.");
                return NULL_ID;
            } else {
                return EMPTY;
            }
        }

        // A null filter returns the raw ID, which is how getDeviceId calls this method.
        return filter != null ? filter.apply(id) : id;
    }

    protected int getPhoneType() {
        // Without a telephony service, the phone type reads as PHONE_TYPE_NONE, so validateMeid
        // treats the phone as not CDMA.
        return telephonyManager != null ? telephonyManager.getPhoneType(): TelephonyManager.PHONE_TYPE_NONE;
    }

    protected String normalizeId(String id) {
        // Values that PhoneIdValidator does not count as present become EMPTY; all others go
        // through normalizeImei.
        if (!PhoneIdValidator.isPresent(id)) {
            logger.debug("Cellular id is equivalent to null.");
            return EMPTY;
        }

        return PhoneIdValidator.normalizeImei(id);
    }

    @Override
    public String getDeviceId() {
        return queryTelephonyId(TelephonyManager::getDeviceId, null);
    }
}
