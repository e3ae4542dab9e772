/*
 * Keeps, in the api_allowed_apps table, which app IDs and signatures may use which permission
 * bits, and decides access for a caller's signature. Add, remove, list and clear work on the table
 * directly. createSignatureMatcher builds a SignatureMatcher that decides either from the
 * AllowedAppPolicy defaults or from the table's rows. The ApiService/EnableDefaults setting
 * controls whether defaults are consulted, and signatures are stored and compared uppercase.
 */
package allowedapps;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.database.DatabaseHelper;

import app.function.Predicate2;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.sqlite.Database;
import app.sqlite.RowCursor;
import app.util2.StringUtils;

import app.text.Joiner2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllowedAppsRepository {
	private static final Logger logger = LoggerFactory.getLogger(AllowedAppsRepository.class);

	static final String allowedAppsTable = "api_allowed_apps";

	static final String appIdColumn = "app_id";

	static final String signatureColumn = "signature";

	static final String permissionsColumn = "permissions";

	private static final String[] columns = { appIdColumn, signatureColumn, permissionsColumn };

	private static final String apiServiceSection = "ApiService";
	private static final String enableDefaultsSetting = "EnableDefaults";
	private static final SettingsKey enableDefaultsFlag = SettingsKey.of(apiServiceSection, enableDefaultsSetting);

	/**
	 * App IDs need at least two dot-separated segments, each starting with a letter followed by
	 * word characters; signatures need a non-empty, even-length run of hex digits.
	 */
	private static final String appIdPattern = "^([A-Za-z]\\w*+\\.)++[A-Za-z]\\w*+$";
	private static final String signaturePattern = "^([A-Fa-f0-9][A-Fa-f0-9])+$";

	private final DatabaseHelper database;
	private final SettingsStorage settings;

	@Inject
	public AllowedAppsRepository(DatabaseHelper database, SettingsStorage settings) {
		this.database = database;
		this.settings = settings;
	}

	static String[] getColumns() {
		return columns;
	}

	static Logger getLogger() {
		return logger;
	}

	public boolean addAllowedApp(String appId, String signature, long permissions) {
		// The literal "*" skips the ID pattern and becomes a wildcard row that every
		// SignatureMatcher also queries.
		if (!"*".equals(appId) && appId.matches(appIdPattern) == false) {
			logger.error("Argument '{}' is not a valid Android app ID", appId);
			return false;
		}
		if (signature.matches(signaturePattern) == false) {
			logger.error("Argument '{}' is not a valid Android package signature", signature);
			return false;
		}

		Map<String, Object> values = new HashMap<>();
		values.put(appIdColumn, appId);
		// Uppercasing here lets removeAllowedApp and the matcher compare against uppercased input.
		values.put(signatureColumn, signature.toUpperCase());
		values.put(permissionsColumn, permissions);

		// A negative row ID is how the insert reports failure, so it maps to false.
		long rowId = database.getDatabase().insertOrReplace(allowedAppsTable, null, values);
		if (rowId < 0) {
			logger.error("failed to insert record {}", values);
		}
		return rowId >= 0;
	}

	public Predicate2<byte[]> createSignatureMatcher(List<String> packages, AppPermission permission) {
		// Defaults stay on when the setting yields no boolean value.
		Boolean enableDefaults = settings.getValue(enableDefaultsFlag).getBoolean().or(Boolean.TRUE);
		return new SignatureMatcher(database.getDatabase(),
									packages,
									permission.getCode(),
									enableDefaults.booleanValue()
		);
	}

	public boolean removeAllowedApp(String appId, String signature) {
		final StringBuilder where = new StringBuilder(35);
		final List<String> args = new ArrayList<>();

		args.add(appId);
		where.append(appIdColumn).append(" = ?");

		// A signature of "*" drops the signature condition, deleting every row for this app ID.
		if ("*".equals(signature)) {
			logger.debug("deleting all signatures for package {}", appId);
		} else {
			where.append(" AND UPPER(").append(signatureColumn).append(") =?");
			args.add(signature.toUpperCase());
		}
		int result = database.getDatabase().delete(allowedAppsTable, where.toString(), args.toArray(new String[args.size()]));
		if (result <= 0) {
			logger.warn("no records deleted for {} = {}", appIdColumn, appId);
		}
		return result > 0;
	}

	public List<AllowedAppRecord> getAllowedApps() {
		// The cursor is closed by try-with-resources; an empty table gives an empty list.
		try (RowCursor c = database.getDatabase().query(allowedAppsTable, columns, null, null)) {
			final List<AllowedAppRecord> list = new ArrayList<>();
			while (c.moveToNext()) {
				final String appId = c.getString(c.getColumnIndex(appIdColumn));
				final String signature = c.getString(c.getColumnIndex(signatureColumn));
				final long permissions = c.getLong(c.getColumnIndex(permissionsColumn));
				list.add(new AllowedAppRecord(appId, signature, permissions));
			}
			return list;
		}
	}

	public boolean clearAllowedApps() {
		// The where clause "1" matches every row, so the result is false when the table was
		// already empty.
		int result = database.getDatabase().delete(allowedAppsTable, "1", null);
		if (result <= 0) {
			logger.warn("no records deleted");
		}
		return result > 0;
	}


	/**
	 * Predicate that tells whether a caller's signature bytes grant the requested permission bits
	 * for any given package or the wildcard.
	 */
	static class SignatureMatcher implements Predicate2<byte[]> {
		private final Database database;
		private final List<String> packages;
		private final long permissions;
		private final boolean enableDefaults;
		private final String placeholders;

		SignatureMatcher(Database database, List<String> packageNames, long permissionCode, boolean enableDefaults) {
			// Copying leaves the caller's list unchanged when "*" is appended.
			this.packages = new ArrayList<>(packageNames);
			this.packages.add("*");	// always include wildcard
			this.permissions = permissionCode;
			this.enableDefaults = enableDefaults;
			this.database = database;
			// One placeholder per package including the wildcard, so two package names give
			// "?,?,?".
			this.placeholders = Joiner2.on(",").join(Collections.nCopies(packages.size(), "?"));
		}

		@Override
		public Boolean invoke(byte[] input) {
			if (input != null) {
				// The encoded bytes are uppercased, with null treated as an empty string, to match
				// stored uppercase signatures.
				final String signature = Optional.fromNullable(StringUtils.encode(input)).or("").toUpperCase();

				logger.debug("SignatureMatcher: packages='{}', permissions='{}', signature='{}'", packages, permissions, signature);

				// With defaults on, any row for these packages naming this signature moves the
				// decision to the table.
				if (enableDefaults == true) {
					try (RowCursor c = database.query(allowedAppsTable,
													  getColumns(),
													  appIdColumn + " IN (" + placeholders + ") AND " + signatureColumn + " LIKE '" + signature + "'",
													  packages.toArray(new String[] {}))) {
						// Defaults apply only when no custom entry exists for this signature.
						if (c.getCount() <= 0) {
							// The default result is returned as it is, even when it denies.
							return matchesDefault(packages, signature, permissions);
						}
					}
				} else {
					logger.debug("Default Allowed Apps permissions are disabled.");
				}
				logger.debug("Relying on customized Allowed Apps permissions.");
				// A row matches when its stored mask holds every requested bit: asking for 4
				// matches a stored 6 (6 & 4 = 4) but not a stored 3 (3 & 4 = 0).
				try (RowCursor c = database.query(allowedAppsTable,
												  new String[] { signatureColumn },
												  appIdColumn + " IN (" + placeholders + ") AND " + permissionsColumn + " & " + permissions + " = " + permissions,
												  packages.toArray(new String[] {}))) {
					return matchesCustomEntry(signature, c);
				}
			}
			logger.debug("Access is denied because package signature is null.");
			return false;
		}

		/**
		 * Access is granted as soon as any package, the wildcard included, passes
		 * AllowedAppPolicy.hasPermissions.
		 */
		private static boolean matchesDefault(List<String> packages, String signature, long permissions) {
			logger.debug("Falling back to default Allowed Apps permissions.");
			for (String pkg : packages) {
				if (AllowedAppPolicy.hasPermissions(pkg, signature, permissions) == true) {
					logger.debug("Access is allowed by default.");
					return true;
				}
			}
			logger.debug("Access is denied by default.");
			return false;
		}

		/**
		 * Each row's signature is uppercased before comparison; a null cursor or no equal row
		 * denies.
		 */
		private static boolean matchesCustomEntry(String signature, RowCursor c) {
			if (c != null) {
				while (c.moveToNext()) {
					final String dbEntry = c.getString(c.getColumnIndex(signatureColumn));
					if (signature.equals(dbEntry.toUpperCase())) {
						logger.debug("Access is allowed by custom database entry.");
						return true;
					}
				}
			}
			logger.debug("Access is denied by custom database entry.");
			return false;
		}
	}
}
