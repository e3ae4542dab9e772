/*
 * Manages Exchange ActiveSync accounts through EasAccountService, naming each account by a
 * pipe-joined key of domain, user, server and email address. addAccount either creates the account
 * and returns that key, or returns the marker DEFERRED_CREATION from the certificate branch or
 * when credentials are incomplete. The calendar sync value used at creation is saved in
 * SonyEasPreferences. updateAccount compares the new value with it and, on a difference, deletes
 * the account and returns RECREATION_REQUIRED. Deletion and lookups read the email address back
 * from the key's fourth field.
 */
package email.sync;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.NetworkAddressUtils;
import app.util2.StringUtils;

import certificate.CertificateMetadata;
import certificate.CertificateRepository2;
import certificate.CertificateUsage;
import certificate.UsageCertificateInstaller;

import app.text.Joiner2;

import policy.feature.ApplyResult;

import email.EmailAccountIdMapping;
import email.EmailConfigConstants;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyEasAccountHandler implements EmailAccountService
{
    /**
     * Used only by resolvePort, when the server string carries no explicit port.
     */
    private static final int SSL_PORT = 443;
    private static final int HTTP_PORT = 80;
    private static final Logger LOG = LoggerFactory.getLogger( SonyEasAccountHandler.class );

    private final EasAccountService accountService;
    private final UsageCertificateInstaller certificateManager;
    private final CertificateRepository2 accountStore;
    /**
     * Holds the calendar sync value saved at the last creation: createAccount writes it,
     * updateAccount reads it and deleteAccount clears it.
     */
    private final SonyEasPreferences calendarSettings;

    @Inject
    public SonyEasAccountHandler( final EasAccountService acctSvc, final UsageCertificateInstaller certMgr,
                                  final CertificateRepository2 certStore, final SonyEasPreferences prefs )
    {
        accountService = acctSvc;
        certificateManager = certMgr;
        accountStore = certStore;
        calendarSettings = prefs;
    }

    private static String buildAccountKey( final FullExchangeAccount fullAccount )
    {
        final String domain = fullAccount.getDomain() == null ? "\\NULL\\" : fullAccount.getDomain();
        return Joiner2.on( "|" ).join( domain, fullAccount.getUser(), fullAccount.getServer(), fullAccount.getEmailAddress() );
    }

    private void createAccount( final FullExchangeAccount fullAccount ) throws EmailAccountException
    {
        // All arguments are evaluated before the service call, so checkUseSsl throws first when
        // isAllowForwarding is set. The port and the SSL flag both follow isDefaultAccount unless
        // the server names a port, and the alias is empty when no certificate is found.
        accountService.createAccount(
                fullAccount.getDisplayName(),
                fullAccount.getEmailAddress(),
                fullAccount.getUser(),
                fullAccount.getPassword(),
                fullAccount.getDomain(),
                fullAccount.getServer(),
                resolvePort( fullAccount ),
                checkUseSsl( fullAccount ),
                fullAccount.isVibrateWhenSilent(),
                resolveCertAlias( fullAccount.getSignature(), fullAccount.getSyncSchedule() ),
                fullAccount.isPolicyEnforced() );

        // remember the calendar sync setting
        calendarSettings.setCalendarSync( fullAccount.isPolicyEnforced() );
    }

    /**
     * Returns the stored alias, or an empty string when either value is blank, no certificate
     * matches or the alias is blank. hasClientCert treats empty as not found.
     */
    private String resolveCertAlias( final String issuer, final String serial )
    {
        if ( StringUtils.hasText( serial ) && StringUtils.hasText( issuer ) )
        {
            final CertificateMetadata info = accountStore.getCertificateByAliasAndType( issuer, serial );

            if ( info != null && StringUtils.hasText( info.getAlias() ) )
                return info.getAlias();
        }

        return "";
    }

    private static String extractEmailFromKey( final String accountKey )
    {
        // Reads only the fourth field, the email address in keys from buildAccountKey. An id with
        // fewer than four fields gives an empty string.
        final String[] parts = EmailConfigConstants.PIPE_SPLIT_PATTERN.split( accountKey );
        return parts.length > 3 ? parts[3] : "";
    }

    /**
     * A port parsed from the server string wins. Otherwise a default account gets 443 and any
     * other account 80, the same flag checkUseSsl returns for SSL.
     */
    protected static int resolvePort( final FullExchangeAccount fullAcct )
    {
        final Optional<Integer> portOpt = NetworkAddressUtils.extractPort( fullAcct.getServer() );

        if ( portOpt.isPresent() )
            return portOpt.get();

        return ( fullAcct.isDefaultAccount() ) ? SSL_PORT : HTTP_PORT;
    }

    private static boolean calendarSyncChanged( final FullExchangeAccount fullAccount, final Optional<Boolean> current )
    {
        // True when nothing is saved yet or the saved value differs from isPolicyEnforced.
        // Example: saved true and account false give true; saved false and account false give
        // false.
        return !current.isPresent() || ( current.get() != fullAccount.isPolicyEnforced() );
    }

    private static boolean requiresCertImport( final FullExchangeAccount fullAccount )
    {
        // must be the default account
        if ( !fullAccount.isDefaultAccount() )
            return false;

        // Both values feed the certificate alias lookup, so with either one blank no import is
        // attempted.
        if ( StringUtils.isBlank( fullAccount.getSyncSchedule() ) || StringUtils.isBlank( fullAccount.getSignature() ) )
        {
            LOG.info( "cert import is not required since serial/issuer is missing" );
            return false;
        }

        return true;
    }

    private boolean hasClientCert( final FullExchangeAccount fullAccount )
            throws EmailAccountException
    {
        // Reached only when requiresCertImport is true, because addAccount short-circuits, so
        // other accounts never hit these exceptions.
        if ( !certificateManager.isSupported() )
            throw new EmailAccountException( "Client certificate for EAS authentication is not supported on this device" );

        final String certSdAlias = resolveCertAlias( fullAccount.getSignature(), fullAccount.getSyncSchedule() );

        if ( StringUtils.isBlank( certSdAlias ) )
            throw new EmailAccountException( String.format( "Failed to find cert alias. issuer: %s | serial: %s ",
                    fullAccount.getSignature(), fullAccount.getSyncSchedule() ) );

        // False means no certificate is installed for email usage yet, which sends addAccount down
        // the certificate branch.
        return certificateManager.isInstalled( certSdAlias, CertificateUsage.USAGE_EMAIL );
    }

    private static boolean hasMissingCredentials( final FullExchangeAccount fullAccount )
    {
        final boolean missingEmailInfo;
        missingEmailInfo = StringUtils.isEmpty( fullAccount.getUser() ) || StringUtils.isEmpty( fullAccount.getEmailAddress() );

        final boolean missingPassword;
        // A signature can stand in for the password; only both empty counts as missing. Example:
        // user and email set, password empty and signature present give false.
        missingPassword = StringUtils.isEmpty( fullAccount.getPassword() ) && StringUtils.isEmpty( fullAccount.getSignature() );
        return missingEmailInfo || missingPassword;
    }

    private static boolean checkUseSsl( final FullExchangeAccount fullAcct ) throws EmailAccountException
    {
        if ( fullAcct.isAllowForwarding() )
        {
            // configured to use TLS security
            throw new EmailAccountException( "Sony EAS client does not support TLS security (use SSL instead)" );
        }
        return fullAcct.isDefaultAccount();
    }

    private ApplyResult installClientCert( final FullExchangeAccount fullAcct )
    {
        return certificateManager.removeCertificate( fullAcct.getSignature(), fullAcct.getSyncSchedule(), CertificateUsage.USAGE_EMAIL );
    }

    @Override
    public boolean deleteAccount( final String id ) throws EmailAccountException
    {
        LOG.debug( "Begin - deleting: {}", id );

        // The service deletes by email address, so the id needs a non-blank fourth field.
        final String emailAddress = extractEmailFromKey( id );
        if ( StringUtils.isBlank( emailAddress ) )
        {
            LOG.error( "Don't have an email address! {}", id );
            throw new EmailAccountException( "Do not have an email address to delete" );
        }

        accountService.deleteAccount( emailAddress );
        // Clearing the saved value makes the next updateAccount see no setting and report a
        // change.
        calendarSettings.clearCalendarSync();

        LOG.debug( "End" );
        return true;
    }

    @Override
    public String getEmailAddress( final String id ) throws EmailAccountException
    {
        final String[] parts = EmailConfigConstants.PIPE_SPLIT_PATTERN.split( id );
        // Unlike extractEmailFromKey, an id with fewer than four fields is returned whole rather
        // than as empty.
        return parts.length > 3 ? parts[3] : id;
    }

    @Override
    public String updateAccount( final String id, final FullExchangeAccount fullAcct ) throws EmailAccountException
    {
        if ( calendarSyncChanged( fullAcct, calendarSettings.getCalendarSync() ) )
        {
            // have to re-import account to override calendar sync setting
            LOG.info( "Calendar sync value changed, need to delete and recreate account" );
            deleteAccount( id );

            // The account is already deleted at this point, and the returned marker is not a
            // usable key.
            return "RECREATION_REQUIRED";
        }

        LOG.debug( "Update not required" );
        return id;
    }

    @Override
    public String addAccount( final FullExchangeAccount fullAcct, final EmailAccountIdMapping extraInfo )
            throws EmailAccountException
    {
        LOG.debug( "Begin" );

        // Certificate handling is checked before credentials, and hasClientCert runs only for
        // accounts that need an import. Its exceptions propagate to the caller.
        if ( requiresCertImport( fullAcct ) && !hasClientCert( fullAcct ) )
        {
            final ApplyResult result = installClientCert( fullAcct );

            if ( result != ApplyResult.SUCCESS )
                throw new EmailAccountException( "Failed to add client cert for pending install" );

            // do not attempt account creation until after cert is installed
            return "DEFERRED_CREATION";
        }
        else if ( hasMissingCredentials( fullAcct ) )
        {
            // credentials are incomplete, account creation is deferred
            LOG.info( "Pending account id={}", fullAcct.getId() );
            return "DEFERRED_CREATION";
        }
        else
        {
            // Only this branch creates an account; both other branches return the same marker
            // instead of a key.
            createAccount( fullAcct );
            final String key = buildAccountKey( fullAcct );
            LOG.debug( "End - id: {}", key );

            return key;
        }
    }

    @Override
    public Optional<String> findAccountId( final ExchangeAccount2 acct, final EmailAccountIdMapping extraInfo )
            throws EmailAccountException
    {
        // Only the stored native id is used and acct is ignored. The result is the email address,
        // not the full key.
        if ( extraInfo != null && extraInfo.getNativeId() != null )
        {
            final String emailAddress = extractEmailFromKey( extraInfo.getNativeId() );
            if ( StringUtils.hasText( emailAddress ) )
                return Optional.of( emailAddress );
        }

        return Optional.absent();
    }

    @Override
    public String getDeviceId() throws EmailAccountException
    {
        return accountService.getDeviceId();
    }
}
