/*
 * Enrolls the device from a DSE response: enroll rewrites the enrollment URL for this device
 * family, fetches the DSE model, and, when it lists deployment servers, checks that it targets
 * this family and overwrites the stored server list, site, class, name, root certificates and
 * add-device rule. The server list is reordered so the entry starting with the enrollment host
 * comes first. A response without servers ends in an exception, audited as an enrollment failure
 * when the DSE sent an error message and as a trusted-channel failure otherwise.
 */
package app.dse;

import enrollment2.EnrollmentException;
import enrollment2.EnrollmentModel;
import enrollment2.ServerConnectionException;
import enrollment2.ServerUnreachableException;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionType;
import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import app.platform.OsSubType;
import app.util2.StringUtils;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.common.kickoff.services.dse.DseEnrollmentModel;
import net.quaritor.ssl.RootCertificateManager;
import net.quaritor.ssl.RootCertificateStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DseEnrollmentService {
    /**
     * Family code used for OS subtype 85; EnrollUrlHelper rewrites URLs to the EnrollInfo path for
     * this code and for 6.
     */
    @Deprecated
    public static final int LEGACY_DEVICE_FAMILY = 4;

    /**
     * Stored unchanged, token included, when the DSE returns no device name.
     */
    private static final String DEFAULT_DEVICE_NAME = "SyveTro %AUTONUM%";
    private static final Logger LOG = LoggerFactory.getLogger(DseEnrollmentService.class);
    private final DeployServerManager dsListStore;
    private final ConnectionSettings deviceSettings;
    private final DseEnrollmentClient dseClient;
    private final RootCertificateManager rootCertManager;
    private final RootCertificateStorage rootCertStorage;
    private final Integer deviceFamily;
    private final AuditSink auditLog;

    @Inject
    public DseEnrollmentService(DseEnrollmentClient dseClient,
                                DeployServerManager dsListStore,
                                ConnectionSettings deviceSettings,
                                RootCertificateManager rootCertManager,
                                RootCertificateStorage rootCertStorage,
                                @OsSubType Integer deviceFamily,
                                AuditSink auditLog) {

        this.dseClient = dseClient;
        this.dsListStore = dsListStore;
        this.deviceSettings = deviceSettings;
        this.rootCertManager = rootCertManager;
        this.rootCertStorage = rootCertStorage;
        this.deviceFamily = deviceFamily;
        this.auditLog = auditLog;
    }

    /**
     * Each name's array index is passed as the second argument of fromAddress and false as the
     * third, so array order carries into the list; an empty array gives an empty list.
     */
    protected static ServerList buildDsListSpec(String[] names) {
        List<DeploymentServer> defs = new ArrayList<>();

        for (int i = 0; i < names.length; ++i) {
            defs.add(DeploymentServer.fromAddress(names[i], i, false));
        }

        return ServerList.of(defs);
    }

    /**
     * Case-insensitive prefix match that returns the first hit: host "ds1" matches "DS1:5494" but
     * not "backup-ds1"; null when nothing matches.
     */
    private static String findMatchingEntry(String[] dsList, String compareName) {
        for (String entry : dsList) {
            if (entry.toLowerCase().startsWith(compareName.toLowerCase())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Subtype 85 gives 4, 95 gives 6, any other -1; with -1, EnrollUrlHelper skips the EnrollInfo
     * rewrite since it rewrites only for 4 or 6.
     */
    private int expectedDeviceFamily() {
        if (this.deviceFamily.intValue() == 85) {
            return LEGACY_DEVICE_FAMILY;
        } else if (this.deviceFamily.intValue() == 95) {
            return 6;
        } else {
            return -1;
        }
    }

    private boolean matchesDeviceFamily(DseEnrollmentModel dseEnrollment) {
        return expectedDeviceFamily() == dseEnrollment.getDeviceFamily();
    }

    /**
     * Only logs; whether to fail is decided in enroll, so messages are logged even when the
     * response also lists servers.
     */
    private static void logServerErrors(String errorLogMessage, String errorUserMessage) {
        if (StringUtils.isNotEmpty(errorLogMessage)) {
            LOG.error("DSE json error message: {}", errorLogMessage);
        }

        if (StringUtils.isNotEmpty(errorUserMessage)) {
            LOG.error("DSE json USER error message: {}", errorUserMessage);
        }
    }

    /**
     * List.remove(Object) drops only the first equal entry, so a later duplicate stays; [a, b, c]
     * with b gives [b, a, c].
     */
    private static String[] moveToFront(String itemToMove, String[] dsList) {
        List<String> list = new LinkedList<>(Arrays.asList(dsList));
        list.remove(itemToMove);
        list.add(0, itemToMove);

        return list.toArray(new String[0]);
    }

    private void applyEnrollment(DseEnrollmentModel dseEnrollment, String enrollmentId) {
        final String[] dsList = resolveDsList(dseEnrollment.getDsList(), enrollmentId);
        final ServerList dsListSpec = buildDsListSpec(dsList);

        // Replace the stored DS lists with the ones from the DSE
        dsListStore.clearAll();
        // Because clearAll runs first, only the DSE servers remain afterwards, all under PRIMARY,
        // with entries filtered out by withoutExcluded.
        dsListStore.saveServers(ConnectionType.PRIMARY, dsListSpec.withoutExcluded());

        deviceSettings.setSiteName(dseEnrollment.getSiteName());
        deviceSettings.setDeviceClass(dseEnrollment.getDeviceClass());

        // Use DEFAULT_DEVICE_NAME if DSE fails to provide a name.
        if (StringUtils.isNotEmpty(dseEnrollment.getDeviceName())) {
            deviceSettings.setDeviceName(dseEnrollment.getDeviceName());
        } else {
            LOG.warn("DSE did provide a device name, using default: {}", DEFAULT_DEVICE_NAME);
            deviceSettings.setDeviceName(DEFAULT_DEVICE_NAME);
        }

        // Backups are removed, then the DSE roots are written to settings storage and only then
        // imported from it, so the import sees the new set.
        rootCertManager.removeBackupCertificates();
        rootCertStorage.storeAllCertificates(dseEnrollment.getRootCertificates());
        rootCertManager.importCertificatesFromSettingsStorage();

        deviceSettings.setAddDeviceRuleId(dseEnrollment.getAddDeviceRuleId());
    }

    /**
     * Returns the same array when nothing matches, otherwise a new array with the match first.
     */
    private static String[] prioritizeDsList(String[] dsList, String enrollmentHost) {
        final String prioritizedEntry = findMatchingEntry(dsList, enrollmentHost);

        if (prioritizedEntry == null) {
            return dsList;
        }

        LOG.debug("Move {} to top of DSList", prioritizedEntry);
        return moveToFront(prioritizedEntry, dsList);
    }

    /**
     * A subtype-95 device expects 6 and rejects a response reporting 4; for any unlisted subtype
     * the expected -1 must also be what the DSE reports.
     */
    protected void checkDeviceFamily(DseEnrollmentModel dseEnrollmentModel) throws ServerConnectionException {
        if (!matchesDeviceFamily(dseEnrollmentModel)) {
            LOG.error("Enrollment URL is not for this device! Rule device family: {} Device device family {}", dseEnrollmentModel.getDeviceFamily(), expectedDeviceFamily());
            throw new ServerUnreachableException("Enrollment URL is not for this device family");
        }
    }

    public void enroll(EnrollmentModel enrollmentModel) throws EnrollmentException {
        // The rewritten model, not the caller's, is used both for the fetch and for host
        // prioritization.
        final EnrollmentModel dseEnrollModel = EnrollUrlHelper.withDeviceFamily(enrollmentModel, expectedDeviceFamily());
        final DseEnrollmentModel dseEnrollment = dseClient.fetchEnrollmentModel(dseEnrollModel);
        logServerErrors(dseEnrollment.getErrorLogMessage(), dseEnrollment.getErrorUserMessage());

        // At least one server counts as success even if error messages came too; those were only
        // logged above.
        if (dseEnrollment.getDsList().length > 0) {
            checkDeviceFamily(dseEnrollment);
            applyEnrollment(dseEnrollment, dseEnrollModel.getEnrollmentId());
        } else if (StringUtils.isNotEmpty(dseEnrollment.getErrorLogMessage())) {
            auditLog.record(new AuditEvent(new Date(), AuditEventType.ENROLLMENT, AuditOutcome.FAILURE, ""));
            throw new ServerConnectionException("DSE error message: " + dseEnrollment.getErrorLogMessage());
        } else {
            // No servers and no error message, which includes the blank model the client returns
            // for an unparsable body.
            auditLog.record(new AuditEvent(new Date(), AuditEventType.INITIATION_OR_TERMINATION_OF_TRUSTED_CHANNEL,
                    AuditOutcome.FAILURE, "Failed to connect to DSE: " + dseEnrollModel.toString()));
            throw new EnrollmentException("Failed to connect to DSE: " + dseEnrollModel.toString());
        }
    }

    /**
     * URI.getHost is null for an id without a host part, such as a bare "ds1/enroll"; then, and on
     * syntax errors, the DSE order is kept.
     */
    String[] resolveDsList(String[] remoteDsNames, String enrollmentId) {
        try {
            final String enrollHost = new URI(enrollmentId).getHost();

            if (enrollHost == null) {
                LOG.error("Parsed null host from {}", enrollmentId);
                return remoteDsNames; // no prioritization possible
            }

            return prioritizeDsList(remoteDsNames, enrollHost);
        } catch (URISyntaxException e) {
            LOG.error("Could not parse host from {}", enrollmentId, e);
            return remoteDsNames; // no prioritization possible
        }
    }
}
