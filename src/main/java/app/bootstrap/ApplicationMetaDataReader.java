/*
 * Looks up a value in the application's manifest meta-data bundle by key and returns it as an
 * optional string, which StrictModeEnforcer uses to read its on/off flag. Each call fetches the
 * meta-data from the package manager again; nothing is cached.
 */
package app.bootstrap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationMetaDataReader implements MetaDataReader {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationMetaDataReader.class);
    private final Context context;

    @Inject
    public ApplicationMetaDataReader(Context context) {
        this.context = context;
    }

    @Override
    public Optional<String> getMetaData(String name) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            Bundle metaData = ai.metaData;
            if (metaData == null) {
                return Optional.absent();
            }

            // Bundle values keep the type parsed from the manifest, so a value written as 1
            // arrives as an Integer and toString turns it into "1".
            Object value = metaData.get(name);
            logger.debug("applicationInfo.metaData: {} = {}", name, value);
            if (value == null) {
                return Optional.absent();
            } else {
                return Optional.fromNullable(value.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the error is logged and the method
            // returns absent instead of propagating it.
            logger.error("failed to read meta-data key '{}' for '{}' application",
                    name,
                    context.getPackageName(),
                    e);
        }

        return Optional.absent();
    }
}
