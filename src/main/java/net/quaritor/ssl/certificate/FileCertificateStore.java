package net.quaritor.ssl.certificate;

import com.google.common.base.Optional;

import app.util2.DigestUtils;
import app.util2.FileUtils2;
import app.util2.HashAlgorithm;
import app.util2.StreamUtils;
import app.util2.StringUtils;

import certificate.CertificateUtils;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.ssl.KeyStorePasswordProvider;

import app.settings.SettingsLoadException;
import app.settings.ValueCipher;
import app.settings.ValueEncryptorFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

/**
 * File backed certificate store.
 */
public class FileCertificateStore implements CertificateStore {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileCertificateStore.class);
	/**
	 * One instance per absolute path, so the synchronized methods serialize every access to a
	 * given keystore file within this process. A later call for the same path gets the first
	 * instance, keeping the collaborators it was built with.
	 */
	private static final ConcurrentHashMap<String, FileCertificateStore> FILE_CERTIFICATE_STORES = new ConcurrentHashMap<>();
	private static final String LOG_FORMAT_STATE_ALIAS_KSP = "{}, Alias:{}, ksp_details:{}";
	private static final String LOG_FORMAT_STATE_KSP = "{}, ksp_details:{}";
	private static final String EXCEPTION_MESSAGE = "Exception:";

	private final AtomicBoolean isMigrationComplete = new AtomicBoolean(false);

	private final AtomicBoolean isKeyStoreReloadRequired = new AtomicBoolean(false);
	private final ValueEncryptorFactory settingsStorageCipherFactory;
	private final File keyStoreFile;
	private final MessageBus messageBus;
	private final BusMessageFactory dsMessageMaker;
	private KeyStore keyStore;

	/**
	 * Construct file based CertificateStore.
	 *
	 * @param keyStoreFile                   Keystore file.
	 * @param settingsStorageCipherFactory   Cipher factory for the keystore file.
	 * @param messageBus                     MessageBus instance.
	 * @param dsMessageMaker                 BusMessageFactory instance.
	 */
	private FileCertificateStore(@NotNull final File keyStoreFile,
								 @NotNull final ValueEncryptorFactory settingsStorageCipherFactory,
								 @NotNull final MessageBus messageBus,
								 @NotNull final BusMessageFactory dsMessageMaker) {
		this.keyStoreFile = keyStoreFile;
		this.settingsStorageCipherFactory = settingsStorageCipherFactory;
		this.messageBus = messageBus;
		this.dsMessageMaker = dsMessageMaker;
	}

	/**
	 * Backs up the corrupted file and creates a new empty KeyStore.
	 */
	@NotNull
	private KeyStore backupAndCreateNew(@NotNull final KeyStore keyStore) {
		final File file = getKeyStoreFile();
		final boolean exists = file.exists();
		if(exists) {
			// The timestamp and ".corrupt" are appended directly to the file name, with no
			// separator. Repeated failures within the same second reuse the same name.
			final File backupFile = new File(file.getParent(), file.getName()
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".corrupt");
			// A failed rename is only logged. The original file then stays in place until the next
			// write replaces it.
			final boolean renamed = file.renameTo(backupFile);
			LOGGER.error("Keystore [{}] could not be loaded. Corrupted file backed up to [{}] : {}. A new empty keystore will be "
					 + "created. Certificates must be re-imported.", file.getPath(), backupFile.getPath(), renamed);
		} else {
			LOGGER.error("Keystore [{}] could not be loaded (file does not exist). Creating new empty keystore.", file.getPath());
		}
		try {
			// load(null, null) initialises the instance as empty. An unloaded KeyStore throws on
			// use.
			keyStore.load(null, null);
		} catch (Exception ex) {
			throw new IllegalStateException("Failed to create an empty keystore", ex);
		}
		return keyStore;
	}

	/**
	 * Creates an empty KeyStore instance.
	 */
	@NotNull
	private KeyStore createEmptyKeyStore() {
		try {
			return KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (KeyStoreException ex) {
			throw new IllegalStateException("Failed to create empty keystore instance.", ex);
		}
	}

	/**
	 * Decrypts file data, upgrading encryption if needed.
	 */
	@NotNull
	private byte[] decryptAndUpgradeEncryptionIfNeeded(@NotNull final ValueCipher encryptor, @NotNull final File file)
			throws IOException {
		try {
			return encryptor.decrypt(FileUtils2.readBytes(file.getPath()));
		} catch (SettingsLoadException ex) {
			LOGGER.error(EXCEPTION_MESSAGE, ex);

			// fall back to legacy decryption and rewrite the file with the current encryption
			byte[] fileData = encryptor.decryptLegacy(FileUtils2.readBytes(file.getPath()));
			// The file is rewritten in the current encryption before returning. Any failure of the
			// legacy decrypt or the rewrite propagates, and readFromFile treats it as a load
			// failure.
			writeDataToFile(file, encryptor.encrypt(fileData));
			return fileData;
		}
	}

	/**
	 * Deletes a file if it exists, with a diagnostic log message if it could not be deleted.
	 */
	private static void deleteFile(@Nullable final File file) {
		if(file != null && file.exists() && !file.delete()) {
			LOGGER.debug("Unable to delete the file: {}", file.getPath());
		}
	}

	/**
	 * Describes the password for logging, using its own string form. Doesn't actually log.
	 *
	 * @param ksp to dump.
	 * @return for logging purposes.
	 */
	private static String dumpPasswordSecure(@Nullable final KeyStorePasswordProvider.KeyStorePassword ksp) {
		// Relies entirely on the toString of KeyStorePassword for what appears in the logs.
		return (ksp == null) ? "null" : ksp.toString();
	}

	/**
	 * Serialize the KeyStore to bytes and encrypt with the given password.
	 */
	private byte[] encrypt(@NotNull final KeyStore store, @NotNull final String fileName,
						   @NotNull final KeyStorePasswordProvider.KeyStorePassword kspd)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		// The cipher is keyed by file name plus cipherAlias. readFromFile builds the same key, and
		// any change to either side makes existing files undecryptable.
		final ValueCipher encryptor = this.settingsStorageCipherFactory.create(fileName + kspd.cipherAlias());
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			store.store(bos, kspd.password());
			return encryptor.encrypt(bos.toByteArray());
		}
	}

	/**
	 * Creates or returns a cached {@link FileCertificateStore} instance.
	 */
	@NotNull public static FileCertificateStore getInstance(@NotNull final File keyStoreFile,
					@NotNull final ValueEncryptorFactory settingsStorageCipherFactory,
					@NotNull final MessageBus messageBus,
					@NotNull final BusMessageFactory dsMessageMaker) {
		final String keystorePath = keyStoreFile.getAbsolutePath();
		return FILE_CERTIFICATE_STORES.computeIfAbsent(keystorePath, k -> new FileCertificateStore(
						keyStoreFile, settingsStorageCipherFactory, messageBus, dsMessageMaker));
	}

	/**
	 * Creates the directory for the keystore file if it doesn't exist.
	 */
	@NotNull
	private File getKeyStoreFile() {
		final File parentFile = this.keyStoreFile.getParentFile();
		// A failed mkdirs is only logged. The subsequent write then fails with an IOException.
		if(parentFile != null && !parentFile.exists()) {
			if(!parentFile.mkdirs()) {
				LOGGER.debug("unable to create directory[{}] closed size in mem: {}", this.keyStoreFile.getPath(), this.size());
			}
		}
		return this.keyStoreFile;
	}

	/**
	 * Diagnostic message helper for logging.
	 */
	@NotNull
	private String getStateString() {
		final KeyStore store = this.keyStore;
		final String keystoreRepresentation = (store != null) ? store.toString() : "null";
		final String fileName = this.getKeyStoreFile().getName();
		final boolean updated = this.isMigrationComplete.get();
		final boolean reloadRequired = this.isKeyStoreReloadRequired.get();
		return "[Keystore file: " + fileName + ", keystore=" + keystoreRepresentation + "] updated=" + updated + ", reloadRequired="
				+ reloadRequired + "| ";
	}

	/**
	 * Attempts to load the keystore file using the legacy password.
	 */
	@Nullable
	private KeyStore loadWithLegacyPassword(@NotNull File file, @NotNull KeyStorePasswordProvider.KeyStorePassword kspd)
	{
		// The legacy format is read straight from disk without the cipher. Any IOException,
		// including a wrong password or a missing file, is taken to mean there is nothing to
		// migrate, and migration is never tried again.
		try (FileInputStream fis = new FileInputStream(file)) {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(fis, kspd.legacyPassword());
			return keyStore;
		} catch (IOException e) {
			LOGGER.debug("Could not load [{}] with legacy password \u2014 assuming already migrated.", file.getName());
			isMigrationComplete.set(true);
			return null;
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
			LOGGER.error("Unable to load keystore file [{}]", file.getName(), e);
			return null;
		}
	}

	/**
	 * Re-protects all private key entries in the keystore with the new password.
	 */
	private boolean migrateKeyPasswords(@NotNull KeyStore keyStore, @NotNull KeyStorePasswordProvider.KeyStorePassword newPassword)
	{
		// Results are ANDed, so one failed alias makes the whole result false while the remaining
		// aliases are still processed. An exception while iterating returns whatever had
		// accumulated so far.
		boolean passGate = true;
		try {
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					passGate &= updatePasswordForAlias(newPassword, keyStore, alias);
				}
			}
		} catch (KeyStoreException e) {
			LOGGER.error("Unexpected error while iterating keystore aliases.", e);
		}
		return passGate;
	}

	/**
	 * Performs the actual load from file into the in-memory KeyStore.
	 * If the file is missing or no valid password is given, an empty KeyStore is loaded.
	 * If the file cannot be loaded, it is backed up and an empty KeyStore is created.
	 *
	 * @param ksp The provided password
	 */
	private void readFromFile(@Nullable final KeyStorePasswordProvider.KeyStorePassword ksp) {
		LOGGER.debug(LOG_FORMAT_STATE_KSP, getStateString(), dumpPasswordSecure(ksp));
		KeyStore tempKeyStore = createEmptyKeyStore();
		ByteArrayInputStream bais = null;
		try {
			final File file = getKeyStoreFile();
			// The file is only decrypted when it exists and the password is valid. Otherwise the
			// in-memory store starts empty, and without a valid password getKeyStore re-reads the
			// file on the next call.
			if (file.exists() && ksp != null && ksp.isValid()) {
				final ValueCipher cipher = this.settingsStorageCipherFactory.create(file.getName() + ksp.cipherAlias());
				final byte[] fileData = this.decryptAndUpgradeEncryptionIfNeeded(cipher, file);
				bais = new ByteArrayInputStream(fileData);
				tempKeyStore.load(bais, ksp.password());
			} else {
				tempKeyStore.load(null, null);
			}
		} catch (Exception ex) {
			LOGGER.error(EXCEPTION_MESSAGE, ex);
			// Set to null so the finally block does not close the stream a second time.
			StreamUtils.closeQuietly(bais);
			bais = null;
			tempKeyStore = backupAndCreateNew(tempKeyStore);
		} finally {
			StreamUtils.closeQuietly(bais);
		}
		// The field is assigned only after a load or reset has finished, so a failure never leaves
		// a half-loaded store in use.
		this.keyStore = tempKeyStore;
		LOGGER.debug("Keystore Opened to read. KeyStore[{}] Size: {}, {}", getKeyStoreFile().getPath(), size(), getStateString());
	}

	/**
	 * Saves the in-memory {@code store} to file.
	 *
	 * @return {@code true} if the save succeeded, {@code false} otherwise.
	 */
	private boolean saveKeyStore(@NotNull KeyStore store, @NotNull File file,
			@NotNull KeyStorePasswordProvider.KeyStorePassword kspd) {
		try {
			byte[] fileData = encrypt(store, file.getName(), kspd);
			writeDataToFile(file, fileData);
			return true;
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
			LOGGER.error("Failed to save migrated keystore [{}].", keyStoreFile.getName(), e);
			return false;
		}
	}

	/**
	 * Sends a diagnostic DS certificate event message reporting keystore migration failure.
	 */
	private void sendCertEventMessageToDs()
	{
		Long timeStamp = System.currentTimeMillis();
		// The message carries the current epoch millis and the file name only.
		String message = String.format("Certificate Event, %s, %s", timeStamp, keyStoreFile.getName());
		messageBus.send(dsMessageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
	}

	/**
	 * If the keystore file uses a legacy password, migrates all private key entries to the new password.
	 *
	 * @param ksp the password supplied by {@link KeyStorePasswordProvider}
	 */
	private void updateKeyStorePasswordIfNeeded(@Nullable final KeyStorePasswordProvider.KeyStorePassword ksp)
	{
		LOGGER.debug(LOG_FORMAT_STATE_KSP, getStateString(), dumpPasswordSecure(ksp));
		if (isMigrationComplete.get() || ksp == null) {
			LOGGER.debug("Skip updating the keystore password");
			return;
		}

		File file = getKeyStoreFile();
		KeyStore keyStore = loadWithLegacyPassword(file, ksp);
		if (keyStore == null) {
			LOGGER.debug("Skip updating the keystore");
			return;
		}
		LOGGER.debug("Keystore loaded with legacy password for [{}]. Proceeding with migration.", file.getName());

		boolean passGate = true;
		passGate &= migrateKeyPasswords(keyStore, ksp);
		boolean saved = saveKeyStore(keyStore, file, ksp);
		passGate &= saved;

		// Migration counts as complete once the file is saved, even if some aliases failed. Those
		// aliases keep their old protection and are not retried; the event below reports them.
		if (saved) {
			isMigrationComplete.set(true);
			// The cached store predates the migrated file, so the next getKeyStore must re-read
			// it.
			isKeyStoreReloadRequired.set(true);
			LOGGER.debug("Keystore [{}] successfully migrated to new password.", file.getName());
		}
		if (!passGate) {
			sendCertEventMessageToDs();
		}
	}

	/**
	 * Re-protects a single private key entry, trying the legacy password first, then an empty password, then none.
	 * An {@link UnrecoverableKeyException} for one alias is logged and skipped without aborting the overall migration.
	 */
	private static boolean updatePasswordForAlias(@NotNull KeyStorePasswordProvider.KeyStorePassword ksp,
			@NotNull KeyStore keyStore, @NotNull String alias)
	{
		LOGGER.debug("[local: {}] Alias:{}, ksp_details:{}", keyStore, alias, dumpPasswordSecure(ksp));
		// Candidates are tried in this order: legacy password, empty password, then null. The
		// first one that yields a key wins.
		char[][] candidatePasswords = { ksp.legacyPassword(),
				new char[0],
				null
		};
		int count = 0;
		while (count < candidatePasswords.length) {
			char[] candidate = candidatePasswords[count];
			try {
				Key key = keyStore.getKey(alias, candidate);
				if (key != null) {
					LOGGER.debug("Update Password for alias {} starts", alias);
					// The existing certificate chain is kept and only the key protection changes.
					keyStore.setKeyEntry(alias, key, ksp.password(), keyStore.getCertificateChain(alias));
					LOGGER.debug("Update Password for alias {} is completed.", alias);
					return true;
				}
				// A null key means there is nothing to re-protect under this password. The next
				// candidate is tried.
				LOGGER.error("Failed to get Key for alias {}", alias);
			} catch (UnrecoverableKeyException e) {
				LOGGER.error("Skipping alias {} due to password mismatch", alias, e);
			} catch (Exception e) {
				LOGGER.error("Unexpected error while updating alias {}", alias, e);
			}
			count++;
		}
		LOGGER.error("Update Password for alias {} failed, exhausted all password candidates", alias);
		return false;
	}

	/**
	 * Writes {@code fileData} to a temp file next to {@code file}, then renames the temp file over {@code file}.
	 */
	private static void writeDataToFile(@NotNull final File file, @NotNull final byte[] fileData) throws IOException {
		// The temp file sits in the same directory as the target. A failed rename leaves the temp
		// file behind, and the next write deletes it first.
		final File tempFile = new File(file.getParent(), file.getName() + ".tmp");
		if (tempFile.exists()) {
			final boolean deleted = tempFile.delete();
			LOGGER.debug("Deleted stale keystore temp file [{}]: {}", tempFile.getPath(), deleted);
		}
		try (FileOutputStream fos = new FileOutputStream(tempFile)) {
			fos.write(fileData);
		}
		if (!tempFile.renameTo(file)) {
			throw new IOException(String.format("Failed to rename temp file [%s] to [%s].", tempFile.getPath(), file.getPath()));
		}
	}

	/**
	 * Writes the in-memory keystore to the backing file, encrypting it with a cipher derived from {@code ksp}.
	 *
	 * @param ksp The provided password
	 */
	private synchronized void writeToFile(@Nullable final KeyStorePasswordProvider.KeyStorePassword ksp) {
		LOGGER.debug(LOG_FORMAT_STATE_KSP, getStateString(), dumpPasswordSecure(ksp));

		try {
			final File file = getKeyStoreFile();
			// Failures, including a null ksp, are only logged. Callers are not told, and the
			// in-memory change stays.
			final byte[] bytesOut = this.encrypt(this.keyStore, file.getName(), ksp);
			writeDataToFile(file, bytesOut);
		} catch (Exception ex) {
			LOGGER.error(EXCEPTION_MESSAGE, ex);
		}

		LOGGER.debug("keystore[{}] closed size in mem: {}, {}", this.keyStoreFile.getPath(), this.size(), this.getStateString());
	}

	@Override
	public synchronized void deleteCertificate(final String alias, final KeyStorePasswordProvider.KeyStorePassword ksp) {
		LOGGER.debug(LOG_FORMAT_STATE_ALIAS_KSP, this.getStateString(), alias, dumpPasswordSecure(ksp));
		try {
			final KeyStore keyStore = this.getKeyStore(ksp);
			keyStore.deleteEntry(alias);
			// The entry is removed in memory first. If the write then fails, memory and file
			// disagree until the next successful write.
			this.writeToFile(ksp);
		} catch (KeyStoreException e) {
			LOGGER.error("Failed to delete certificate", e);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>This is cached.</p>
	 * @param ksp The provided password
	 */
	@Override
	public synchronized KeyStore getKeyStore(@Nullable final KeyStorePasswordProvider.KeyStorePassword ksp) {
		// Migration runs before any read so that the read sees the re-protected file.
		this.updateKeyStorePasswordIfNeeded(ksp);
		if(this.keyStore == null || this.isKeyStoreReloadRequired.get()) {
			this.readFromFile(ksp);
			this.isKeyStoreReloadRequired.set(ksp == null || !ksp.isValid());
		}

		return this.keyStore;
	}
	@Override
	public synchronized void resetKeyStore(@Nullable final KeyStorePasswordProvider.KeyStorePassword ksp) {
		LOGGER.debug("ksp_details:{}", dumpPasswordSecure(ksp));
		// After deletion the file is missing, so readFromFile loads an empty store without
		// creating a backup. The migration flags are left as they are.
		final File keyStoreFileDelete = getKeyStoreFile(); //to delete the keystore file
		deleteFile(keyStoreFileDelete);
		this.readFromFile(ksp);
	}

	@Override
	public synchronized int size() {

		// Reports 0 before the first load instead of reading the file.
		if(this.keyStore == null) {
			return 0;
		}

		try {
			return this.keyStore.size();
		} catch (KeyStoreException e) {
			throw new MobiControlRuntimeException("Error getting key store size.", e);
		}
	}

	@Override
	public synchronized void storeCertificate(final String alias, final KeyStorePasswordProvider.KeyStorePassword ksp,
										 final X509Certificate cert) throws KeyStoreException {
		LOGGER.debug(LOG_FORMAT_STATE_ALIAS_KSP, this.getStateString(), alias, dumpPasswordSecure(ksp));
		final KeyStore keyStore = this.getKeyStore(ksp);
		keyStore.setCertificateEntry(alias, cert);
		this.writeToFile(ksp);
	}

	@Override synchronized public void storeCertificates(final List<String> certs,
													final KeyStorePasswordProvider.KeyStorePassword ksp)
			throws CertificateException {
		// Stops at the first failure. Certificates stored before it have already been written to
		// the file.
		for(final String cert : certs) {
			this.storeCertificate(cert, ksp);
		}
	}

	@Override
	public synchronized void storePrivateKeyEntry(final String alias, final KeyStore.PrivateKeyEntry privateKeyEntry,
												  final KeyStorePasswordProvider.KeyStorePassword ksp) throws KeyStoreException {
		LOGGER.debug(LOG_FORMAT_STATE_ALIAS_KSP, this.getStateString(), alias, dumpPasswordSecure(ksp));
		final KeyStore keyStore = this.getKeyStore(ksp);
		keyStore.setKeyEntry(alias, privateKeyEntry.getPrivateKey(), ksp.password(), privateKeyEntry.getCertificateChain());
		this.writeToFile(ksp);
	}

	@Override
	public synchronized void storeCertificate(final String certAsString, final KeyStorePasswordProvider.KeyStorePassword ksp)
			throws CertificateException {
		LOGGER.debug("{}, Cert:{}, ksp_details:{}", this.getStateString(), certAsString, dumpPasswordSecure(ksp));
		try {
			// The alias is the SHA-256 digest of the string form. Storing the same string again
			// replaces the entry, while any textual difference, even in whitespace, creates a new
			// alias.
			String alias = DigestUtils.digestString(certAsString, HashAlgorithm.SHA_256);
			Optional<byte[]> certBytes = StringUtils.decodeToBytes(certAsString);
			if(!certBytes.isPresent()) {
				throw new CertificateException("Can't convert root certificate from string.");
			}
			storeCertificate(alias, certBytes.get(), ksp);
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException("Failed to store root certificate.", e);
		}
	}

	@Override
	public synchronized void storeCertificate(final String alias, final byte[] cert,
											  final KeyStorePasswordProvider.KeyStorePassword ksp) throws KeyStoreException {
		LOGGER.debug(LOG_FORMAT_STATE_ALIAS_KSP, this.getStateString(), alias, dumpPasswordSecure(ksp));
		this.storeCertificate(alias, ksp, CertificateUtils.parseCertificate(cert));
	}
}
