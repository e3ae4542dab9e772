/*
 * Keeps the Exchange id store in step with the device id from EmailAccountService, and exposes the
 * ids the store builds as an optional string. storeDeviceId is the only writer, and it never lets
 * a failure escape.
 */
package app.exchange;

import com.google.common.base.Optional;

import app.util2.StringUtils;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import email.exchange.ExchangeIdProvider;
import email.sync.EmailAccountService;

public class SystemExchangeIdProvider {
    private static final Logger LOG = LoggerFactory.getLogger(SystemExchangeIdProvider.class);
    private final ExchangeIdProvider exchangeIdStore;
    private final EmailAccountService deviceIdSource;

    @Inject
    public SystemExchangeIdProvider(ExchangeIdProvider exchangeIdStore, EmailAccountService deviceIdSource) {
        this.exchangeIdStore = exchangeIdStore;
        this.deviceIdSource = deviceIdSource;
    }

    public Optional<String> getSystemExchangeId() {
        return exchangeIdStore.buildExchangeIdsString();
    }

    public void storeDeviceId(boolean force) {
        // Without force, nothing is written unless some exchange id is already stored. With force,
        // the device id is written even when the store is empty.
        if (!force && exchangeIdStore.isExchangeIdsEmpty()) {
            return;
        }
        try {
            String deviceId = deviceIdSource.getDeviceId();
            // A null or empty device id leaves the stored ids as they are.
            if (StringUtils.isNullOrEmpty(deviceId)) {
                return;
            }
            exchangeIdStore.setExchangeIds(deviceId);
            LOG.debug("system exchange Id [{}] stored", deviceId);
        } catch (Exception e) {
            LOG.debug("failed to store system exchange Id", e);
        }
    }
}
