// Stand-in for Sony's uninstall observer type, which only Sony devices carry; the stand-in Configuration never reports to it.
package com.sonymobile.enterprise;

public interface UninstallObserver {
}
