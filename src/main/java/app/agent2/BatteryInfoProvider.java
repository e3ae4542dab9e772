/*
 * Reads battery details from the injected vendor API as a string array and caches them in fields
 * that the overridden BatteryInfoImpl getters return. The cache is filled only as a side effect of
 * isPowerSaving, so the getters give null or zero until that method has succeeded once.
 */
package app.agent2;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.broadcast.ReceiverRegistrar;
import panasonic.PanasonicApi;

/**
 * Panasonic specific implementation for battery info. Some fields carry other values:
 * -    capacity = cycle count
 * -    chemistry = date of manufacture
 * -    cycle count = health percentage
 */
public class BatteryInfoProvider extends BatteryInfoImpl {
    private static final Logger logger = LoggerFactory.getLogger(BatteryInfoProvider.class);
    private static final int INDEX_SERIAL = 0;
    private static final int INDEX_DATE = 1;
    private static final int INDEX_HEALTH = 2;
    private static final int INDEX_CYCLES = 3;
    private final PanasonicApi panasonicApi;
    private String serialNumber;
    private String manufacturerDate;
    private int chargeCycle;
    private int healthPercentage;

    @Inject
    public BatteryInfoProvider(Context context, PanasonicApi panasonicApi, ReceiverRegistrar dispatcher) {
        super(context, dispatcher);
        this.panasonicApi = panasonicApi;
    }

    /**
     * Expects the entries in the order serial, date, health, cycles. The fields are assigned one
     * by one, so if parsing the health value throws NumberFormatException, the serial and date
     * already hold new values while health and cycles keep their old ones.
     */
    private void parseBatteryInfo(String[] info){
        serialNumber = info[INDEX_SERIAL];
        manufacturerDate = info[INDEX_DATE];
        healthPercentage = parseHealthPercentage(info[INDEX_HEALTH]);
        chargeCycle = parseCycleCount(info[INDEX_CYCLES]);
        logger.debug("batteryChargeCycle {}, batteryManufacturerDate {}, batteryHealthPercentage {}, batterySerialNumber {}",
            chargeCycle, manufacturerDate, healthPercentage, serialNumber
        );
    }

    private static int parseCycleCount(String s){
        return Integer.parseInt(s);
    }

    /**
     * Only the first whitespace-separated token is parsed, so " 87 %" gives 87. A blank string
     * leaves an empty first token and throws NumberFormatException.
     */
    private static int parseHealthPercentage(String s){
        String battery_health = s.trim();
        String[] tokens = battery_health.split("\\s+");
        return Integer.parseInt(tokens[0]);
    }

    @Override
    public String getChemistry() {
        return manufacturerDate;
    }

    @Override
    public int getCapacity() {
        return chargeCycle;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public int getCycleCount() {
        return healthPercentage;
    }

    /**
     * Re-reads and re-parses the vendor data on every call. It returns true only when that refresh
     * succeeded; a remote or number-format failure is logged and gives false, and the fields keep
     * their earlier values.
     */
    @Override
    public boolean isPowerSaving() {
        try {
            parseBatteryInfo(panasonicApi.getBatteryInfo());
            return true;
        } catch (NumberFormatException |  RemoteException e) {
            logger.error("Error while getting battery information from panasonic jar ", e);
        }
        return false;
    }
}
