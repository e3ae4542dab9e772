package app.config;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.mobiscan.MobiscanManager;
import codec.barcode.BarcodeMetadata;
import codec.barcode.Decoder;
import codec.barcode.DecoderRegistry;
import errors.DecodeException;
import errors.VersionException;
import scanner.ScanDataUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads staging barcodes into MobiScan sessions (written from its callers, the raw provisioning
 * receiver and the scan controllers). The first barcode of a set carries the scan data prefix and
 * the set's header (codec.barcode.BarcodeDecoder); its format is the digit that
 * ScanDataUtils.extractDigit reads from the header. The set's other barcodes are numbered.
 */
@Singleton
public class ConfigStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigStore.class);

    private final MobiscanManager mobiscanManager;
    private final DecoderRegistry decoders;

    @Inject
    public ConfigStore(MobiscanManager mobiscanManager, DecoderRegistry decoders) {
        this.mobiscanManager = mobiscanManager;
        this.decoders = decoders;
    }

    public ConfigResult process(String sessionId, String content) {
        if (!mobiscanManager.hasSessionData(sessionId) || content == null) {
            return ConfigResult.INVALID;
        }
        Optional<BarcodeMetadata> set = mobiscanManager.getBarcodeSet(sessionId);
        try {
            BarcodeMetadata metadata;
            if (set.isPresent()) {
                metadata = set.get();
                if (metadata.matchesAnySuffix(content)) {
                    return ConfigResult.ALREADY_PROCESSED;
                }
                decoders.getDecoder(mobiscanManager.getFormat(sessionId)).parseNumber(content, metadata);
            } else {
                if (!ScanDataUtils.isScanData(content) || content.length() <= ScanDataUtils.MIN_LENGTH) {
                    return ConfigResult.INVALID;
                }
                Decoder.Format2 format = Decoder.Format2.from(ScanDataUtils.extractDigit(content));
                metadata = decoders.getDecoder(format).decode(content);
                mobiscanManager.putBarcodeSet(sessionId, format, metadata);
            }
            return metadata.isComplete() ? ConfigResult.CONFIGURATION_COMPLETED : ConfigResult.SUCCESS;
        } catch (VersionException e) {
            LOGGER.warn("Barcode of another version", e);
            return ConfigResult.ERROR_INVALID_PROTOCOL_VERSION;
        } catch (DecodeException | RuntimeException e) {
            LOGGER.warn("Barcode not read", e);
            return ConfigResult.INVALID;
        }
    }
}
