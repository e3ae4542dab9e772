/*
 * Builds PhoneLimitsSettings from five strings in the PhoneLimits settings section: incoming and
 * outgoing calls, incoming and outgoing SMS, and data calls. Each string holds day, week and month
 * limits separated by semicolons. A missing key uses DEFAULT_LIMITS, and a string that cannot be
 * parsed is logged and replaced by DEFAULT_LIMITS. Data call limits are kept as long values; the
 * other four are narrowed to int.
 */
package net.quaritor.mobicontrol.phone;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.function.Function1;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.DeviceOperationException;
import app.util2.ParseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the phone limit settings from the settings storage.
 */
public class PhoneLimitsStorage {

    public static final String DEFAULT_LIMITS = "0;0;0";
    private static final Logger LOGGER = LoggerFactory.getLogger(PhoneLimitsStorage.class);
    private static final int PARAM_NUMBER = 3;
    private static final String SECTION = "PhoneLimits";
    private static final SettingsKey INCOMING_CALLS = SettingsKey.of(SECTION, "IncomingCalls");
    private static final SettingsKey OUTGOING_CALLS = SettingsKey.of(SECTION, "OutgoingCalls");
    private static final SettingsKey INCOMING_SMS = SettingsKey.of(SECTION, "IncomingSms");
    private static final SettingsKey OUTGOING_SMS = SettingsKey.of(SECTION, "OutgoingSms");
    private static final SettingsKey DATA_CALLS = SettingsKey.of(SECTION, "DataCalls");
    /**
     * Function1 takes the result type first and the argument type second, as invoke shows; each
     * transform maps the three parsed fields to day, week and month.
     */
    private static final Function1<LimitValues<Long>, long[]> TRANSFORM_TO_LONG = new Function1<LimitValues<Long>, long[]>() {
        @Override
        public LimitValues<Long> invoke(final long[] longs) {
            return new LimitValues<Long>(longs[0], longs[1], longs[2]);
        }
    };
    private static final Function1<LimitValues<Integer>, long[]> TRANSFORM_TO_INT = new Function1<LimitValues<Integer>, long[]>() {
        @Override
        public LimitValues<Integer> invoke(final long[] longs) {
            // The cast keeps only the low 32 bits, so a stored 4294967297 becomes 1 and 2147483648
            // becomes -2147483648.
            return new LimitValues<Integer>((int) longs[0], (int) longs[1], (int) longs[2]);
        }
    };
    private final SettingsStorage storage;

    @Inject
    public PhoneLimitsStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Number> LimitValues parseLimitString(final String limitString,
                                                                   final Function1<LimitValues<T>, long[]> transformFunction) {
        // String.split drops trailing empty fields, and the loop reads only the first three. So
        // "5;10;20;99" gives (5, 10, 20), while "5;10;" splits into two fields and ends in the
        // index exception below.
        final String[] params = limitString.split(";");

        try {
            final long[] values = new long[PARAM_NUMBER];

            for (int i = 0; i < PARAM_NUMBER; ++i) {
                final Optional<Long> value = ParseUtils.parseLong(params[i]);
                if (value.isPresent()) {
                    values[i] = value.get();
                } else {
                    // Example: "5;10;x" fails on the third field, lands in the catch below and
                    // falls back to the default.
                    throw new DeviceOperationException("Could not parse value: " + params[i]);
                }
            }

            return transformFunction.invoke(values);
        } catch (final DeviceOperationException e) {
            LOGGER.warn("Invalid number format in {} - {}", limitString, e);
        } catch (final ArrayIndexOutOfBoundsException e) {
            LOGGER.warn("Invalid number of parameters in {} - {}", limitString, e);
        }

        // Parses DEFAULT_LIMITS through this same method, so the default string must stay
        // parseable, or the fallback would call itself again without end.
        return PhoneLimitsStorage.parseLimitString(DEFAULT_LIMITS, transformFunction);
    }

    public PhoneLimitsSettings read() {
        final LimitValues<Long> dataCallLimits = PhoneLimitsStorage.parseLimitString(
                storage.get(DATA_CALLS).asOptional().or(DEFAULT_LIMITS), TRANSFORM_TO_LONG);
        final LimitValues<Integer> incomingCallLimits = PhoneLimitsStorage.parseLimitString(
                storage.get(INCOMING_CALLS).asOptional().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);
        final LimitValues<Integer> outgoingCallLimits = PhoneLimitsStorage.parseLimitString(
                storage.get(OUTGOING_CALLS).asOptional().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);
        final LimitValues<Integer> incomingSmsLimits = PhoneLimitsStorage.parseLimitString(
                storage.get(INCOMING_SMS).asOptional().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);
        final LimitValues<Integer> outgoingSmsLimits = PhoneLimitsStorage.parseLimitString(
                storage.get(OUTGOING_SMS).asOptional().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);

        return new PhoneLimitsSettings(incomingCallLimits, outgoingCallLimits, incomingSmsLimits, outgoingSmsLimits, dataCallLimits);
    }
}
