package app.discovery;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.remote.DeploymentServerDiscoveryHttpNetworkManager;
import app.remote.RemoteFileDownloader;
import app.remote.RemoteInfoClient;
import app.remote.SotiServicesDiscoveryHttpNetworkManager;

import certificate.install.CertificateImporter;
import certificate.install.CertificateInstaller;

import cloudsync.ConfigDownloader;
import cloudsync.FileListProvider;
import cloudsync.RecordRepository;
import cloudsync.StoredFileListProvider;
import cloudsync.TallaZoDseDiscoveryRepositoryImpl;
import cloudsync.TallaZoServicesDiscoveryRepositoryImpl;

/**
 * The enrolment screen's server discovery (written: the first commit binds these interfaces in no
 * module that stands in its tree). Each interface gets the one class of the tree that implements
 * it: the stored deployment servers as the DSE group's hosts, the services discovery of an
 * enrolment id, the restful API check of a server URL, the TLS setting and the server certificates they apply
 * (on the plain device: CertificateImporter).
 */
@ManagedModes
@ModuleId("enrollment-discovery")
public class EnrollmentDiscoveryModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ServerAddressSource.class).to(EnrollmentServerAddresses.class);
        bind(FileListProvider.class).to(StoredFileListProvider.class);
        bind(TlsSettingsSetter.class).to(TlsSettingsApplier.class);
        bind(DiscoveryConfigurator.class).to(BaseDiscoveryConfigurator.class);
        bind(CertificateInstaller.class).to(CertificateImporter.class);
        bind(RemoteFileDownloader.class).to(DeploymentServerDiscoveryHttpNetworkManager.class);
        bind(RemoteInfoClient.class).to(SotiServicesDiscoveryHttpNetworkManager.class);
        bind(ConfigDownloader.class).to(TallaZoDseDiscoveryRepositoryImpl.class);
        bind(RecordRepository.class).to(TallaZoServicesDiscoveryRepositoryImpl.class);
    }
}
