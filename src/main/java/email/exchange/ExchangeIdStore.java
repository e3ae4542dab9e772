/*
 * Keeps a single comma-separated id string under an un-indexed key in the XEAS section. It hands
 * that string back either raw or wrapped in an Optional, which is absent until a value has been
 * stored.
 */
package email.exchange;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.Preconditions2;
import app.util2.StringUtils;

/**
 * Stores the Exchange ids.
 */
public class ExchangeIdStore implements ExchangeIdProvider
{
	static final String EXCHANGE_IDS_NAME = "ExchangeIds";
    static final SettingsKey EXCHANGE_IDS_KEY = SettingsKey.of(AbstractAccountStore.PROTOCOL_NAME, EXCHANGE_IDS_NAME);

	private final SettingsStorage storage;

	@Inject
	public ExchangeIdStore(final SettingsStorage storage) {
		Preconditions2.checkNotNull(storage);
		this.storage = storage;
    }

	@Override
	public void setExchangeIds(final String ids) {
		// Empty input leaves any earlier stored ids in place, so this method cannot clear them.
		if(!StringUtils.isEmpty(ids))
			storage.setValue(EXCHANGE_IDS_KEY, StorageValue.of(ids));
	}

	@Override
	public String getExchangeIds() {
		final StorageValue value = storage.getValue(EXCHANGE_IDS_KEY);
		return value.asString().or("");
    }


	@Override
	public boolean isExchangeIdsEmpty() {
		final StorageValue value = storage.getValue(EXCHANGE_IDS_KEY);
		// Gives true exactly when a value is present under the key, and buildExchangeIdsString
		// branches on that.
		return !value.isNull();
    }


	@Override
	public Optional<String> buildExchangeIdsString() {
		if (isExchangeIdsEmpty()) {
			final StringBuilder sb = new StringBuilder();
			final String extraIds = getExchangeIds();

			if(!StringUtils.isEmpty(extraIds)) {
				sb.append(extraIds);
				// The comma added here is removed by the trailing delete, so stored a,b comes back
				// as a,b; a stored empty string gives an empty but present result.
				sb.append(',');
			}

			//delete the last extra ',' from the string
			if (sb.length() > 0)
				sb.delete(sb.length() - 1, sb.length());
			return Optional.of(sb.toString());
		} else {
			return Optional.absent();
		}

	}

	@Override
	public String toString() {
		final Optional<String> ids = buildExchangeIdsString();
		// An absent Optional, meaning nothing has been stored, prints as empty text.
		return (ids.isPresent()) ? ids.get() : "";
	}

}
