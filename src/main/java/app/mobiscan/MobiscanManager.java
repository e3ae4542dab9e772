package app.mobiscan;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.enrollment4.ConfigurationItemType;
import app.events2.Command2;
import app.scan.ScanMode;
import app.util2.Password;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.StringUtils;
import app.util2.ValueLookup;
import codec.barcode.BarcodeMetadata;
import codec.barcode.BlockSet;
import codec.barcode.Decoder;
import codec.barcode.DecoderRegistry;
import errors.DecodeException;
import session.SessionCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MobiScan sessions: the staging configuration read from barcodes (or handed in by raw
 * provisioning) is collected in a session, which the kickoff screen then applies. The sessions and
 * the one in progress are kept in the "mobiscan" preference store, so they outlive the process.
 * <p>
 * The barcodes of a session, and the configuration decoded from them, are held in memory, with the
 * session in progress that raw provisioning and the kickoff screen use (currentSessionId): a
 * session that such a reader left is not stored as the active one, so it does not route a later
 * start.
 */
@Singleton
public class MobiscanManager {
    static final String STORE_NAME = "mobiscan";
    private static final String ACTIVE_SESSION = "active_session";
    private static final String MODE = ".mode";
    private static final String KICKOFF_REQUIRED = ".kickoff_required";

    private final PreferenceStore store;
    private final DecoderRegistry decoders;
    private final Map<String, BarcodeSet> barcodeSets = new ConcurrentHashMap<>();
    private final Map<String, Collection<Command2>> configurations = new ConcurrentHashMap<>();
    private volatile String currentSession;

    @Inject
    public MobiscanManager(ValueLookup storageProvider, DecoderRegistry decoders) {
        this.store = storageProvider.resolveDefault(STORE_NAME);
        this.decoders = decoders;
    }

    /** The session in progress, null when there is none. */
    public String getActiveSessionName() {
        return store.getString(ACTIVE_SESSION, null);
    }

    /** The session holds read configuration that its kickoff has not applied yet. */
    public boolean isKickoffRequired(String sessionId) {
        return hasSessionData(sessionId) && store.getBoolean(sessionId + KICKOFF_REQUIRED, false);
    }

    public boolean hasSessionData(String sessionId) {
        return !StringUtils.isNullOrEmpty(sessionId) && store.contains(sessionId + MODE);
    }

    public Optional<ScanMode> getScannerMode(String sessionId) {
        if (!hasSessionData(sessionId)) {
            return Optional.absent();
        }
        return Optional.of(ScanMode.valueOf(store.getString(sessionId + MODE, ScanMode.NONE.name())));
    }

    /** Starts a new session that reads in the given mode; it becomes the session in progress. */
    public String createSession(ScanMode mode) {
        String sessionId = UUID.randomUUID().toString();
        store.commit(new PreferenceEditor(false).putString(sessionId + MODE, mode.name()));
        currentSession = sessionId;
        return sessionId;
    }

    /** The session in progress; a new one, reading nothing, when there is none. */
    public String createSession() {
        String sessionId = currentSession;
        return hasSessionData(sessionId) ? sessionId : createSession(ScanMode.NONE);
    }

    /** The session in progress, null when there is none. */
    public String currentSessionId() {
        return currentSession;
    }

    public void clearSession() {
        releaseSession(currentSession);
    }

    /** Drops the session, its barcodes and its configuration. */
    public void releaseSession(String sessionId) {
        if (StringUtils.isNullOrEmpty(sessionId)) {
            return;
        }
        store.commit(new PreferenceEditor(false).remove(sessionId + MODE).remove(sessionId + KICKOFF_REQUIRED));
        barcodeSets.remove(sessionId);
        configurations.remove(sessionId);
        if (sessionId.equals(currentSession)) {
            currentSession = null;
        }
    }

    /** The barcode set that the session's first barcode opened, with the format it is decoded in. */
    public Optional<BarcodeMetadata> getBarcodeSet(String sessionId) {
        BarcodeSet set = sessionId == null ? null : barcodeSets.get(sessionId);
        return set == null ? Optional.<BarcodeMetadata>absent() : Optional.of(set.metadata);
    }

    public Decoder.Format2 getFormat(String sessionId) {
        BarcodeSet set = sessionId == null ? null : barcodeSets.get(sessionId);
        return set == null ? Decoder.Format2.UNKNOWN : set.format;
    }

    public void putBarcodeSet(String sessionId, Decoder.Format2 format, BarcodeMetadata metadata) {
        barcodeSets.put(sessionId, new BarcodeSet(format, metadata));
    }

    /** The numbers of the set's barcodes that the session still lacks. */
    public List<Integer> getIdsToSend(String sessionId) {
        Optional<BarcodeMetadata> set = getBarcodeSet(sessionId);
        return set.isPresent() ? set.get().findMissingBlocks() : Collections.<Integer>emptyList();
    }

    /** The session holds every barcode of its set. */
    public boolean isComplete(String sessionId) {
        Optional<BarcodeMetadata> set = getBarcodeSet(sessionId);
        return set.isPresent() && set.get().isComplete();
    }

    public boolean isPasswordRequired(String sessionId) {
        return getFormat(sessionId).isPasswordRequired();
    }

    /**
     * Decodes the session's barcodes with the password (empty for a set that needs none) and keeps
     * the configuration they hold; the callback hears whether that worked.
     */
    public void beginSession(String sessionId, Password password, SessionCallback callback) {
        Optional<BarcodeMetadata> set = getBarcodeSet(sessionId);
        try {
            if (!set.isPresent() || !set.get().isComplete()) {
                throw new DecodeException("The session holds no complete barcode set.");
            }
            BlockSet blocks = decoders.getDecoder(getFormat(sessionId)).decodeBlocks(set.get(), password);
            configurations.put(sessionId, blocks.getBlocks());
            callback.onSessionStarted(sessionId);
        } catch (DecodeException e) {
            callback.onSessionFailed(sessionId, e);
        }
    }

    /** The session's barcodes were decoded: its configuration is there to apply. */
    public boolean isSessionStored(String sessionId) {
        return sessionId != null && configurations.containsKey(sessionId);
    }

    /** The configuration items decoded from the session's barcodes, none before they are. */
    public Collection<Command2> getCommands(String sessionId) {
        Collection<Command2> commands = sessionId == null ? null : configurations.get(sessionId);
        return commands == null ? Collections.<Command2>emptyList() : commands;
    }

    /** The values of the session's first item of this type; none when it has no such item. */
    public String[] getConfiguration(ConfigurationItemType type, String sessionId) {
        for (Command2 command : getCommands(sessionId)) {
            if (command.getType() == type) {
                return command.getArgs();
            }
        }
        return new String[0];
    }

    private static final class BarcodeSet {
        private final Decoder.Format2 format;
        private final BarcodeMetadata metadata;

        BarcodeSet(Decoder.Format2 format, BarcodeMetadata metadata) {
            this.format = format;
            this.metadata = metadata;
        }
    }
}
