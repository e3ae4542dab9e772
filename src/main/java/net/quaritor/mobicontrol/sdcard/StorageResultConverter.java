/*
 * Translates integer status codes from storage operations into SdCardResult values through a fixed
 * lookup table held by one shared instance.
 */
package net.quaritor.mobicontrol.sdcard;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class StorageResultConverter {
    public static final StorageResultConverter INSTANCE = new StorageResultConverter();
    /**
     * Codes 0 through -7 each map to one result. The map is built once at class load, and the
     * getter returns it as is.
     */
    private static final Map<Integer, SdCardResult> STORAGE_RESULT_MAP = MapsKt.mapOf(
        kotlin.TuplesKt.to(0, SdCardResult.SD_CARD_RESULT_SUCCEEDED),
        kotlin.TuplesKt.to(-1, SdCardResult.SD_CARD_RESULT_FAILED_INTERNAL_ERROR),
        kotlin.TuplesKt.to(-2, SdCardResult.SD_CARD_RESULT_FAILED_NO_MEDIA),
        kotlin.TuplesKt.to(-3, SdCardResult.SD_CARD_RESULT_FAILED_MEDIA_BLANK),
        kotlin.TuplesKt.to(-4, SdCardResult.SD_CARD_RESULT_FAILED_MEDIA_CORRUPT),
        kotlin.TuplesKt.to(-5, SdCardResult.SD_CARD_RESULT_FAILED_NOT_MOUNTED),
        kotlin.TuplesKt.to(-6, SdCardResult.SD_CARD_RESULT_FAILED_MOUNTED),
        kotlin.TuplesKt.to(-7, SdCardResult.SD_CARD_RESULT_FAILED_BUSY));

    private StorageResultConverter() {}

    public final SdCardResult convert(int statusCode) {
        SdCardResult result = STORAGE_RESULT_MAP.get(statusCode);
        // Any code outside the table falls back to the generic failure; for example, convert(-8)
        // or convert(1) yields SD_CARD_RESULT_FAILED, while convert(-7) yields
        // SD_CARD_RESULT_FAILED_BUSY.
        return result == null ? SdCardResult.SD_CARD_RESULT_FAILED : result;
    }

    public final Map<Integer, SdCardResult> getSTORAGE_RESULT_MAP() {
        return STORAGE_RESULT_MAP;
    }
}
