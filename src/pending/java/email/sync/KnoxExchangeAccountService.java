/*
 * Extends the base Exchange account service with the Knox extended account manager. Creation first
 * tries one knoxApi.addAccount call that also carries peak days and hours, sync days, a mapped
 * size limit and a client certificate. That call also receives a user name and address passed
 * through the EmailCorrector. If it returns a negative id, creation falls back to the base path
 * and then applies the sync options separately. Updates run the base update and then apply the
 * sync options, and the builder used for updates also gets the client certificate.
 */
package email.sync;

import android.content.Context;

import com.google.inject.Inject;

import app.certificate.CertificateInfo2;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import app.codec.ByteUtils;
import app.certificate.StringCipher;
import app.email.ExchangeAccountManager.ExchangeAccountBuilder;
import app.email.ExtendedExchangeAccountManager;
import app.resources.Strings;
import app.util2.StringUtils;

import email.exchange.FullExchangeAccount;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.knox.policy.EmailPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnoxExchangeAccountService extends ExchangeAccountServiceBase {
    /**
     * Sync period used when the account has none (0).
     */
    public static final int DEFAULT_SYNC_TYPE = 6;
    public static final int MAX_SYNC_TYPE = 5;
    public static final int SYNC_TYPE_4 = 4;
    public static final int SYNC_TYPE_3 = 3;
    public static final int SYNC_TYPE_2 = 2;
    public static final int SYNC_TYPE_1 = 1;
    /**
     * This and the next constant are size-limit keys in POLICY_VALUE_MAP.
     */
    public static final int FLAG_512 = 512;
    public static final int FLAG_1024 = 1024;
    private static final Logger LOG = LoggerFactory.getLogger(KnoxExchangeAccountService.class);

    /**
     * One bit per day, from Su (bit 0) to Sa (bit 6); for example, Mo and We give 2 | 8 = 10.
     */
    private static final Map<String, Integer> DAY_BITS_BY_NAME = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("Su", 1 << 0);
        put("Mo", 1 << 1);
        put("Tu", 1 << 2);
        put("We", 1 << 3);
        put("Th", 1 << 4);
        put("Fr", 1 << 5);
        put("Sa", 1 << 6);
    }});

    /**
     * Maps an account size limit to a policy level: 2 * 1024 gives 3, and 4, 5 or 7 times 1024 all
     * give 4. Limits not listed are passed through unchanged by mapPolicyFlag.
     */
    private static final Map<Integer, Integer> POLICY_VALUE_MAP = Collections.unmodifiableMap(new HashMap<Integer, Integer>() {{
        put(0, 0);
        put(FLAG_512, 1);
        put(FLAG_1024, 2);
        put(2 * 1024, 3);
        put(4 * 1024, 4);
        put(5 * 1024, 4);
        put(7 * 1024, 4);
        put(10 * 1024, MAX_SYNC_TYPE);
        put(20 * 1024, 6);
        put(50 * 1024, 7);
        put(100 * 1024, 8);
        put(-1, 9);
    }});

    private final ExtendedExchangeAccountManager knoxApi;
    private final CertificateRepository2 certificateStore;
    private final CertificateStore2 certificateEncoder;
    private final UserNameFixProvider userNameFix;

    @Inject
    public KnoxExchangeAccountService(final ExtendedExchangeAccountManager knoxApi,
                                      final CertificateRepository2 certificateStore,
                                      final CertificateStore2 certificateEncoder,
                                      final UserNameFixProvider userNameFix,
                                      final EmailPolicy emailPolicy,
                                      final Context context) {
        super(knoxApi, emailPolicy, context);

        this.knoxApi = knoxApi;
        this.certificateStore = certificateStore;
        this.certificateEncoder = certificateEncoder;
        this.userNameFix = userNameFix;
    }

    /**
     * Sends the sync schedule, peak timing and data sync settings for an account in three separate
     * knoxApi calls. It runs after updates and after the fallback creation, because those paths
     * don't carry these settings.
     */
    private void applySyncOptions(final FullExchangeAccount accountInfo, final long accountId) {
        final int emailSyncInterval;
        final int calendarSyncInterval;

        // With an empty schedule, the single sync interval is used for both email and calendar.
        if (accountInfo.isScheduleEmpty()) {
            emailSyncInterval = accountInfo.getSyncInterval();
            calendarSyncInterval = accountInfo.getSyncInterval();
        } else {
            emailSyncInterval = accountInfo.getEmailSyncInterval();
            calendarSyncInterval = accountInfo.getCalendarSyncInterval();
        }

        knoxApi.setSyncSchedules2(
                emailSyncInterval,
                calendarSyncInterval,
                (accountInfo.isRoamingSyncEnabled() ? 1 : 0),
                accountId);

        knoxApi.setSyncPeakTimings2(
                toDayBitmask(accountInfo.getPeakDays()),
                accountInfo.getPeakStartTime(),
                accountInfo.getPeakEndTime(),
                accountId
        );

        knoxApi.setDataSyncs2(
                accountInfo.isDataSyncEnabled(),
                true, true, true,
                accountId);
    }


    /**
     * For example, a size limit of 1024 gives 2, while 3000 is not a key and is returned as 3000.
     */
    private static int mapPolicyFlag(final FullExchangeAccount accountInfo) {
        final int policyFlag;
        if (POLICY_VALUE_MAP.containsKey(accountInfo.getSizeLimit())) {
            policyFlag = POLICY_VALUE_MAP.get(accountInfo.getSizeLimit());
        } else {
            policyFlag = accountInfo.getSizeLimit();
        }

        return policyFlag;
    }

    /**
     * Returns the encoded certificate content, or an empty array when no certificate is found.
     */
    private byte[] getCertificateBytes(final FullExchangeAccount accountInfo) {
        final CertificateInfo2 certificate = findCertificate(accountInfo);
        final byte[] certificateBytes;
        if (certificate != null) {
            LOG.debug("Found certificate");
            certificateBytes = certificateEncoder.getContent(certificate);
        } else {
            LOG.warn("Cannot find certificate metadata");
            certificateBytes = ByteUtils.empty();
        }
        return certificateBytes;
    }

    /**
     * Looks up a certificate only when a non-empty alias and a certificate type are both set;
     * otherwise returns null.
     */
    private CertificateInfo2 findCertificate(final FullExchangeAccount accountInfo) {
        final String certAlias = accountInfo.getCertificateAlias();
        final String certType = accountInfo.getCertificateType();

        final CertificateInfo2 certificate;
        if (!StringUtils.isEmpty(certAlias) && certType != null) {
            certificate = certificateStore.getCertificateByAliasAndType(certAlias, certType);
        } else {
            certificate = null;
        }
        return certificate;
    }

    /**
     * Returns the certificate's password from CertificateStore2, which callers pass as the
     * thumbprint argument, or null when no certificate is found.
     */
    private String getCertificateThumbprint(final FullExchangeAccount accountInfo) {
        CertificateInfo2 certificate = findCertificate(accountInfo);
        final String password;
        if (certificate != null) {
            LOG.debug("Found certificate");
            password = certificateEncoder.getPassword(certificate);
        } else {
            LOG.warn("Cannot find certificate metadata");
            password = null;
        }
        return password;
    }

    /**
     * ORs together the bits of known day names; unknown names are skipped and an empty set gives
     * 0.
     */
    private static int toDayBitmask(final Set<String> dayNames) {
        int dayBitmask = 0;
        for (final String dayName : dayNames) {
            if (DAY_BITS_BY_NAME.containsKey(dayName)) {
                dayBitmask |= DAY_BITS_BY_NAME.get(dayName);
            }
        }
        return dayBitmask;
    }

    @Override
    protected ExchangeAccountBuilder buildAccountConfig(FullExchangeAccount accountInfo, long accountId) throws EmailAccountException {
        ExchangeAccountBuilder builder = super.buildAccountConfig(accountInfo, accountId);

        builder.setClientAuthCert(getCertificateBytes(accountInfo), getCertificateThumbprint(accountInfo), accountId);

        return builder;
    }

    @Override
    public String getDeviceId() {
        return knoxApi.getDeviceId2();
    }

    @Override
    protected String createEasAccount(final FullExchangeAccount accountInfo) throws EmailAccountException {
        final byte[] certificateBytes = getCertificateBytes(accountInfo);
        final String certificateThumbprint = getCertificateThumbprint(accountInfo);
        // Missing certificate data is an error only when the account names a certificate; accounts
        // without an alias continue with empty bytes and a null thumbprint.
        if (certificateBytes == null
                || certificateBytes.length == 0
                || certificateThumbprint == null) {
            if (!StringUtils.isEmpty(accountInfo.getCertificateAlias())) {
                LOG.error("Certificate is required but not present on a device");
                throw new EmailAccountException(getContext().getString(Strings.certificateRequired));
            }
        }
        int syncType = accountInfo.getEmailSyncPeriod();
        if (syncType == 0) {
            syncType = DEFAULT_SYNC_TYPE;
        }
        final int syncInterval = defaultIfZero(accountInfo.getSyncInterval(), DEFAULT_SYNC_INTERVAL);
        final String protocolVersion = defaultIfEmpty(accountInfo.getProtocolVersion(), DEFAULT_PROTOCOL_VERSION);
        final boolean useSsl = accountInfo.isSslEnabled() || accountInfo.isTlsEnabled();
        final boolean useTls = accountInfo.isTlsEnabled();
        // Sync days use the general sync interval when the schedule is empty and the calendar
        // interval otherwise.
        final int syncDays = accountInfo.isScheduleEmpty() ? accountInfo.getSyncInterval() : accountInfo.getCalendarSyncInterval();

        // The provider decides on each call whether the user name and address are corrected. The
        // corrected values go only to Knox; the returned key is still built from accountInfo.
        final EmailCorrector.CorrectionResult correction = userNameFix.get().correctEmail(accountInfo.getUser(), accountInfo.getEmailAddress());
        long id = knoxApi.addAccount(accountInfo.getDisplayName(),
                correction.getEmailAddress(),
                correction.getUserName(),
                accountInfo.getDomain(), syncType, syncInterval,
                accountInfo.isDefault(),
                accountInfo.getSenderName(),
                protocolVersion,
                accountInfo.getSignature(),
                accountInfo.isVibrateAlways(),
                accountInfo.isVibrateWhenSilent(),
                accountInfo.getServer(),
                useSsl,
                useTls,
                accountInfo.isAcceptAllCertificates(),
                StringCipher.decryptOrOriginal(accountInfo.getPassword(), false),
                accountInfo.getServerPathPrefix(),
                accountInfo.getPeakStartTime(),
                accountInfo.getPeakEndTime(),
                toDayBitmask(accountInfo.getPeakDays()),
                syncDays,
                (accountInfo.isRoamingSyncEnabled() ? 1 : 0),
                0,
                mapPolicyFlag(accountInfo),
                accountInfo.getSyncOption(),
                true,
                1,
                accountInfo.isDataSyncEnabled() ? 1 : 0,
                certificateBytes,
                certificateThumbprint);

        final String result;
        if (id >= 0L) {
            knoxApi.notifyAccountsChanged();
            result = buildAccountKey(accountInfo);
            LOG.debug("EAS account change broadcast with id={}", id);
        } else {
            // The fallback uses addNewAccount2, which takes no certificate, corrected names or
            // schedule data.
            LOG.debug("Failed to create EAS MDMv2.1 account, falling back");
            result = super.createEasAccount(accountInfo);
            // When the fallback succeeds, the key is resolved back to a numeric id by lookup so
            // the schedule settings can be applied to the new account.
            if (result != null && !"DEFERRED_CREATION".equals(result)) {
                id = resolveAccountId(result);
                applySyncOptions(accountInfo, id);
            }
        }


        return result;
    }

    @Override
    protected long updateEasAccount(FullExchangeAccount accountInfo, long accountId) throws EmailAccountException {
        long result = super.updateEasAccount(accountInfo, accountId);

        applySyncOptions(accountInfo, result);

        return result;
    }
}
