package app.alerts;

import app.alerts2.AlertSource;

import app.util2.Preconditions2;
import app.util2.StringUtils;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Alert rule condition, matched against the current value of its alert item.
 */
public class AlertCondition {
    /**
     * Operator codes come from the stored definition. Any code outside 0 to 4 makes matches return
     * false.
     */
    private static final Logger logger = LoggerFactory.getLogger(AlertCondition.class);

    // The five types of operators, each mapped with an Integer code.
    private static final int GREATER = 0;
    private static final int EQUAL = 1;
    private static final int LESS = 2;
    private static final int NOT_EQUAL = 3;
    private static final int CONTAINS = 4;

    private final AlertSource alertItem;
    private final int type;
    private final String value;
    private final String eventId;
    private final String id;

    /**
     * @param alertItem
     *            the referenced alert item.
     * @param type
     *            the type.
     * @param value
     *            the value
     * @param eventId
     *            the eventId
     * @param id
     *            the condition id
     */
    public AlertCondition(AlertSource alertItem, int type, String value, String eventId, String id) {
        // value and eventId must be non-null. alertItem and id are stored as given.
        Preconditions2.checkNotNull(type);
        Preconditions2.checkNotNull(value);
        Preconditions2.checkNotNull(eventId);

        this.alertItem = alertItem;
        this.type = type;
        this.value = value;
        this.eventId = eventId;
        this.id = id;
    }

    /**
     * Case-sensitive substring test of the configured value inside the device value.
     */
    private boolean contains(String alertItemValue) {
        return alertItemValue.contains(value);
    }

    private boolean isEqual(String alertItemValue) {
        return alertItemValue.equals(value);
    }

    /**
     * Both sides are parsed as long. A non-numeric or out-of-range string throws
     * NumberFormatException, which matches turns into false.
     */
    private boolean isGreater(String alertItemValue) {
        final long alertVal = Long.parseLong(alertItemValue);
        final long val = Long.parseLong(value);
        return alertVal > val;
    }

    private boolean isLess(String alertItemValue) {
        final long alertVal = Long.parseLong(alertItemValue);
        final long val = Long.parseLong(value);
        return alertVal < val;
    }

    /**
     * Reads the live device value from the alert item. It may throw MobiControlException.
     */
    public String getAlertValue() throws MobiControlException {
        return alertItem.getAlertValue();
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getEventId() {
        return eventId;
    }

    public int getType() {
        return type;
    }

    /*
     * @param alertItemValue the device value for the alert item monitored.
     *
     * @return true if match, false if mismatch or non-matching input.
     */
    public boolean matches(String alertItemValue) {
        // An empty device value never matches, not even for NOT_EQUAL.
        if (StringUtils.isEmpty(alertItemValue)) {
            return false;
        }

        try {
            switch (type) {
                case GREATER:
                    return isGreater(alertItemValue);
                case EQUAL:
                    return isEqual(alertItemValue);
                case LESS:
                    return isLess(alertItemValue);
                case NOT_EQUAL:
                    // Any non-empty value other than the configured one matches.
                    return !isEqual(alertItemValue);
                case CONTAINS:
                    return contains(alertItemValue);
                default:
                    logger.error("Matching operator not found for type {}.", type);
                    break;
            }
        } catch (NumberFormatException ex) {
            logger.error("Failed to parse value.", ex);
        }

        return false;
    }
}
