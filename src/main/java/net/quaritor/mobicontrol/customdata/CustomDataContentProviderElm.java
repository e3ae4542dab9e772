package net.quaritor.mobicontrol.customdata;

/**
 * Custom data content provider used under ELM
 */
public final class CustomDataContentProviderElm extends CustomDataContentProvider {}
