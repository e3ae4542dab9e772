package net.quaritor.mobicontrol.apiservice;

/*
 * Empty sub-class of ClearDataContentProvider.
 */

public final class CompanionClearDataContentProvider extends ClearDataContentProvider {
}
