package kiosk.presenter;

/**
 * Presents the kiosk screen. The lockdown module binds it as a singleton; no class calls a member
 * of it.
 */
public class KioskScreenPresenter {
}
