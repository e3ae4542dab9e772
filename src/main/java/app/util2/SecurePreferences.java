/*
 * PreferenceStore backed by Android SharedPreferences, opened by constructor choice as the app's
 * default file, a named private file, or a named file encrypted with a Keystore master key. Every
 * constructor records its file name in a static set shared by all instances, so
 * touchAllPreferences can later reopen each one. Reads pass straight to the SharedPreferences, and
 * applyEdits copies a PreferenceEditor's pending changes into one Editor and commits them
 * synchronously.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecurePreferences implements PreferenceStore
{
	private static final Logger logger = LoggerFactory.getLogger(SecurePreferences.class);

	/**
	 * Backed by ConcurrentHashMap so constructors on several threads can add names while
	 * touchAllPreferences iterates; names are only added, never removed.
	 */
	private static final Set<String> preferenceFileNames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private final SharedPreferences prefs;

	public SecurePreferences(Context context) {
		// Records the default file's name, which follows PreferenceManager's package name plus
		// "_preferences" naming.
		preferenceFileNames.add(defaultPrefsName(context));
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static String defaultPrefsName(Context context) {
		return context.getPackageName() + "_preferences";
	}

	public static void touchAllPreferences(Context context) {
		for (String name : preferenceFileNames) {
			// MODE_MULTI_PROCESS makes the platform check each file on disk and reload it if
			// another process changed it; the returned objects are not kept.
			context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
		}
	}

	@Override
	public boolean hasKey(String key) {
		return prefs.contains(key);
	}

	@Override
	public boolean applyEdits(PreferenceEditor editor) {
		SharedPreferences.Editor prefEditor = prefs.edit();

		// An Editor applies clear before its removals and puts, so a cleared store still receives
		// this editor's new values.
		if (editor.isClearRequested()) {
			prefEditor.clear();
		}

		for (String key : editor.getRemoved()) {
			prefEditor.remove(key);
		}
		for (Map.Entry<String, String> entry : editor.getStrings().entrySet()) {
			prefEditor.putString(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Boolean> entry : editor.getBooleans().entrySet()) {
			prefEditor.putBoolean(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Integer> entry : editor.getInts().entrySet()) {
			prefEditor.putInt(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Long> entry : editor.getLongs().entrySet()) {
			prefEditor.putLong(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Set<String>> entry : editor.getStringSets().entrySet()) {
			prefEditor.putStringSet(entry.getKey(), entry.getValue());
		}
		// commit writes synchronously and returns whether the write reached storage.
		return prefEditor.commit();
	}

	@Override
	public Map<String, String> getAll() {
		// Values are converted with toString, so a string set appears in its printed form, such as
		// "[a, b]".
		Map<String, String> settingsMap = new ConcurrentHashMap<String, String>();
		Map<String, ?> all = prefs.getAll();

		for (Map.Entry<String, ?> entry : all.entrySet()) {
			settingsMap.put(entry.getKey(), entry.getValue().toString());
		}
		return settingsMap;
	}

	@Override
	public boolean contains(String key) {
		return prefs.contains(key);
	}

	@Override
	public Set<String> keys() {
		Map<String, ?> all = prefs.getAll();
		return all.keySet();
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) { return prefs.getBoolean(key, defaultValue); }

	@Override
	public int getInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }

	@Override
	public long getLong(String key, long defaultValue) { return prefs.getLong(key, defaultValue); }

	@Override
	public String getString(String key, String defaultValue) { return prefs.getString(key, defaultValue); }

	@Override
	public Set<String> getStringSet(String key, Set<String> defaultValues) { return prefs.getStringSet(key, defaultValues); }

	public SecurePreferences(String preferencesName, Context context) {
		preferenceFileNames.add(preferencesName);
		this.prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	public SecurePreferences(String preferencesName, Context context, boolean created) throws SecurePrefsException {
		preferenceFileNames.add(preferencesName);
		// AES256_GCM_SPEC defines the Keystore master key; getOrCreate reuses that key if it
		// already exists.
		KeyGenParameterSpec keySpec = MasterKeys.AES256_GCM_SPEC;
		try {
			this.prefs = EncryptedSharedPreferences.create(preferencesName, MasterKeys.getOrCreate(keySpec), context,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
					EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
			// The created flag only appears in this log line and does not change how the store is
			// opened.
			logger.debug("{} created={}", preferencesName, created);
		} catch (GeneralSecurityException | IOException e) {
			// Key or file setup failures surface as the checked SecurePrefsException with the
			// cause attached.
			throw new SecurePrefsException("Error while creating secured SharedPref", e);
		}
	}
}
