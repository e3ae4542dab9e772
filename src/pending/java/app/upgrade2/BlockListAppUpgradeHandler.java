package app.upgrade2;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rh.q_2;
import rh.t0_2;

/**
 * Reads the current colon-separated list from the "block_install_pkgs" system setting. The
 * comma-separated input is applied to it, and the joined result goes to applyBlockList.
 */
public abstract class BlockListAppUpgradeHandler implements AppUpgradeHandler{
    private static final Logger LOG = LoggerFactory.getLogger(BlockListAppUpgradeHandler.class);

    public static final String BLOCK_LIST_SETTING = "block_install_pkgs";
    public static final String EMPTY = "";
    public static final LoggerHolder LOGGER_HOLDER = new LoggerHolder();

    private final SecureSettingsManager settingsManager;

    @Inject
    public BlockListAppUpgradeHandler(SecureSettingsManager secureSettingsManager){
        this.settingsManager = secureSettingsManager;
    }

    private Set<String> readBlockList(){
        // Either a null setting or a null split result falls back to t0_2.e().
        String currentList = settingsManager.readSystemSettingString(BLOCK_LIST_SETTING);

        if(currentList != null){
            Set<String>  packageSet = splitPackages(currentList, ":");

            if (packageSet != null)
                return packageSet;
        }

        return t0_2.e();
    }

    private Set<String> removeEmptyPackages(Set<String> list){
        Collection<String> nonEmpty = new ArrayList<>();
        for (String pkg : list) {
            // Zero-length names are dropped so they never reach the joined string.
            if (pkg.length() > 0)
                nonEmpty.add(pkg);
        }
        return q_2.z0(nonEmpty);
    }

    private String joinPackages(Set<String> blackList){
        return q_2.a0(
                blackList, ":", null, null, 0, null, null, 62, null
        );
    }

    private Set<String> splitPackages(String list, String separator){
        return q_2.z0(
                ri.t_2.G0(list, new String[]{separator}, false, 0, 6, null)
        );
    }

    // Stores the colon-separated block list on the device.
    public abstract boolean applyBlockList(String list);

    @Override
    public boolean enable(String listToRemove){
        Set<String> currentList = q_2.z0(readBlockList());

        LOG.debug("Enable app upgrade for : {}", listToRemove);

        Set<String> packagesToRemove = splitPackages(listToRemove, ",");

        Collection<String> result = new ArrayList<>();
        for (String pkg : currentList) {
            if (!packagesToRemove.contains(pkg))
                result.add(pkg);
        }

        return applyBlockList(joinPackages(removeEmptyPackages(q_2.z0(result))));
    }

    @Override
    public boolean disable(String newList) {
        // Empty input fails before the setting is read. Otherwise the given names are combined
        // with the current list by t0_2.k.
        if (newList.length() == 0){
            LOG.debug("Failed to disable app upgrade: no packages found");
            return false;
        }
        Set<String> currentList = q_2.z0(readBlockList());
        LOG.debug("Disable app upgrade for : {}", newList);

        Set<String> packagesToUpdate = splitPackages(newList, ",");

        return applyBlockList(joinPackages(
                removeEmptyPackages(t0_2.k(currentList, packagesToUpdate))
        ));
    }

    /**
     * Lets subclasses log through this class's logger via LOGGER_HOLDER.
     */
    public static final class LoggerHolder {
        private LoggerHolder() {
        }

        public final Logger getLogger() {
            return BlockListAppUpgradeHandler.getLog();
        }
    }

    public static final Logger getLog() {
        return LOG;
    }
}
