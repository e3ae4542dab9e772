package ixbelio;

import java.util.List;

/**
 *  Interface to Play Store restriction logic.
 */
public interface PersonalPlayRestrictor {

    /**
     * @param packages a list of package IDs.
     *
     * @return true if block list successfully applied by logic implementation
     */
    boolean setBlockList(final List<String> packages);

    /**
     * @param packages a list of package IDs.
     *
     * @return true if allow list successfully applied by logic implementation
     */
    boolean setAllowList(final List<String> packages);

    /**
     * Clear any previously-set restriction
     *
     * @return true if clear successfully applied by logic implementation
     */
    boolean clearRestrictions();
}
