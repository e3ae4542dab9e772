// Stand-in for Sony's install observer type, which only Sony devices carry; the stand-in Configuration never reports to it.
package com.sonymobile.enterprise;

public interface InstallObserver {
}
