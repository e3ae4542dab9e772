package storage;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.crypto.Cipher;

import app.certificate.KeyFactory2;
import app.storage2.PathProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small secrets kept in files of the agent's private "secure" directory, one file a key, each
 * encrypted with its own cipher of the agent's key factory (an AES key of the device key store).
 */
@Singleton
public class SecureFileStorage {
    private static final Logger LOG = LoggerFactory.getLogger(SecureFileStorage.class);
    private static final String DIRECTORY = "secure";
    private static final String ALIAS_PREFIX = "secure-file.";

    private final KeyFactory2 keyFactory;
    private final PathProvider paths;

    @Inject
    public SecureFileStorage(KeyFactory2 keyFactory, PathProvider paths) {
        this.keyFactory = keyFactory;
        this.paths = paths;
    }

    private File fileOf(String key) {
        File directory = new File(paths.getDirectoryPath(DIRECTORY));
        if (!directory.isDirectory() && !directory.mkdirs()) {
            LOG.warn("Could not create {}", directory);
        }
        return new File(directory, key);
    }

    /**
     * Replaces what is stored under the key. Returns false when it could not be written.
     */
    public boolean store(byte[] data, String key) {
        try {
            Cipher cipher = keyFactory.create(ALIAS_PREFIX + key).createEncryptCipher();
            byte[] encrypted = cipher.doFinal(data);
            try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
                out.write(encrypted);
            }
            return true;
        } catch (Exception e) {
            LOG.error("Could not store {}", key, e);
            return false;
        }
    }

    /**
     * What is stored under the key, or null when nothing is or it cannot be read.
     */
    public byte[] read(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            Cipher cipher = keyFactory.create(ALIAS_PREFIX + key).createDecryptCipher();
            if (cipher == null) {
                LOG.error("No key material for {}", key);
                return null;
            }
            return cipher.doFinal(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            LOG.error("Could not read {}", key, e);
            return null;
        }
    }

    public boolean remove(String key) {
        File file = fileOf(key);
        return !file.exists() || file.delete();
    }

    /**
     * Moves what is stored under one key to another; nothing happens when the first holds nothing.
     */
    public boolean rename(String oldKey, String newKey) {
        byte[] data = read(oldKey);
        if (data == null) {
            return false;
        }
        return store(data, newKey) && remove(oldKey);
    }
}
