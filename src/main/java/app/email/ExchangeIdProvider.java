/*
 * Reads the device id from Samsung's Knox ExchangeAccountPolicy, turning a SecurityException into
 * a warning and an empty string.
 */
package app.email;

import com.samsung.android.knox.accounts.ExchangeAccountPolicy;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeIdProvider {
    private static final Logger logger = LoggerFactory.getLogger(ExchangeIdProvider.class);

    private final ExchangeAccountPolicy policy;

    @Inject
    public ExchangeIdProvider(ExchangeAccountPolicy exchangeAccountPolicy) {
        this.policy = exchangeAccountPolicy;
    }

    public String getExchangeId() {
        try {
            return policy.getDeviceId();
        } catch (SecurityException e) {
            logger.warn("Unable to retrieve Samsung Exchange ID: {}", e.getMessage());
            // Callers get an empty string instead of an exception, so they must treat an empty
            // result as meaning no id was available.
            return "";
        }
    }
}
