package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import app.util2.Preconditions2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AntivirusManager implements ProtectionServiceListener {

    /**
     * Logger instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusManager.class);

    /**
     * Antivirus core.
     */
    private final AntivirusCore antivirusCore;

    /**
     * Antivirus config cache
     */
    private final AntivirusConfigCache antivirusConfigCache;

    /**
     * Protection service.
     */
    private final ProtectionService protectionService;

    /**
     * File handler.
     */
    private final FileHandler fileHandler;

    /**
     * Application handler.
     */
    private final ApplicationHandler applicationHandler;

    /**
     * Creates an instance of {@link AntivirusManager}.
     *
     * @param applicationHandler application handler which deals with detection of infected apps
     * @param antivirusConfigCache antivirus config cache
     * @param protectionService restarts core service
     */
    @Inject
    public AntivirusManager(ApplicationHandler applicationHandler, FileHandler fileHandler,
                            AntivirusCore antivirusCore, ProtectionService protectionService,
                            AntivirusConfigCache antivirusConfigCache) {
        this.applicationHandler = applicationHandler;
        this.protectionService = protectionService;
        this.fileHandler = fileHandler;
        this.antivirusCore = antivirusCore;
        this.antivirusConfigCache = antivirusConfigCache;
    }

    /**
     * Applies Antivirus configuration
     *
     * @param antivirusConfig the Antivirus configuration
     */
    public void apply(AntivirusConfig antivirusConfig) {
        Preconditions2.checkNotNullWithMessage(antivirusConfig, "antivirusConfig parameter can't be null.");

        LOGGER.debug("- begin - antivirusConfig: {}", antivirusConfig);

        // Order as shown: the protection service and the cache receive the new config first. Then
        // the SDK is initialised and the service restarted. The handler whitelists are refreshed
        // last, after the cache holds the new config.
        protectionService.configure(antivirusConfig);

        // Configuring the cache also deletes quarantined entries that lie outside the new
        // quarantine location.
        antivirusConfigCache.configure(antivirusConfig);
        antivirusCore.initialiseSdk();

        // Passes this manager as the listener, so detections arrive at malwareApplicationDetected
        // and malwareFileDetected.
        protectionService.restart(this);

        applicationHandler.refreshWhitelist();
        fileHandler.refreshWhitelist();

        LOGGER.debug("- end");
    }

    /**
     * Each detection goes straight to the matching handler's neutralize.
     */
    @Override
    public void malwareApplicationDetected(MalwareApplication malwareApplication) {
        applicationHandler.neutralize(malwareApplication);
    }

    @Override
    public void malwareFileDetected(MalwareFile malwareFile) {
        fileHandler.neutralize(malwareFile);
    }
}
