/*
 * Binds the base DataWedge scanner flow to the com.symbol DataWedge action names, and leaves the
 * manufacturer check to Vendor2.MOTOROLA. Enumeration, plugin control and the soft-trigger stop
 * all come from BaseMotorolaZebraScannerManager; this class supplies only strings and the ET1
 * test.
 */
package net.quaritor.mobicontrol.hardware.scanner;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import app.agent.EnrollmentManager;

import app.policy.Vendor2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;

@Subscriber
public class ZebraDataWedgeScannerManager extends BaseMotorolaZebraScannerManager {

    private static final String ACTION_SOFT_SCAN_TRIGGER = "com.symbol.datawedge.api.ACTION_SOFTSCANTRIGGER";
    private static final String EXTRA_PLUGIN_PARAMETER = "com.symbol.datawedge.api.EXTRA_PARAMETER";
    private static final String ACTION_SCANNER_INPUT_PLUGIN = "com.symbol.datawedge.api.ACTION_SCANNERINPUTPLUGIN";
    private static final String ACTION_ENUMERATE_SCANNERS = "com.symbol.datawedge.api.ACTION_ENUMERATESCANNERS";
    /**
     * The base class listens for this action with scannerListReceiver after broadcasting
     * ACTION_ENUMERATE_SCANNERS.
     */
    private static final String ACTION_ENUMERATED_SCANNER_LIST = "com.symbol.datawedge.api.ACTION_ENUMERATEDSCANNERLIST";

    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraDataWedgeScannerManager.class);

    @Inject
    public ZebraDataWedgeScannerManager(final Context context, final EnrollmentManager agentStatus, final ReceiverRegistrar receiverRegistrar) {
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
        // Returns the same key as getTriggerExtraKey, so plugin enable and disable and the
        // soft-trigger stop share one extra name.
        return EXTRA_PLUGIN_PARAMETER;
    }

    /**
     * The manufacturer test is left to Vendor2.MOTOROLA, so its matching rules apply instead of an
     * exact string compare; the model must still equal "ET1" exactly.
     */
    @Override
    boolean isEt1Device() {
        final String detectedModelName = Build.MODEL;
        final String detectedManufacturer = Build.MANUFACTURER;
        LOGGER.debug("Detected device name:{}, manufacturer:{}", detectedModelName, detectedManufacturer);
        return TARGET_MODEL.equals(detectedModelName) && Vendor2.MOTOROLA.isManufacturerOf(detectedManufacturer);
    }
}
