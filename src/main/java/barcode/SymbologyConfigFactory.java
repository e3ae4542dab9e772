/*
 * Builds the SymbologyConfigs that RemoteScannerManager pushes to its decode session.
 * createConfigs adds one config each for Aztec, Code 39, Code 128, QR Code and PDF417, in that
 * order. Each call builds new objects, so nothing is shared between callers.
 */
package barcode;

import com.honeywell.decodemanager.SymbologyConfigs;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCode128;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCode39;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeAztec;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodePDF417;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeQRCode;

public final class SymbologyConfigFactory {

    /**
     * Passed to i() for the Code 128, Code 39 and QR Code configs; the Aztec and PDF417 configs
     * get neither length bound.
     */
    private static final int MIN_LENGTH = 4;
    /**
     * Passed to h() alongside MIN_LENGTH for the same three configs.
     */
    private static final int MAX_LENGTH = 9999999;

    private SymbologyConfigFactory() {
        // no need to instantiate
    }

    private static SymbologyConfigCodeAztec aztecConfig() {
        SymbologyConfigCodeAztec config = new SymbologyConfigCodeAztec();
        config.a(true);
        return config;
    }

    private static SymbologyConfigCode128 code128Config() {
        SymbologyConfigCode128 config = new SymbologyConfigCode128();
        config.a(true);
        config.h(MAX_LENGTH);
        config.i(MIN_LENGTH);
        return config;
    }

    /**
     * Code 39 is the only config that also calls j(true), before the same a, h and i calls the
     * others use.
     */
    private static SymbologyConfigCode39 code39Config() {
        SymbologyConfigCode39 config = new SymbologyConfigCode39();
        config.j(true);
        config.a(true);
        config.h(MAX_LENGTH);
        config.i(MIN_LENGTH);
        return config;
    }

    private static SymbologyConfigCodePDF417 pdf417Config() {
        SymbologyConfigCodePDF417 config = new SymbologyConfigCodePDF417();
        config.a(true);
        return config;
    }

    private static SymbologyConfigCodeQRCode qrCodeConfig() {
        SymbologyConfigCodeQRCode config = new SymbologyConfigCodeQRCode();
        config.a(true);
        config.h(MAX_LENGTH);
        config.i(MIN_LENGTH);
        return config;
    }

    /**
     * Adds the five freshly built configs to a new SymbologyConfigs; nothing is cached, so every
     * call allocates anew.
     */
    public static SymbologyConfigs createConfigs() {
        SymbologyConfigs configs = new SymbologyConfigs();
        configs.a(aztecConfig());
        configs.a(code39Config());
        configs.a(code128Config());
        configs.a(qrCodeConfig());
        configs.a(pdf417Config());
        return configs;
    }
}
