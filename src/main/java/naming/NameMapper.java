package naming;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Locale;

/**
 * Maps the name a feature carries in its errors (e.g. "lockdown", "auth") to the name the
 * server's log shows: the string resource {@code feature_name_<name>} where the agent has one,
 * else the name as given.
 */
public class NameMapper {

    private static final String RESOURCE_PREFIX = "feature_name_";

    private final Context context;

    @Inject
    public NameMapper(Context context) {
        this.context = context;
    }

    public String map(String featureName) {
        if (featureName == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(
                RESOURCE_PREFIX + featureName.toLowerCase(Locale.ROOT), "string", context.getPackageName());
        return id == 0 ? featureName : context.getString(id);
    }
}
