/*
 * Sends an APN authentication XML to the device framework service after startup. Either subscribed
 * message-bus event calls onStartup, which hands the work to the injected executor. The work fills
 * an asset template with the provider URI, this app's package name and its signature, sends the
 * result, and logs whether the response validated. Exceptions are caught and logged only at debug
 * level.
 */
package apn;

import android.content.Context;

import com.google.inject.Inject;

import executors.ExecutorQualifier;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.signature.PackageSignatureProvider;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;
import device.control.ResetException;

import java.util.Arrays;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Subscriber
@SuppressWarnings({"MethodMayBeStatic", "checkstyle:DeclarationOrder"})
public final class ZebraApnAuthenticator {

    // Content URI inserted as the first template argument.
    public static final String PROVIDER_URI = "content://com.zebra.phone.provider/wan";

    private static final String ASSET_FILE_NAME = "zebra_apn_auth.xml";
    private static final Logger LOG = LoggerFactory.getLogger(ZebraApnAuthenticator.class);

    private final Executor executor;
    private final Context context;
    private final ZebraXmlParser xmlParser;
    private final ZebraMxFrameworkClient zebraService;
    private final PackageSignatureProvider certificateDetector;

    @Inject
    public ZebraApnAuthenticator(@ExecutorQualifier Executor executor,
                                 Context context,
                                 ZebraXmlParser xmlParser,
                                 ZebraMxFrameworkClient zebraMxFrameworkService,
                                 PackageSignatureProvider certificateDetector) {
        this.executor = executor;
        this.context = context;
        this.xmlParser = xmlParser;
        this.zebraService = zebraMxFrameworkService;
        this.certificateDetector = certificateDetector;
    }

    // Runs on the executor. A null XML means no signature was found, and nothing is sent. A
    // ResetException or any other exception ends the attempt with a debug log.
    private static void processAuthXml(ZebraApnAuthenticator auth) {
        try {
            String authXml = auth.buildAuthXml();

            if (authXml != null) {
                // The parser checks the processXML response, and the resulting boolean is only
                // logged, not returned or acted on.
                boolean result = ZebraXmlParser.validateResponse(auth.zebraService.processXML(authXml));
                LOG.debug("Apn authentication xml result : {}", result);
            } else {
                LOG.debug("Failed to process apn authentication as xml is null");
            }
        } catch (ResetException e) {
            LOG.debug("Failed to process apn authentication xml");
        } catch (Exception e) {
            LOG.debug("Unexpected error occurred");
        }
    }


    private String getAssetFileName() {
        return ASSET_FILE_NAME;
    }

    // Returns null when no signature is available for this package, skipping the asset read.
    private String buildAuthXml() throws ResetException {
        String packageName = context.getPackageName();
        String signature = certificateDetector.getSignature(packageName);

        if (signature != null) {
            String template = xmlParser.readAsset(getAssetFileName());
            // The template must take three format arguments, in the order URI, package name,
            // signature. Arrays.copyOf with length 3 leaves the three-element array as it is.
            return String.format(template, Arrays.copyOf(new Object[]{PROVIDER_URI, context.getPackageName(), signature}, 3));
        }

        return null;
    }

    // Both events call onStartup, so when both fire, the XML is built and sent once per event.
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")
    })
    public final void onStartup() {
        executor.execute(() -> processAuthXml(this));
    }

    @SuppressWarnings({"PublicInnerClass", "NestedClass"})
    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker $constructor_marker) {

            this();
        }
    }

    public static final Companion Companion = new Companion(null);
}
