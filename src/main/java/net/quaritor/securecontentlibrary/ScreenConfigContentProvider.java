/*
 * Content provider that applies screen settings sent by a verified caller through insert().
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.net.Uri;

import javax.inject.Inject;

import app.provider.ScreenSettingsProvider;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

public class ScreenConfigContentProvider extends VerifiedContentProvider {
	static final String AUTHORITY = "net.quaritor.mobicontrol.configureScreen";

	@Inject
	private ScreenSettingsProvider screenConfigContentProviderHelper;

	String getAuthority() {
		return AUTHORITY;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Locking on the provider serializes concurrent inserts so the permission check and
		// applyValues run as one step; failure of either returns null. The uri argument is
		// ignored, and success returns the constant Uri "uri".
		synchronized (this) {
			if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) return null;

			if (!screenConfigContentProviderHelper.applyValues(values)) return null;
		}
		return Uri.parse("uri");
	}
}
