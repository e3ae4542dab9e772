/*
 * Keeps app upgrades blocked by editing a colon-separated package list read from the secure
 * setting "block_install_pkgs". Both enable and disable read that list into a set and change it
 * using comma-separated input. They then drop empty names, join the result with colons and pass it
 * to the subclass's applyBlockList. The setting is only read here, so the subclass owns storing
 * the new list. LoggerHolder and getLog give subclasses the shared logger.
 */
package app.upgrade2;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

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
        // Either a null setting or a null split result falls back to SetsKt.emptySet().
        String currentList = settingsManager.readSystemSettingString(BLOCK_LIST_SETTING);

        if(currentList != null){
            Set<String>  packageSet = splitPackages(currentList, ":");

            if (packageSet != null)
                return packageSet;
        }

        return SetsKt.emptySet();
    }

    /**
     * Removes "" entries, which come from splitting an empty string or from doubled or trailing
     * separators. For example, "a::b" splits to {"a", "", "b"} and leaves {"a", "b"}.
     */
    private Set<String> removeEmptyPackages(Set<String> list){
        Collection<String> nonEmpty = new ArrayList<>();
        for (String pkg : list) {
            if (pkg.length() > 0)
                nonEmpty.add(pkg);
        }
        return CollectionsKt.toSet(nonEmpty);
    }

    private String joinPackages(Set<String> blackList){
        // Joins with ":" and adds no prefix or suffix. The limit of -1 means no truncation, so the
        // "..." marker never appears.
        return CollectionsKt.joinToString(blackList, ":", "", "", -1, "...", null);
    }

    private Set<String> splitPackages(String list, String separator){
        // Splits on the literal separator, case-sensitively and with no limit, and duplicates
        // collapse in the set. An empty input yields a single "" element.
        return CollectionsKt.toSet(StringsKt.split(list, new String[]{separator}, false, 0));
    }

    // Stores the colon-separated block list on the device.
    public abstract boolean applyBlockList(String list);

    @Override
    public boolean enable(String listToRemove){
        Set<String> currentList = CollectionsKt.toSet(readBlockList());

        LOG.debug("Enable app upgrade for : {}", listToRemove);

        // The input is comma-separated, unlike the stored colon list. For example, current "a:b:c"
        // with input "b,x" leaves "a:c". An empty input removes nothing and simply writes the
        // current list back.
        Set<String> packagesToRemove = splitPackages(listToRemove, ",");

        Collection<String> result = new ArrayList<>();
        for (String pkg : currentList) {
            if (!packagesToRemove.contains(pkg))
                result.add(pkg);
        }

        // If every name is removed, the joined string is "", and that empty string is still passed
        // to applyBlockList.
        return applyBlockList(joinPackages(removeEmptyPackages(CollectionsKt.toSet(result))));
    }

    @Override
    public boolean disable(String newList) {
        // Empty input fails before the setting is read. Otherwise the given names are combined
        // with the current list by SetsKt.plus.
        if (newList.length() == 0){
            LOG.debug("Failed to disable app upgrade: no packages found");
            return false;
        }
        // For example, current "a" with input "b,a" gives {a, b} and the string "a:b". Names
        // already present are not duplicated, and existing entries keep their place ahead of new
        // ones.
        Set<String> currentList = CollectionsKt.toSet(readBlockList());
        LOG.debug("Disable app upgrade for : {}", newList);

        Set<String> packagesToUpdate = splitPackages(newList, ",");

        return applyBlockList(joinPackages(
                removeEmptyPackages(SetsKt.plus(currentList, packagesToUpdate))
        ));
    }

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
