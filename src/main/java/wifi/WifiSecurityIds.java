package wifi;

/**
 * Provides identifiers of wifi security types.
 */
public interface WifiSecurityIds {
    /**
     * Each getter returns the numeric id that this implementation uses for that security type.
     */
    int getWpaId();

    int getWepId();

    int getOpenId();

    int getEapId();
}
