package lockdown.menu;

import lockdown.KioskProfile;

import java.util.List;

/**
 * Responsible for HTML generation .
 */
public interface LockdownHtmlSource {

    /**
     * Holder reached through DEFAULTS. The private constructor keeps INSTANCE as the only
     * instance.
     */
    final class Defaults {

        /**
         * Same markup as the interface constant below. Both must stay identical, because builders
         * compare page text against it with equals.
         */
        public static final String NOT_CONFIGURED_HTML = "<html><center><p>LockDown screen is not configured</p></html></center>";

        static final Defaults INSTANCE = new Defaults();

        private Defaults() {
        }

    }

    /**
     * Returned in place of a page when the template is missing or unreadable. Callers test for it
     * with equals to skip icon work.
     */
    String NOT_CONFIGURED_HTML = "<html><center><p>LockDown screen is not configured</p></html></center>";

    /**
     * Like every interface field, this is implicitly public static final.
     */
    Defaults DEFAULTS = Defaults.INSTANCE;

    /**
     * Builds lockdown HTML
     *
     * @param kioskProfile the kiosk profile the HTML is for
     * @param withBroadcast whether to save menu icons and send broadcast about successful result
     *
     * @return the built lockdown HTML
     */
    String buildHtml(KioskProfile kioskProfile, boolean withBroadcast);

    /**
     * Returns whether the currently built lockdown HTML uses the deviceName replacement tag.
     *
     * @return true if the currently built HTML uses the deviceName tag, false otherwise
     */
    boolean usesDeviceNameTag();

    /**
     * Returns the customData keys used in the currently built lockdown HTML
     *
     * @return the customData keys
     */
    List<String> getCustomDataKeys();

    /**
     * Returns whether the currently built lockdown HTML uses any phone tags in it.
     *
     * @return true if the currently built HTML uses any phone tags, false otherwise
     */
    boolean usesPhoneTags();

    /**
     * Returns whether the currently built lockdown HTML uses the device location replacement tag.
     *
     * @return true if the currently built HTML uses the device location tag, false otherwise
     */
    boolean usesDeviceLocationTag();


    /**
     * Returns whether the currently built lockdown HTML uses any network tags in it.
     *
     * @return true if the currently built HTML uses any network tags, false otherwise
     */
    boolean usesNetworkTags();

}
