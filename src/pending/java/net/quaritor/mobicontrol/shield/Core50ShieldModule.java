/*
 * For managed modes with a minimum version of 21, creates one BdCloudAntivirusCore and serves it
 * wherever AntivirusCore is injected.
 */
package net.quaritor.mobicontrol.shield;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusCore;
import net.quaritor.mobicontrol.shield.antivirus.bd.BdCloudAntivirusCore;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(
        min = 21
)
@ModuleId("shield-core")
public class Core50ShieldModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(BdCloudAntivirusCore.class).in(Singleton.class);
        // The concrete class is bound as a singleton, so this interface link resolves to that same
        // shared instance rather than a new one each time.
        bind(AntivirusCore.class).to(BdCloudAntivirusCore.class);
    }
}
