package tagreplacers;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.customdata.CustomDataVariableReplacer;
import app.macro.CellProviderMacro;
import app.macro.DeviceLocationMacro;
import app.macro.DeviceNameMacro;
import app.macro.HostnameMacro;
import app.macro.IccidMacro;
import app.macro.ImsiMacro;
import app.macro.IpMacro;
import app.macro.Macro;
import app.macro.MacroExpander;
import app.macro.McDeviceNameMacro;
import app.macro.PhoneNumberMacro;
import app.macro.SsidMacro;
import lockdown.KioskProfile;

/**
 * The tag replacers of the kiosk's HTML template: the custom data tags, the device name and
 * location, network and phone tags that the HTML builder looks for, then the agent's internal
 * macros. Each replacer gets the previous one's output.
 */
public class TagReplacerFactory {
    private final List<Macro> macros = new ArrayList<>();
    private final MacroExpander internalMacros;

    @Inject
    public TagReplacerFactory(CustomDataVariableReplacer customData,
                              McDeviceNameMacro mcDeviceName,
                              DeviceNameMacro deviceName,
                              DeviceLocationMacro deviceLocation,
                              SsidMacro ssid,
                              IpMacro ip,
                              HostnameMacro hostname,
                              PhoneNumberMacro phoneNumber,
                              CellProviderMacro cellProvider,
                              IccidMacro iccid,
                              ImsiMacro imsi,
                              MacroExpander internalMacros) {
        macros.add(customData);
        macros.add(mcDeviceName);
        macros.add(deviceName);
        macros.add(deviceLocation);
        macros.add(ssid);
        macros.add(ip);
        macros.add(hostname);
        macros.add(phoneNumber);
        macros.add(cellProvider);
        macros.add(iccid);
        macros.add(imsi);
        this.internalMacros = internalMacros;
    }

    public Iterable<TagReplacer> createReplacers(KioskProfile kioskProfile) {
        List<TagReplacer> replacers = new ArrayList<>();
        for (final Macro macro : macros) {
            replacers.add(new TagReplacer() {
                @Override
                public String replace(String html) {
                    return macro.expand(html);
                }
            });
        }
        replacers.add(new TagReplacer() {
            @Override
            public String replace(String html) {
                return internalMacros.expand(html);
            }
        });
        return replacers;
    }
}
