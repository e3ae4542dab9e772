/*
 * Applies a bundled XML asset through the MX framework without blocking the caller. submitAsset
 * hands the work to the injected full-core executor. The task reads the named asset, fills in the
 * app id and signature, and sends the result to the client. Read and service failures are logged,
 * not rethrown, and no result reaches the caller.
 */
package app.zebra;

import com.google.inject.Inject;

import concurrency.FullCoreExecutor;
import app.mxservice.ZebraMxFrameworkClientException;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.ResetException;

public final class ZebraAssetProcessor {
    /**
     * Has no members, and its private constructor makes this field the only instance.
     */
    public static final Companion COMPANION = new Companion();

    private final Executor executor;

    private final ZebraXmlFormat xmlFormat;

    private final ZebraMxFrameworkClient mxFrameworkClient;

    private final ZebraXmlParser xmlParser;

    private static final Logger LOG;

    static {
        Logger logger = LoggerFactory.getLogger(ZebraAssetProcessor.class);
        LOG = logger;
    }

    @Inject
    public ZebraAssetProcessor(ZebraXmlFormat zebraXmlFormat, ZebraMxFrameworkClient zebraMxFrameworkService,
                               ZebraXmlParser zebraXmlParser, @FullCoreExecutor Executor executor) {
        this.xmlFormat = zebraXmlFormat;
        this.mxFrameworkClient = zebraMxFrameworkService;
        this.xmlParser = zebraXmlParser;
        this.executor = executor;
    }

    public final void submitAsset(final String xmlAssetName) {
        ZebraAssetProcessor zebraAssetProcessor = this;
        // The lambda captures this instance and the asset name; the method returns once the
        // executor accepts the task.
        this.executor.execute(() -> processAsset(zebraAssetProcessor, xmlAssetName));
    }

    // Reads the asset, fills in the signature and sends the result to the MX framework
    private static final void processAsset(ZebraAssetProcessor zebraAssetProcessor, String xmlAssetName) {
        try {
            String xml = zebraAssetProcessor.xmlParser.readAsset(xmlAssetName);
            // The asset text is used as a format string, so it needs placeholders for the app id
            // and then the signature, and any literal percent sign must be written as %%.
            String formattedXml = zebraAssetProcessor.xmlFormat.formatWithSignature(xml);
            ZebraMxFrameworkClient zebraMxFrameworkClient = zebraAssetProcessor.mxFrameworkClient;
            zebraMxFrameworkClient.processXML(formattedXml);
        } catch (ResetException e) {
            LOG.error("Asset file could not be accessed", e);
        } catch (ZebraMxFrameworkClientException e) {
            LOG.error("MX service not available ", e);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
