/*
 * Supplies the injected CertificateStore by joining a fixed keystore file name to the data
 * directory and passing it, with the cipher factory, bus and message factory, to
 * FileCertificateStore.getInstance, which caches stores by absolute path.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import app.storage2.PathProvider;

import app.settings.ValueEncryptorFactory;

import app.messagebus.MessageBus;

import ds.message.BusMessageFactory;

/**
 * Provides generic certificate Store File. This is <code>singleton</code>.
 */
@Singleton
public class MobiControlCertificateStoreProvider implements Provider<CertificateStore> {

	public static final String MOBICONTROL_KEYSTORE = "mobicontrol.bks";
	private final PathProvider androidEnvironment;
	private final ValueEncryptorFactory settingsStorageCipherFactory;
	private final MessageBus messageBus;
	private final BusMessageFactory dsMessageMaker;

	@Inject
	public MobiControlCertificateStoreProvider(final PathProvider androidEnvironment, final ValueEncryptorFactory settingsStorageCipherFactory,
												final MessageBus messageBus, final BusMessageFactory dsMessageMaker) {
		this.androidEnvironment = androidEnvironment;
		this.settingsStorageCipherFactory = settingsStorageCipherFactory;
		this.messageBus = messageBus;
		this.dsMessageMaker = dsMessageMaker;
	}

	@Override
	public CertificateStore get() {

		// Only the first call for a given absolute path builds a store with these arguments; later
		// calls get that cached store back.
		return FileCertificateStore.getInstance(new File(androidEnvironment.getDataDirectory(), MOBICONTROL_KEYSTORE),
				settingsStorageCipherFactory, messageBus, dsMessageMaker);
	}

}
