package strings;

import android.content.Context;

import javax.inject.Inject;

/**
 * The {@link StringRetriever} of the running agent: reads each key's string resource through the
 * context it holds.
 */
public class ContextWrapperHolder implements StringRetriever {
    private final Context context;

    @Inject
    public ContextWrapperHolder(Context context) {
        this.context = context;
    }

    @Override
    public String getString(StringKey key, Object... args) {
        return args == null || args.length == 0 ? context.getString(key.id) : context.getString(key.id, args);
    }

    public String getStringResource(StringKey key) {
        return getString(key);
    }
}
