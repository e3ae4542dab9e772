/*
 * Reads Exchange and Gmail account records out of one settings section named XEAS. Each account's
 * values sit under per-field keys carrying the account index, and the section also holds an
 * account count. loadAccount builds an account through the injected factory and fills it field by
 * field, using empty, zero or false for missing values. It then attaches a hash of that index's
 * other entries. getAccounts and updateAccount walk indices 0 to count-1 through loadAccount, and
 * subclasses add their own fields and fix which account type the store reports.
 */
package email.exchange;

import app.util2.StringUtils;

import java.util.HashMap;
import java.util.Map;

import app.email.AccountSource;
import app.email.EmailAccount2;
import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import email.EmailType;

/**
 * Abstract implementation of account store
 */
public abstract class AbstractAccountStore extends SectionPayload implements AccountSource
{

	public static final String POLICY_HASH = "policy_hash";

	public static final String PROTOCOL_NAME = "XEAS";

	/**
	 * Sentinel index that loadAccount refuses with IllegalArgumentException.
	 */
	protected static final int INDEX_UNSET = -10;
	
	private static final short DEFAULT_SHORT_VALUE = 24;

	private static final int DEFAULT_INT_VALUE = 16;



	/**
	 * Value that toStorageIndex gives for a stored -1.
	 */
	private static final int INDEX_NONE = -2;

	public static final SettingsKey accountCountKey = SettingsKey.of(PROTOCOL_NAME, "accountCount");

	public static final SettingsKey idKey = SettingsKey.of(PROTOCOL_NAME, "id");
	public static final SettingsKey payloadIdKey = SettingsKey.of(PROTOCOL_NAME, "PayloadId");
	public static final SettingsKey domainKey = SettingsKey.of(PROTOCOL_NAME, "domain");
	public static final SettingsKey serverKey = SettingsKey.of(PROTOCOL_NAME, "server");


	public static final SettingsKey userKey = SettingsKey.of(PROTOCOL_NAME, "user");

	public static final SettingsKey emailAddressKey = SettingsKey.of(PROTOCOL_NAME, "emailAddress");

	public static final SettingsKey displayNameKey = SettingsKey.of(PROTOCOL_NAME, "displayName");

	public static final SettingsKey emailSyncPeriodKey = SettingsKey.of(PROTOCOL_NAME, "emailSyncPeriod");


	public static final SettingsKey passwordKey = SettingsKey.of(PROTOCOL_NAME, "password");


	public static final SettingsKey typeKey = SettingsKey.of(PROTOCOL_NAME, "type");
	public static final SettingsKey peakDaysKey = SettingsKey.of(PROTOCOL_NAME, "peakDays");

	public static final SettingsKey peakSyncScheduleKey = SettingsKey.of(PROTOCOL_NAME, "peakSyncSchedule");
	public static final SettingsKey peakStartTimeKey = SettingsKey.of(PROTOCOL_NAME, "peakStartTime");
	public static final SettingsKey peakEndTimeKey = SettingsKey.of(PROTOCOL_NAME, "peakEndTime");
	public static final SettingsKey offpeakSyncScheduleKey = SettingsKey.of(PROTOCOL_NAME, "offpeakSyncSchedule");
	public static final SettingsKey syncInRoamingKey = SettingsKey.of(PROTOCOL_NAME, "syncInRoaming");

	public static final SettingsKey enableSimpleSyncKey = SettingsKey.of(PROTOCOL_NAME, "enableSimpleSync");

    public static final SettingsKey calendarSyncEnabledKey = SettingsKey.of(PROTOCOL_NAME, "calendarSyncEnabled");
    public static final SettingsKey calendarSyncPeriodKey = SettingsKey.of(PROTOCOL_NAME, "calendarSyncPeriod");

    public static final SettingsKey allowHtmlKey = SettingsKey.of(PROTOCOL_NAME, "allowHtml");
    public static final SettingsKey emailSizeKey = SettingsKey.of(PROTOCOL_NAME, "emailSize");

    public static final SettingsKey userCertIssuerKey = SettingsKey.of(PROTOCOL_NAME, "UserCertIssuer");
    public static final SettingsKey userCertSnKey = SettingsKey.of(PROTOCOL_NAME, "UserCertSn");

	private final AccountFactory accountFactory;

	/**
	 * getAccounts returns only accounts whose loaded type equals this value, which keeps the two
	 * store kinds apart although they read the same section.
	 */
	private final EmailType accountType;


    /**
     * Instantiates a new abstract account store.
     *
     * @param storage
     *            the storage
     */
    protected AbstractAccountStore(SettingsStorage storage,
								   final AccountFactory accountFactory,
								   final EmailType accountType)
    {
        super(PROTOCOL_NAME, storage);
		this.accountFactory = accountFactory;
		this.accountType = accountType;
    }

    /**
     * Writes user, password and address back under the given index; every other field stays as
     * stored.
     */
    private void storeCredentials(final int index, final ExchangeAccount2 account) {
        storage.setValue(userKey.withIndex(index), StorageValue.of(account.getUser()));
        storage.setValue(passwordKey.withIndex(index), StorageValue.of(account.getPassword()));
        storage.setValue(emailAddressKey.withIndex(index), StorageValue.of(account.getEmailAddress()));
    }


	/**
	 * Copies into a fresh section every entry whose key ends with the index digits, except keys
	 * starting with policy_hash and the key equal to the excluded id, and returns the hash of that
	 * copy; index -1 copies the whole section. The match is on key text, so for index 1 a key
	 * ending in 11 is included too.
	 */
	private String filterSettingsForIndex(String protocolName, int index, String excludedSettingId) {
		SettingsSection section = storage.getSection(protocolName);
		SettingsSection targetSection = new SettingsSection(protocolName);
		String suffix = String.valueOf(index);
		for (String key : section.getKeys()) {
			if (index == -1 || (key.endsWith(suffix) && !key.startsWith(POLICY_HASH) && !key.equals(excludedSettingId))) {
				targetSection.putEntry(key, section.getEntry(key));
			}
		}
		return targetSection.computeHash();
	}

	/**
     * Maps a stored value: -1 becomes {@link #INDEX_NONE}, 0 becomes -1, any other value stays.
     *
     * @param index
     *            the stored value
     * @return the mapped value
     */
    protected static int toStorageIndex(int index)
    {
		// Example: a stored schedule of -1 becomes -2, 0 becomes -1, and 30 stays 30.
		int resultIndex = index;
		switch (resultIndex) {
			case -1:
				resultIndex = INDEX_NONE;
				break;
			case 0:
				resultIndex = -1;
				break;
    	}
		return resultIndex;
    }

    /**
     * Gets the string value, reading it a second time when it is empty
     *
     * @param settingsKey
     *            the settings key
     * @param accountIndex
     *            the account index
     * @return the string value
     */
    private String getNonBlankString(SettingsKey settingsKey, int accountIndex)
    {
    	String result = getString(settingsKey, accountIndex);

		if (StringUtils.isEmpty(result)) {
			result = getString(settingsKey, accountIndex);
		}
		return result;
    }

    /**
     * Gets the boolean.
     *
     * @param settingsKey
     *            the settings key
     * @param accountIndex
     *            the account index
     * @return the boolean
     */
    protected boolean getBoolean(SettingsKey settingsKey, int accountIndex)
    {
        // Key gets an empty suffix, then the index; a value that yields no boolean reads as false.
        StorageValue value = storage.getValue(settingsKey.withSuffix("").withIndex(accountIndex));

		return value.asBoolean().or(false);
    }


	/**
     * Gets the int.
     *
     * @param settingsKey
     *            the settings key
     * @param accountIndex
     *            the account index
     * @return the int
     */
    protected int getInt(SettingsKey settingsKey, int accountIndex)
    {
		// Same key shape as getBoolean; a value with no integer reading gives 0, so unset schedule
		// and time fields load as 0.
		StorageValue value = storage.getValue(settingsKey.withSuffix("").withIndex(accountIndex));

		return value.asInteger().or(0);
	}

    /**
     * Gets the string.
     *
     * @param settingsKey
     *            the settings key
     * @param accountIndex
     *            the account index
     * @return the string
     */
    protected String getString(SettingsKey settingsKey, int accountIndex)
    {
		// Unset strings come back as empty text, so loadAccount sees empty fields for absent keys.
		StorageValue value = storage.getValue(settingsKey.withSuffix("").withIndex(accountIndex));

		return value.asString().or("");
    }

    public void updateAccount(ExchangeAccount2 account)
    {
        // Each index is loaded in full just to compare ids; every index whose id matches gets the
        // credentials, so duplicated ids are all updated.
        final int numAccounts = getAccountCount();

        for (int i = 0; i < numAccounts; i++) {
            if (loadAccount(i).getId().equals(account.getId())) {
                storeCredentials(i, account);
            }
        }
    }

	@Override
	public Map<String, EmailAccount2> getAccounts() {
		// Keys are upper-cased ids, so ids differing only in case collapse into one entry and the
		// highest such index wins.
		Map<String, EmailAccount2> result = new HashMap<>();
		int count = getAccountCount();
		for (int i = 0; i < count; i++) {
			EmailAccount2 account = loadAccount(i);
			if (account.getType() == accountType) {
				result.put(account.getId().toUpperCase(), account);
			}
		}
		return result;
	}

	public void loadExtraSettings(final String protocolName, final int accountIndex, final ExchangeAccount2 account) {
		// The extra id is the value stored under a key named after the account id, read with index
		// -1; the extra setting is the index-filtered hash that leaves that same key out.
		account.setExtraId(getString(SettingsKey.of(protocolName,
				account.getId()), -1));
		account.setExtraSetting(this.filterSettingsForIndex(protocolName,
				accountIndex,
				account.getId()));
    }

	/**
	 * Removes the specified keys from storage
	 *
	 * @param keysToRemove
	 *            a list of keys to remove
	 */
	protected void removeKeys(final String... keysToRemove) {
		// Keys are removed one by one in the order given.
		for(String key : keysToRemove)
			storage.remove(key);
	}

	/**
     * Loads the account with the specified index 
     *
     * @param accountIndex
     *            the specific account index
     * @return the loaded account
     */
    public ExchangeAccount2 loadAccount(int accountIndex) {

		// Only the -10 sentinel is rejected; other indices, including ones at or past the count,
		// are read and yield default values.
		if(accountIndex == INDEX_UNSET)
			throw new IllegalArgumentException("Index for reading is not set properly");

		final FullExchangeAccount account = accountFactory.create();
		account.setId(getString(idKey, accountIndex));
		// Type is parsed from stored text, and it decides whether getAccounts keeps the account.
		account.setType(EmailType.fromString(getString(typeKey, accountIndex)));
		account.setDomain(getString(domainKey, accountIndex));
		account.setServer(getString(serverKey, accountIndex));
		account.setUser(getString(userKey, accountIndex));
		account.setPassword(getString(passwordKey, accountIndex));
		account.setEmailAddress(getString(emailAddressKey, accountIndex));
		account.setEmailSyncPeriod(getInt(emailSyncPeriodKey, accountIndex));
		account.setSyncInRoaming(getBoolean(syncInRoamingKey, accountIndex));
		// Both schedules go through toStorageIndex, so a stored 0 reaches the account as -1 and a
		// stored -1 as -2.
		account.setOffpeakSyncSchedule(toStorageIndex(getInt(offpeakSyncScheduleKey, accountIndex)));
		account.setPeakSyncSchedule(toStorageIndex(getInt(peakSyncScheduleKey, accountIndex)));
		account.setPeakStartTime(getInt(peakStartTimeKey, accountIndex));
		account.setPeakEndTime(getInt(peakEndTimeKey, accountIndex));
		account.setPeakDays(getString(peakDaysKey, accountIndex));
		account.setCalendarSyncEnabled(getBoolean(calendarSyncEnabledKey, accountIndex));
		account.setCalendarSyncPeriod(getInt(calendarSyncPeriodKey, accountIndex));
		account.setAllowHtml(getBoolean(allowHtmlKey, accountIndex));
		account.setEmailSize(getInt(emailSizeKey, accountIndex));
		// Issuer and serial use the read that repeats once when the first result is empty.
		account.setUserCertIssuer(getNonBlankString(userCertIssuerKey, accountIndex));

		final String userCertSn = getNonBlankString(userCertSnKey, accountIndex);
		if (userCertSn == null) {
			account.setCertSerial(null);
		} else {
			account.setCertSerial(userCertSn);
		}
		account.setSimpleSyncEnabled(getBoolean(enableSimpleSyncKey, accountIndex));
		// When the account reports an empty schedule, peak days are cleared and the peak window is
		// set to start 1 and end 1572864, replacing the values read above.
		if (account.isScheduleEmpty()) {
			account.setPeakDays("");
			account.setPeakStartTime(1);
			account.setPeakEndTime(1572864);
		}
		String displayName = getString(displayNameKey, accountIndex);

		// A missing display name falls back to the user name, which may itself be empty.
		if (StringUtils.isEmpty(displayName)) {
			displayName = account.getUser();
		}
		account.setDisplayName(displayName);
		account.setPayloadId(getString(payloadIdKey, accountIndex));
		// Runs after every field is set so the payload sees the finished account; extra settings
		// come last and need the id set above.
		account.updatePayload(this);
		loadExtraSettings(PROTOCOL_NAME, accountIndex,
				account);
        return account;
    }

    public int getAccountCount() {
		// The count is a single un-indexed value; when it is unset it reads as 0 and the store
		// reports no accounts.
		StorageValue value = storage.getValue(accountCountKey.withSuffix("") );
		return value.asInteger().or(0);
    }
}
