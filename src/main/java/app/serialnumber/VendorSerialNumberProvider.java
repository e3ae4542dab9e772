/*
 * Chooses a serial-number source from Build.MANUFACTURER and, for some vendors, Build.MODEL,
 * reading vendor-specific system properties or a vendor class through reflection. Each vendor
 * helper returns its first candidate that passes isValidSerial and otherwise drops to
 * getDefaultSerial, which tries ro.serialno and then the platform Build serial. All helpers are
 * static and read only platform state, so the class holds no state of its own. Subclasses reuse
 * isValidSerial and call getSerialNumber as their last fallback.
 */
package app.serialnumber;

import android.os.Build;

import com.google.common.base.Optional;

import app.util2.SystemProperties2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.policy.Vendor2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent2.PhoneIdValidator;

import app.compat.DebugTrace;

public class VendorSerialNumberProvider implements SerialNumberProvider {
    private static final Logger logger = LoggerFactory.getLogger(VendorSerialNumberProvider.class);

    private static final String ANDROID_7_1_2_RELEASE = "7.1.2";
    /**
     * Number of leading characters kept from the Nautiz vendor value before trimming.
     */
    private static final int SERIAL_LENGTH = 32;

    private static final String RO_LENOVO_SN_PROP = "ro.lenovosn2";
    private static final String SYS_LENOVO_SN_PROP = "sys.lenovosn";
    private static final String GSM_LENOVO_SN_PROP = "gsm.lenovosn2";

    private static final String RO_JUNIPER_SERIAL_PROP = "ro.juniper.unitserial";

    private static final String PERSIST_BOARD_SN_PROP = "persist.sys.boardsn.value";
    public static final String TR3DK_MODEL = "TR3DK";

    private static final String RD86QE_MODEL = "RD86QE";
    private static final String PERSIST_RADIO_SN_PROP = "persist.radio.sn";

    private static final String XT30_MODEL = "XT30";
    private static final String PERSIST_PRODUCT_SERIAL_PROP = "persist.sys.product.serialno";
    private static final String RO_T2M_MFG_SN_PROP = "ro.t2m.mfg.sn";

    private static final String SYS_DEVICE_ESN_PROP = "sys.device.esn";
    private static final String RO_SERIAL_NUMBER = "ro.serialno";

    private static final String TB8504_MODEL = "TB-8504";
    private static final String PERSIST_SN_NUMBER_PROP = "persist.sys.sn.number";

    private static final String SERIAL_FAILURE_MESSAGE = "Failed to get unit serial number";

    /**
     * Lenovo property names in probe order (gsm first, then ro, then sys), held in a read-only
     * list.
     */
    private static final List<String> LENOVO_SN_PROPS = Collections.unmodifiableList(
            Arrays.asList(GSM_LENOVO_SN_PROP, RO_LENOVO_SN_PROP, SYS_LENOVO_SN_PROP)
    );


    private static Optional<String> getTr3dkSerial() {
        String model = Build.MODEL;
        // The model is null-checked and upper-cased before the suffix test, so a model such as
        // "abc-tr3dk" matches, while the other model checks in this class are case-sensitive.
        if (model != null && model.toUpperCase().endsWith(TR3DK_MODEL)) {
            Optional<String> serial = SystemProperties2.get(PERSIST_BOARD_SN_PROP);
            if (isValidSerial(serial)) {
                return serial;
            }
        }
        return getDefaultSerial();
    }


    private static Optional<String> getRd86qeSerial() {
        if (Build.MODEL.contains(RD86QE_MODEL)) {
            Optional<String> rd86qeSerial = SystemProperties2.get(PERSIST_RADIO_SN_PROP);
            if (isValidSerial(rd86qeSerial)) {
                return rd86qeSerial;
            }
        }
        return getDefaultSerial();
    }


    private static Optional<String> getLenovoSerial() {

        // Returns the first valid property in LENOVO_SN_PROPS order, and absent rather than the
        // default serial when none is valid; getTb8504Serial performs that fallback.
        for (String propName : LENOVO_SN_PROPS) {
            Optional<String> serial = SystemProperties2.get(propName);
            if (isValidSerial(serial)) {
                return serial;
            }
        }
        return Optional.absent();
    }


    private static Optional<String> getGarminSerial() {

        Optional<String> esn = SystemProperties2.get(SYS_DEVICE_ESN_PROP);
        if (isValidSerial(esn)) {
            return esn;
        }

        return getDefaultSerial();

    }


    /**
     * Last resort for every vendor path except the Lenovo property loop; it returns ro.serialno
     * when that value passes isValidSerial.
     */
    private static Optional<String> getDefaultSerial() {
        Optional<String> serial = SystemProperties2.get(RO_SERIAL_NUMBER);
        if (isValidSerial(serial)) {
            return serial;
        }

        // The later fallbacks skip validation and wrap with Optional.of, so this method never
        // returns absent. For example, an invalid ro.serialno on API 29 yields whatever
        // Build.getSerial() returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Optional.of(Build.getSerial());
        }

        return Optional.of(Build.SERIAL);
    }

    private static Optional<String> getJanamSerial() {
        // XT30 models read the product serial property and every other Janam model reads
        // ro.t2m.mfg.sn; a miss on either path falls to the default serial.
        if (Build.MODEL.contains(XT30_MODEL)) {
            Optional<String> xt30Serial = SystemProperties2.get(PERSIST_PRODUCT_SERIAL_PROP);
            if (isValidSerial(xt30Serial)) {
                return xt30Serial;
            }
        } else {
            Optional<String> serial = SystemProperties2.get(RO_T2M_MFG_SN_PROP);
            if (isValidSerial(serial)) {
                return serial;
            }
        }
        return getDefaultSerial();
    }

    private static Optional<String> getJuniperSerial() {
        Optional<String> serial = SystemProperties2.get(RO_JUNIPER_SERIAL_PROP);
        if (isValidSerial(serial)) {
            return serial;
        }

        return getDefaultSerial();
    }

    private static Optional<String> getTb8504Serial() {
        // Every Lenovo device comes through here. TB-8504 models read persist.sys.sn.number and
        // the rest try the three Lenovo properties; a miss on either path ends at the default
        // serial.
        if (Build.MODEL.contains(TB8504_MODEL)) {
            Optional<String> serial = SystemProperties2.get(PERSIST_SN_NUMBER_PROP);
            if (isValidSerial(serial)) {
                return serial;
            }
        } else { // This is common for other Lenovo models
            Optional<String> serial = getLenovoSerial();
            if (serial.isPresent()) {
                return serial;
            }
        }
        return getDefaultSerial();
    }


    /**
     * Loads a vendor utility class by name, creates an instance with its no-argument constructor
     * and calls its getSN method through reflection.
     */
    private static Optional<String> getNautizSerial() {
        try {
            // The exemption call is made only on Android P and later, and always before the
            // reflective lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DebugTrace.exempt("L");
            }
            Class<?> systemUtilClass = Class.forName("com.mmi.util.SystemUtil");
            Method snMethod = systemUtilClass.getMethod("getSN");
            // Expects the vendor value to be at least 32 characters. It is cut to the first 32 and
            // then trimmed before validation; a shorter value falls back to the default serial.
            Optional<String> shAuthSn = Optional.of((String) snMethod.invoke(systemUtilClass.newInstance())).transform(sn -> sn.substring(0, SERIAL_LENGTH).trim());

            if (isValidSerial(shAuthSn)) {
                return shAuthSn;
            }
        } catch (ClassNotFoundException e) {
            logger.error(SERIAL_FAILURE_MESSAGE, e);
        } catch (InvocationTargetException e) {
            logger.error(SERIAL_FAILURE_MESSAGE, e);
        } catch (NoSuchMethodException e) {
            logger.error(SERIAL_FAILURE_MESSAGE, e);
        } catch (IllegalAccessException e) {
            logger.error(SERIAL_FAILURE_MESSAGE, e);
        } catch (InstantiationException e) {
            logger.error(SERIAL_FAILURE_MESSAGE, e);
        } catch (StringIndexOutOfBoundsException e) {
            logger.error(SERIAL_FAILURE_MESSAGE, e);
        }

        return getDefaultSerial();
    }

    private static Optional<String> getPointMobileSerial() {
        // Only the legacy case reads ro.t2m.mfg.sn. For example, release 7.1.2, or any device on
        // API 26 and later, goes straight to the default serial.
        if (isPointMobileLegacy()) {
            Optional<String> pointMobileSerial = SystemProperties2.get(RO_T2M_MFG_SN_PROP);
            if (isValidSerial(pointMobileSerial)) {
                return pointMobileSerial;
            }
        }
        return getDefaultSerial();
    }

    // True for releases below Android O other than 7.1.2
    private static boolean isPointMobileLegacy() {
        return !ANDROID_7_1_2_RELEASE.equals(Build.VERSION.RELEASE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Protected so the Knox and Build subclasses can apply the same test; an absent Optional is
     * rejected before the validator is consulted.
     */
    protected static boolean isValidSerial(Optional<String> serial) {
        return serial.isPresent() && PhoneIdValidator.isPresent(serial.get());
    }

    @Override
    public Optional<String> getSerialNumber() {
        // Vendors are tested in this order and the first match returns. These comparisons ignore
        // case, so both "lenovo" and "LENOVO" take the Lenovo path.
        if (Vendor2.LENOVO.getVendorName().equalsIgnoreCase(Build.MANUFACTURER)) {
            return getTb8504Serial();
        }

        if (Vendor2.GARMIN.getVendorName().equalsIgnoreCase(Build.MANUFACTURER)) {
            return getGarminSerial();
        }

        if (Vendor2.JANAM.getVendorName().equalsIgnoreCase(Build.MANUFACTURER)) {
            return getJanamSerial();
        }

        if (Vendor2.POINTMOBILE.getVendorName().equalsIgnoreCase(Build.MANUFACTURER)) {
            return getPointMobileSerial();
        }

        if (Vendor2.JUNIPER.getVendorName().equalsIgnoreCase(Build.MANUFACTURER)) {
            return getJuniperSerial();
        }
        if (Vendor2.EMDOOR.getVendorName().equalsIgnoreCase(Build.MANUFACTURER)) {
            return getRd86qeSerial();
        }
        if (Vendor2.NAUTIZ.getVendorName().equalsIgnoreCase(Build.MANUFACTURER)) {
            return getNautizSerial();
        }

        // Unlike the checks above, this one uses equals, so the manufacturer must match the vendor
        // name's case exactly.
        if (Vendor2.DROID_LOGIC.getVendorName().equals(Build.MANUFACTURER)) {
            return getTr3dkSerial();
        }

        // Manufacturers not listed above use only ro.serialno and the platform serial.
        return getDefaultSerial();
    }
}
