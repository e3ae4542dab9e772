package net.quaritor.mobicontrol.customdata;

/**
 * Custom data content provider used under AFW
 */
public final class AfwCustomDataContentProvider extends CustomDataContentProvider {}
