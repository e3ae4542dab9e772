/*
 * Binds the base DataWedge scanner flow to the com.motorolasolutions DataWedge action names and
 * extra keys, and detects the ET1 by exact model and manufacturer strings. As a Guice singleton,
 * one instance per injector holds the enumeration flags and the registered list receiver.
 */
package net.quaritor.mobicontrol.hardware.scanner;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.broadcast.ReceiverRegistrar;

import app.agent.EnrollmentManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;

@Singleton
@Subscriber
public class MotorolaDataWedgeScannerManager extends BaseMotorolaZebraScannerManager {
    private static final String MOTOROLA_MANUFACTURER = "Motorola Solutions";
    private static final String ACTION_SOFT_SCAN_TRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
    private static final String EXTRA_PLUGIN_PARAMETER = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String ACTION_SCANNER_INPUT_PLUGIN = "com.motorolasolutions.emdk.datawedge.api.ACTION_SCANNERINPUTPLUGIN";
    /**
     * Same string as EXTRA_PLUGIN_PARAMETER, so soft-trigger and plugin commands carry their value
     * under one extra key.
     */
    private static final String EXTRA_STOP_PARAMETER = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String ACTION_ENUMERATE_SCANNERS = "com.motorolasolutions.emdk.datawedge.api.ACTION_ENUMERATESCANNERS";
    private static final String ACTION_ENUMERATED_SCANNER_LIST = "com.motorolasolutions.emdk.datawedge.api.ACTION_ENUMERATEDSCANNERLIST";

    private static final Logger LOGGER = LoggerFactory.getLogger(MotorolaDataWedgeScannerManager.class);

    @Inject
    public MotorolaDataWedgeScannerManager(final Context context, final EnrollmentManager agentStatus, final ReceiverRegistrar receiverRegistrar) {
        super(context, agentStatus, receiverRegistrar);
    }

    @Override
    String getEnumerateAction() {
        return ACTION_ENUMERATE_SCANNERS;
    }

    @Override
    String getEnumeratedListAction() {
        return ACTION_ENUMERATED_SCANNER_LIST;
    }

    @Override
    String getSoftTriggerAction() {
        return ACTION_SOFT_SCAN_TRIGGER;
    }

    @Override
    String getTriggerExtraKey() {
        return EXTRA_PLUGIN_PARAMETER;
    }

    @Override
    String getInputPluginAction() {
        return ACTION_SCANNER_INPUT_PLUGIN;
    }

    @Override
    String getPluginExtraKey() {
        return EXTRA_STOP_PARAMETER;
    }

    @Override
    boolean isEt1Device() {
        final String detectedModelName = Build.MODEL;
        final String detectedManufacturer = Build.MANUFACTURER;
        LOGGER.debug("Detected device name is {}, manufacturer is {}", detectedModelName, detectedManufacturer);
        // Both comparisons are exact and case-sensitive. For example, model ET1 with manufacturer
        // "motorola solutions" in lower case is not treated as an ET1, so its scanners are
        // enumerated even when the agent is configured.
        return TARGET_MODEL.equals(detectedModelName) && MOTOROLA_MANUFACTURER.equals(detectedManufacturer);
    }
}
