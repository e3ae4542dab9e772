package email.exchange;

import com.google.common.base.Optional;

/**
 * Stores and provides the Exchange ids.
 */
public interface ExchangeIdProvider {
    /**
     * ExchangeIdStore keeps the ids as one string and ignores empty input.
     */
    void setExchangeIds(String ids);

    String getExchangeIds();

    boolean isExchangeIdsEmpty();

    Optional<String> buildExchangeIdsString();
}
