package app.provisioning.navigation;

import android.content.Context;

/**
 * Factory for {@link FlowNavigator}
 */
public interface NavigatorFactory {
    FlowNavigator create(Context context);
}
