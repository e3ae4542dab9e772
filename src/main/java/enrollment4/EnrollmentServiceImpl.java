/*
 * Enrolls a device by wiping the stored connection state, saving the deployment server URLs,
 * writing connectivity and terms-and-conditions settings, importing certificates, and finally
 * reporting whether configuration is complete. Each public method takes a Continuation but returns
 * its value directly without using it. The private helpers share the injected stores, so their
 * order in enroll matters. resetEnrollment runs the same wipe as enroll and also clears the
 * attestation response, without writing anything new.
 */
package enrollment4;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettings2;
import app.accounts.ConnectionType;
import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import app.agent.EnrollmentManager;
import app.attestation5.AttestationSettings;
import app.auth.AuthPreferences;
import app.util2.StringUtils;
import certificate.install.CertificateInstaller;
import device.snapshot.SnapshotStream;
import enrollment.deviceinfo2.DeviceIdentityProvider;
import enrollment5.PeldaLinModel;
import app.inject.MethodCode;
import terms.conditions.TcState;
import terms.conditions.TcStorage;
import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EnrollmentServiceImpl implements EnrollmentService {

    private final ConnectionSettings connectionSettings;
    private final DeviceIdentityProvider hardwareInfoLocalProvider;

    private final DeployServerManager deploymentServerStorage;
    private final AuthPreferences dsAuthenticationStorage;

    private final ConnectionSettings2 socketConnectionSettings;
    private final TcStorage termsAndConditionsStorage;

    private final SnapshotStream snapshot;
    private final EnrollmentManager agentManager;

    private final int deviceSetting;

    private final AttestationSettings attestationStorageManager;
    private final CertificateInstaller certificateStorage;
    /**
     * Passed to or() on the stored device id, so an absent id is treated the same as an empty one.
     */
    private static final String EMPTY_STRING = "";

    /**
     * The nested Companion class declares no members, so this shared instance carries no state.
     */
    public static final Companion Companion = new Companion();

    private static final Logger LOG = LoggerFactory.getLogger(EnrollmentServiceImpl.class);

    @Inject
    public EnrollmentServiceImpl(
        ConnectionSettings connectionSettings,
        DeviceIdentityProvider hardwareInfoLocalProvider,

        DeployServerManager deploymentServerStorage,
        AuthPreferences dsAuthenticationStorage,

        ConnectionSettings2 socketConnectionSettings,
        TcStorage termsAndConditionsStorage,

        SnapshotStream snapshot,
        EnrollmentManager agentManager,

        @MethodCode int deviceSetting,
        AttestationSettings attestationStorageManager,
        CertificateInstaller certificateStorage
    ) {
        this.connectionSettings = connectionSettings;
        this.hardwareInfoLocalProvider = hardwareInfoLocalProvider;

        this.deploymentServerStorage = deploymentServerStorage;
        this.dsAuthenticationStorage = dsAuthenticationStorage;

        this.socketConnectionSettings = socketConnectionSettings;
        this.termsAndConditionsStorage = termsAndConditionsStorage;

        this.snapshot = snapshot;
        this.agentManager = agentManager;

        this.deviceSetting = deviceSetting;
        this.attestationStorageManager = attestationStorageManager;
        this.certificateStorage = certificateStorage;
    }

    /**
     * Accepted terms record ACCEPTED with the current date; otherwise the state becomes NO_TC and
     * no decision date is written.
     */
    private void updateTermsStatus(final PeldaLinModel connectivityInfo) {
        if (connectivityInfo.isTermsAndConditionAccepted()) {
            termsAndConditionsStorage.setTcState(TcState.ACCEPTED);
            termsAndConditionsStorage.setDecisionDate(new Date());
        } else {
            termsAndConditionsStorage.setTcState(TcState.NO_TC);
        }
    }

    /**
     * Shared by enroll and resetEnrollment: it resets the auth type, server list, connection
     * settings, socket keys and agent auth data, then marks the snapshot stream active.
     */
    private void clearStorage() {
        dsAuthenticationStorage.resetAuthType();
        deploymentServerStorage.clearAll();
        connectionSettings.clear();

        socketConnectionSettings.clearKeys();

        agentManager.resetAuthData();
        snapshot.setActive(true);
    }

    private void applyConnectivity(final PeldaLinModel connectivityInfo) {
        // These two socket flags are set on every enroll, whatever the input holds.
        socketConnectionSettings.setReconnectDisabled(true);
        socketConnectionSettings.setTlsEnabled(true);

        connectionSettings.setSiteName(connectivityInfo.getSiteName());
        connectionSettings.setDeviceClass(connectivityInfo.getDeviceClass());

        LOG.info("PeldaLinModel setting deviceId");

        // The hardware id is tried first, and a new id is generated when that leaves the stored id
        // empty or absent.
        connectionSettings.setDeviceId(hardwareInfoLocalProvider.getId());
        if (StringUtils.isEmpty(connectionSettings.getDeviceId().or(EMPTY_STRING))) {
            connectionSettings.generateDeviceId();
        }

        {
            // A null rule id leaves that setting untouched; otherwise it is narrowed with
            // intValue, so for example 7.9 becomes 7.
            Number ruleId = connectivityInfo.getAddDeviceRuleId();
            if (ruleId != null) {
                int intValue = ruleId.intValue();
                int ruleId_ = intValue;
                connectionSettings.setAddDeviceRuleId(ruleId_);
            }
        }

        // A null or empty device name from the input falls back to the name from the hardware
        // provider.
        if (StringUtils.isNotEmpty(connectivityInfo.getDeviceName())) {
            connectionSettings.setDeviceName(connectivityInfo.getDeviceName());
        } else {
            connectionSettings.setDeviceName(hardwareInfoLocalProvider.getName());
        }

        connectionSettings.setMethod(deviceSetting);

        // The input's auth token is what gets stored through setEnrolledUserEmail.
        connectionSettings.setEnrolledUserEmail(connectivityInfo.getAuthToken());

        agentManager.setConnectionFlag(false);
    }

    /**
     * The stored list is always cleared first, so a null URL list leaves no servers at all. An
     * empty list saves an empty PRIMARY list, and otherwise each URL is parsed with the default
     * factory (arguments 0 and false) in iteration order.
     */
    private void storeServers(final PeldaLinModel connectivityInfo) {
        deploymentServerStorage.clearAll();

        List<String> servers = connectivityInfo.getDsUrls();
        if (servers == null) {
            return;
        }

        ServerList serverList = ServerList.FACTORY.createEmpty();
        Iterator<String> it = servers.iterator();
        while (it.hasNext()) {
            String server = it.next();
            DeploymentServer.Factory factory = DeploymentServer.DEFAULT_FACTORY;
            serverList.add(factory.parse(server, 0, false));
        }

        deploymentServerStorage.saveServers(ConnectionType.PRIMARY, serverList);
    }

    @Override
    public Object getServerCount(Continuation<? super Integer> continuation) {
        // Returns the size of the normalized PRIMARY server list; the continuation is not used.
        return deploymentServerStorage.readNormalizedServers(ConnectionType.PRIMARY).size();
    }

    @Override
    public Object isDeviceConfigured(Continuation<? super Boolean> continuation) {
        // All three checks must pass. For example, imported certificates and two saved servers
        // still give false if the agent reports it is not configured.
        boolean isCertificatesImported = certificateStorage.isCertificateReady();

        // Any settings write under way finishes before the agent is asked whether it is configured.
        connectionSettings.syncAccess();

        boolean isServersSaved;
        ServerList servers = deploymentServerStorage.readNormalizedServers(ConnectionType.PRIMARY);
        // A null list and an empty list both count as no servers saved.
        if (servers != null && !servers.isEmpty()) {
            isServersSaved = true;
        } else {
            isServersSaved = false;
        }

        boolean isConfigured = agentManager.isConfigured();

        LOG.info("Device certificate results: isCertificatesImported {}, isServersSaved {}, hasConnectionConfiguration {}",
                isCertificatesImported, isServersSaved, isConfigured);

        return (isCertificatesImported && isServersSaved && isConfigured) ? true : false;
    }

    @Override
    public Object resetEnrollment(Continuation<? super Boolean> continuation) {
        // Returns true unconditionally; nothing here reports a failure.
        clearStorage();
        attestationStorageManager.clearSafetyNetResponse();
        return true;
    }

    @Override
    public Object enroll(PeldaLinModel connectivityInfo, Continuation<? super Boolean> continuation) {
        LOG.info("Device connectivity info is {}", connectivityInfo);

        // clearStorage has to run before the steps that write settings, because it clears the same
        // stores; running it afterwards would wipe the new servers and connectivity values.
        clearStorage();
        storeServers(connectivityInfo);
        applyConnectivity(connectivityInfo);
        updateTermsStatus(connectivityInfo);

        LOG.info("Device certificate import");

        CertificateInstaller certificateInstaller = certificateStorage;
        String[] clientCertificates;
        {
            // The single client certificate is wrapped in a one-element array, so a null
            // certificate is passed on as [null].
            String[] certificates = new String[1];
            certificates[0] = connectivityInfo.getClientCertificate();
            clientCertificates = certificates;
        }
        {
            // The server certificate collection must not be null here, since toArray is called on
            // it directly.
            Collection collection = connectivityInfo.getServerCertificates();
            Object[] array = collection.toArray(new String[0]);
            String certificatePassword = connectivityInfo.getCertificatePassword();

            certificateInstaller.importCertificates(clientCertificates, (String[]) array, certificatePassword);
            // The result is the full configuration check, not just whether the import succeeded.
            return isDeviceConfigured(continuation);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
