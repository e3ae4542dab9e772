// Stand-in for the scanner manager of Datalogic's decode SDK, which only Datalogic devices carry: there is no scanner here, so no scan is ever reported; settings are kept in memory.
package com.datalogic.decode;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeManager {
    private final Set<Symbology> enabled = EnumSet.noneOf(Symbology.class);
    private final CopyOnWriteArrayList<ReadListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized boolean isSymbologyEnabled(Symbology symbology) {
        return enabled.contains(symbology);
    }

    public synchronized void enableSymbology(Symbology symbology, boolean enable) {
        if (enable) {
            enabled.add(symbology);
        } else {
            enabled.remove(symbology);
        }
    }

    public void addReadListener(ReadListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeReadListener(ReadListener listener) {
        listeners.remove(listener);
    }
}
