/*
 * Content module that binds UriGeneratorProvider to Generic70UriContentGeneratorProvider. Its
 * annotations give it the content-management id and a minimum platform version of N.
 */
package app.content;

import android.os.Build;

import net.quaritor.mobicontrol.core.Generic70UriContentGeneratorProvider;
import net.quaritor.mobicontrol.core.UriGeneratorProvider;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@ModuleId(value = "content-management")
@VersionRange(min = Build.VERSION_CODES.N)
public class ContentManagementModule extends ContentModule {

    @Override
    protected void bindUriGenerator() {
        bind(UriGeneratorProvider.class).to(Generic70UriContentGeneratorProvider.class);
    }
}
