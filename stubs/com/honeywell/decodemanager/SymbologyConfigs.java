// Stand-in for the symbology set of Honeywell's decode manager, which only Honeywell devices carry; member names are the ones the agent calls.
package com.honeywell.decodemanager;

import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCode128;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCode39;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeAztec;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodePDF417;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeQRCode;

import java.util.ArrayList;
import java.util.List;

public class SymbologyConfigs {
    private final List<Object> configs = new ArrayList<>();

    /** Adds one symbology's settings. */
    public void a(SymbologyConfigCode128 config) {
        configs.add(config);
    }

    public void a(SymbologyConfigCode39 config) {
        configs.add(config);
    }

    public void a(SymbologyConfigCodeAztec config) {
        configs.add(config);
    }

    public void a(SymbologyConfigCodePDF417 config) {
        configs.add(config);
    }

    public void a(SymbologyConfigCodeQRCode config) {
        configs.add(config);
    }
}
