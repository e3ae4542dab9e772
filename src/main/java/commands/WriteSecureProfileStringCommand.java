/*
 * Profile write command that handles writes of adminpassword or dynamicadminpassword in the Auth
 * section when the value is not blank. For these, it replaces the plain password in the argument
 * array with a salted SHA-512 digest before the parent command stores it. The fresh salt and the
 * algorithm name are saved into admin mode storage through property adapters, using the regular or
 * the dynamic pair according to the key. Every other call, including deletes and blank values,
 * goes straight to the parent.
 */
package commands;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.ScriptCommandMarker;
import app.script.ScriptResult;
import app.settings.SettingsStorage;
import app.setup.VersionException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.reflect.KMutableProperty0;
import net.quaritor.mobicontrol.admin.AdminModeStorage;
import policy.feature.PayloadDispatcher;
import app.util2.DigestUtils;
import app.util2.HashAlgorithm;
import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Write profile string for admin mode password.
 */
@ScriptCommandMarker
public final class WriteSecureProfileStringCommand extends WritePrivateProfileStringCommand {
    public static final String COMMAND_NAME = "writesecureprofstring";

    private static final String AUTH_SECTION = "Auth";
    private static final String ADMIN_PASSWORD_KEY = "adminpassword";
    private static final String DYNAMIC_PASSWORD_KEY = "dynamicadminpassword";
    private static final Logger LOG = LoggerFactory.getLogger(WriteSecureProfileStringCommand.class);

    private final AdminModeStorage adminModeStorage;

    @Inject
    public WriteSecureProfileStringCommand(final SettingsStorage storage,
                                           final PayloadDispatcher deleteSectionFeatureReportCleaner,
                                           final MessageBus messageBus,
                                           final AdminModeStorage adminModeStorage) {
        super(storage, deleteSectionFeatureReportCleaner, messageBus);

        this.adminModeStorage = adminModeStorage;
    }

    /**
     * Only a newline counts as unsupported; a password containing one aborts the write.
     */
    private boolean hasUnsupportedChars(final String value) {
        if (value.contains("\n")) {
            LOG.error("Cannot apply admin password due to unsupported characters in password such as \".");
            return true;
        }
        return false;
    }

    private String hashPassword(final String password, final boolean isDynamicPassword) throws VersionException {
        // A new random salt is drawn on every write, so the same password gives a different digest
        // each time.
        final String salt = DigestUtils.randomHex(16);
        // The salt is put in front of the password before hashing, so checking a password means
        // hashing salt plus password in that order with the stored algorithm.
        final String value = salt.concat(password);
        final HashAlgorithm hashAlgorithm = HashAlgorithm.SHA_512;

        final String digest = DigestUtils.digestString(value, hashAlgorithm);
        final Pair<KMutableProperty0, KMutableProperty0> properties;

        // Chooses which salt and algorithm fields of the admin mode storage receive the values;
        // both adapters wrap the same storage instance.
        if (isDynamicPassword) {
            properties = TuplesKt.to(new DynamicPasswordSaltProperty(adminModeStorage), new DynamicPasswordAlgorithmProperty(adminModeStorage));
        } else {
            properties = TuplesKt.to(new AdminPasswordSaltProperty(adminModeStorage), new AdminPasswordAlgorithmProperty(adminModeStorage));
        }

        final KMutableProperty0 saltProperty = properties.component1();
        final KMutableProperty0 algorithmProperty = properties.component2();
        // The salt and algorithm are written to storage here, before the parent command stores the
        // digest.
        saltProperty.set(salt);
        algorithmProperty.set(hashAlgorithm.getAlgorithmName());

        return digest;
    }

    private boolean hasKey(final String[] args, final String key) {
        // The key match ignores case, so AdminPassword also counts.
        return key.equalsIgnoreCase(getArgumentValue(args, ProfileField.KEY_NAME));
    }

    /**
     * All four must hold: a set action, the Auth section in any case, one of the two password
     * keys, and a value that is not blank.
     */
    private boolean isAdminPasswordWrite(final String[] args) {
        return getAction(args) == ProfileAction.SET_VALUE &&
                AUTH_SECTION.equalsIgnoreCase(getArgumentValue(args, ProfileField.SECTION_NAME)) &&
                (hasKey(args, ADMIN_PASSWORD_KEY) || hasKey(args, DYNAMIC_PASSWORD_KEY)) &&
                !StringUtils.isBlank(getArgumentValue(args, ProfileField.VALUE));
    }

    /**
     * Intercept admin password write profile string command
     * and replace the password with its salted hash before writing it.
     *
     * @param arguments of command
     * @return result of command execution
     */
    @Override
    public ScriptResult execute(final String[] arguments) {
        if (isAdminPasswordWrite(arguments)) {
            try {
                final String password = getArgumentValue(arguments, ProfileField.VALUE);
                if (hasUnsupportedChars(password)) {
                    return ScriptResult.ABORTED;
                }

                if (hasKey(arguments, ADMIN_PASSWORD_KEY)) {
                    // Overwrites the caller's array in place, so the parent, and the caller
                    // afterwards, see the digest rather than the password.
                    arguments[getIndex(ProfileField.VALUE)] = hashPassword(getArgumentValue(arguments, ProfileField.VALUE), false);
                } else if (hasKey(arguments, DYNAMIC_PASSWORD_KEY)) {
                    arguments[getIndex(ProfileField.VALUE)] = hashPassword(getArgumentValue(arguments, ProfileField.VALUE), true);
                    // Writing a new dynamic password also clears the flag that marks it as used.
                    adminModeStorage.setDynamicAdminPasswordUsed(false);
                }

            } catch (VersionException e) {
                // Hashing fails before any salt, algorithm or digest is stored, so the abort
                // leaves storage unchanged.
                LOG.error("", e);
                return ScriptResult.ABORTED;
            }
        }

        // The parent then stores the value, hashed or not, and publishes its events.
        return super.execute(arguments);
    }

    /**
     * Empty holder with a private constructor; COMPANION is its only instance.
     */
    public static final class Companion {
        private Companion() {}
    }

    public static final Companion COMPANION = new Companion();

}
