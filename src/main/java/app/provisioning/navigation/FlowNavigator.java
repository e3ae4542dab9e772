package app.provisioning.navigation;

import java.util.Map;

public interface FlowNavigator {
    /**
     * Navigates back to the flow
     * @param extras - activity extras
     */
    void navigateBackWithExtras(Map<String, String> extras);

    /**
     * Navigates back to the flow
     */
    void navigateBack();

    /**
     * Navigates to the main screen
     */
    void navigateToMain();
}
