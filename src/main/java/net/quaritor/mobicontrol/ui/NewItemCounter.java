package net.quaritor.mobicontrol.ui;

/**
 * A store that counts the items the user has not seen yet (the app catalog's and the content
 * library's new entries).
 */
public interface NewItemCounter {
    int getNewItemCount();
}
