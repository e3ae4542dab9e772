/*
 * Reads per-interface byte counters by calling non-public TrafficStats and ConnectivityManager
 * methods through reflection. Interface names for Wi-Fi, mobile and TYPE_MOBILE_DUN come from
 * LinkProperties, are saved in settings per network type and are cached in memory. The mobile
 * lookup falls back to TrafficStats.getMobileIfaces. The overriding counters resolve their
 * interface lazily on each call and bypass nonNegative, so they return -1 when no name is known or
 * reflection fails. Per-uid counters come from the base class.
 */
package data.usage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.DataUsageInfo;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectiveTrafficCounter extends BaseUsageCounter {

    private static final String TRAFFIC_STATS_CLASS = "android.net.TrafficStats";
    private static final String GET_RX_BYTES_METHOD = "getRxBytes";
    private static final String GET_TX_BYTES_METHOD = "getTxBytes";
    private static final String GET_LINK_PROPERTIES_METHOD = "getLinkProperties";
    private static final String GET_MOBILE_IFACES_METHOD = "getMobileIfaces";
    private static final String TEM_INTERFACE_NAMES_KEY = "TemInterafaceNames";
    private static final Logger LOG = LoggerFactory.getLogger(ReflectiveTrafficCounter.class);
    /**
     * Base key for persisted names; each network type gets its own key by appending the type
     * number as a decimal suffix.
     */
    private static final SettingsKey INTERFACE_NAMES_STORAGE_KEY = SettingsKey.of(TEM_INTERFACE_NAMES_KEY);
    private final ConnectivityManager connectivityManager;
    private final SettingsStorage storage;
    /**
     * Absent means not found yet, and a failed lookup is not remembered, so every later call
     * repeats the whole lookup until a name turns up.
     */
    private Optional<String> cachedMobileInterface = Optional.absent();
    private Optional<String> cachedInterfaceType4 = Optional.absent();
    private Optional<String> cachedWifiInterface = Optional.absent();

    @Inject
    public ReflectiveTrafficCounter(Context context, SettingsStorage storage, DataUsageInfo usageSource) {
        super(usageSource);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.storage = storage;
    }

    /**
     * The persisted-or-LinkProperties lookup runs first. The reflective mobile-interface list is
     * tried only when that yields nothing, and the fallback's result is cached in memory but never
     * written to settings.
     */
    private Optional<String> getMobileInterface() {
        if (!cachedMobileInterface.isPresent()) {
            cachedMobileInterface = findInterfaceByType(ConnectivityManager.TYPE_MOBILE);
            if (!cachedMobileInterface.isPresent()) {
                LOG.error("Failed to read mobile interface types. Try another method.");
                cachedMobileInterface = findMobileInterfaceReflectively();
            }
        }
        return cachedMobileInterface;
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi", "SoonBlockedPrivateApi"})
    private static Optional<String> findMobileInterfaceReflectively() {
        String[] mobileInterfaces = null;
        try {
            Class statsCls = Class.forName(TRAFFIC_STATS_CLASS);
            Method method = statsCls.getDeclaredMethod(GET_MOBILE_IFACES_METHOD);
            method.setAccessible(true);
            mobileInterfaces = (String[]) method.invoke(null);
            method.setAccessible(false);
        } catch (ClassNotFoundException ex) {
            LOG.error("Failed to get Mobile Interface name", ex);
        } catch (NoSuchMethodException ex) {
            LOG.error("Failed to get Mobile Interface name", ex);
        } catch (IllegalAccessException ex) {
            LOG.error("Failed to get Mobile Interface name", ex);
        } catch (InvocationTargetException ex) {
            LOG.error("Failed to get Mobile Interface name", ex);
        }
        return mobileInterfaces != null && mobileInterfaces.length != 0 ? Optional.fromNullable(mobileInterfaces[0]) : Optional.absent();
    }

    /**
     * A persisted name wins without asking the system, so once stored it is never queried again
     * for that type. Otherwise it calls getLinkProperties(type); a null result or an empty name
     * leaves absent, and only a non-empty name is stored and returned.
     */
    private Optional<String> findInterfaceByType(int type) {
        Optional<String> result = loadStoredInterface(type);
        if (!result.isPresent()) {
            try {
                Method getLinkProperties = getLinkPropertiesMethod();

                String interfaceName = null;
                LinkProperties linkProperties = (LinkProperties) getLinkProperties.invoke(connectivityManager, type);
                if (linkProperties == null) {
                    LOG.error("Failed to get LinkProperty for {}", type);
                } else {
                    interfaceName = linkProperties.getInterfaceName();
                    if (!StringUtils.isEmpty(interfaceName)) {
                        result = Optional.of(interfaceName);
                        storeInterface(type, interfaceName);
                    }
                }
            } catch (InvocationTargetException ex) {
                LOG.error("Failed to get LinkProperty for {}", type, ex);
            } catch (NoSuchMethodException ex) {
                LOG.error("Failed to get LinkProperty for {}", type, ex);
            } catch (IllegalAccessException ex) {
                LOG.error("Failed to get LinkProperty for {}", type, ex);
            }
        }
        return result;
    }

    /**
     * getMethod finds only public methods, including inherited ones, on the manager's runtime
     * class, so no setAccessible is needed here.
     */
    private Method getLinkPropertiesMethod() throws NoSuchMethodException {
        Class ccls = connectivityManager.getClass();
        return ccls.getMethod(GET_LINK_PROPERTIES_METHOD, int.class);
    }

    /**
     * Calls the static, non-public TrafficStats.getRxBytes(String); a null name skips the call,
     * and it or any caught reflection failure leaves the result at -1.
     */
    private static long getRxBytesFor(String interfaceName) {
        long result = -1L;
        if (interfaceName != null) {
            try {
                Method getRxBytes = getRxBytesMethod();
                getRxBytes.setAccessible(true);
                result = (Long) getRxBytes.invoke(null, interfaceName);
                getRxBytes.setAccessible(false);
            } catch (IllegalAccessException ex) {
                LOG.error("Failed to get Rx Bytes for {}", interfaceName, ex);
            } catch (NoSuchMethodException ex) {
                LOG.error("Failed to get Rx Bytes for {}", interfaceName, ex);
            } catch (InvocationTargetException ex) {
                LOG.error("Failed to get Rx Bytes for {}", interfaceName, ex);
            } catch (ClassNotFoundException ex) {
                LOG.error("Failed to get Rx Bytes for {}", interfaceName, ex);
            }
        }
        return result;
    }

    /**
     * getDeclaredMethod is used because the method is not public; the class is looked up by name
     * again on each call.
     */
    private static Method getRxBytesMethod() throws NoSuchMethodException, ClassNotFoundException {
        Class statsCls = Class.forName(TRAFFIC_STATS_CLASS);
        return statsCls.getDeclaredMethod(GET_RX_BYTES_METHOD, String.class);
    }

    private Optional<String> loadStoredInterface(int type) {
        return storage.getValue(INTERFACE_NAMES_STORAGE_KEY.withSuffix(String.valueOf(type)))
                .asString();
    }

    /**
     * Same lazy, retry-while-absent caching as the Wi-Fi getter, but for the TYPE_MOBILE_DUN
     * network type.
     */
    private Optional<String> getType4Interface() {
        if (!cachedInterfaceType4.isPresent()) {
            cachedInterfaceType4 = findInterfaceByType(ConnectivityManager.TYPE_MOBILE_DUN);
        }
        return cachedInterfaceType4;
    }

    /**
     * Mirror of getRxBytesFor for transmitted bytes, with the same -1 result on a null name or a
     * caught failure.
     */
    private static long getTxBytesFor(String interfaceName) {
        long result = -1L;
        if (interfaceName != null) {
            try {
                Method getTxBytes = getTxBytesMethod();
                getTxBytes.setAccessible(true);
                result = (Long) getTxBytes.invoke(null, interfaceName);
                getTxBytes.setAccessible(false);
            } catch (IllegalAccessException ex) {
                LOG.error("Failed to get Tx Bytes for {}", interfaceName, ex);
            } catch (NoSuchMethodException ex) {
                LOG.error("Failed to get Tx Bytes for {}", interfaceName, ex);
            } catch (InvocationTargetException ex) {
                LOG.error("Failed to get Tx Bytes for {}", interfaceName, ex);
            } catch (ClassNotFoundException ex) {
                LOG.error("Failed to get Tx Bytes for {}", interfaceName, ex);
            }
        }
        return result;
    }

    private static Method getTxBytesMethod() throws NoSuchMethodException, ClassNotFoundException {
        Class statsCls = Class.forName(TRAFFIC_STATS_CLASS);
        return statsCls.getDeclaredMethod(GET_TX_BYTES_METHOD, String.class);
    }

    private Optional<String> getWifiInterface() {
        if (!cachedWifiInterface.isPresent()) {
            cachedWifiInterface = findInterfaceByType(ConnectivityManager.TYPE_WIFI);
        }
        return cachedWifiInterface;
    }

    private void storeInterface(int type, String interfaceName) {
        // Written under the same type-suffixed key that loadStoredInterface reads, so the value
        // survives process restarts.
        storage.setValue(INTERFACE_NAMES_STORAGE_KEY.withSuffix(String.valueOf(type)), StorageValue.of(interfaceName));
    }


    /**
     * Transmit total for the TYPE_MOBILE_DUN interface, or -1 while that interface is unresolved.
     */
    @Override
    public long getMobileTxTotal() {
        return getTxBytesFor(getType4Interface().orNull());
    }

    @Override
    public long getMobileTxBaseline() {
        return getRxBytesFor(getWifiInterface().orNull());
    }

    @Override
    public long getMobileRxTotal() {
        // Receive total for the TYPE_MOBILE_DUN interface, or -1 while unresolved.
        return getRxBytesFor(getType4Interface().orNull());
    }

    @Override
    public long getWifiRxTotal() {
        return getRxBytesFor(getMobileInterface().orNull());
    }

    @Override
    public long getMobileRxBaseline() {
        return getTxBytesFor(getWifiInterface().orNull());
    }

    @Override
    public long getWifiTxTotal() {
        return getTxBytesFor(getMobileInterface().orNull());
    }
}
