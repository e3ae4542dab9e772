/*
 * Builds the list of application backup entries from a KeyValueStore, in which entries are
 * numbered from 1 and each pairs a package id with a path.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationBackupSettings {

	private static final String PATH = "path";

	private static final String PACKAGE_ID = "packageId";

	/**
	 * Own list of the entries; getBackupEntryList hands out immutable copies, so callers cannot
	 * change it.
	 */
	private final List<BackupEntry> applicationList = new ArrayList<>();

	ApplicationBackupSettings(List<BackupEntry> backupEnties) {
		applicationList.addAll(backupEnties);
	}

	private static Optional<BackupEntry> createBackupEntry(KeyValueStore keyValueStore, int entryIndex) {
		// Keys are the prefix plus the index, such as "packageId2" and "path2" for entry 2; a
		// package id that StringUtils.isEmpty reports as empty ends the list.
		String packageId = keyValueStore.getString(PACKAGE_ID + entryIndex);
		if (StringUtils.isEmpty(packageId)) {
			return Optional.absent();
		}

		String path = StringUtils.normalize(keyValueStore.getString(PATH + entryIndex));
		return Optional.of(new BackupEntry(packageId, path));
	}

	public static ApplicationBackupSettings fromKetValueString(KeyValueStore keyValueStore) {
		List<BackupEntry> applicationList = new ArrayList<>();

		// Reading stops at the first gap: with entries 1, 2 and 4 stored, only 1 and 2 are
		// returned.
		for (int applicationCount = 1;; applicationCount++) {
			Optional<BackupEntry> appEntry = createBackupEntry(keyValueStore, applicationCount);
			if (appEntry.isPresent()) {
				applicationList.add(appEntry.get());
			} else {
				break;
			}
		}
		return new ApplicationBackupSettings(applicationList);
	}

	ImmutableList<BackupEntry> getBackupEntryList() {
		return ImmutableList.copyOf(applicationList);
	}
}
