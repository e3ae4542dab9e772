/*
 * Holds one inactivity configuration: a timeout, an optional user confirmation step, image and
 * media playback settings with a list of TimedMedia entries, a list of WipePackageInfo entries, a
 * list of TordaRiaScript entries and an overlay flag. Every field has a setter, so the object is
 * mutable, and equals, hashCode and toString read all fifteen fields at call time. Four reference
 * fields are checked for null in the constructor, in copy and in their setters; the rest may be
 * null. copy and copy$default produce a new payload that shares list instances with its source or
 * arguments.
 */
package app.inactivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TordaRiaPayload {
    /**
     * Primitive long stored as given with no range check. equals compares it with != and hashCode
     * folds it in with Long.hashCode.
     */
    private long inactivityTime;
    /**
     * The Boolean flags are nullable, which gives three states. In hashCode null counts as 0,
     * while true and false hash to 1231 and 1237.
     */
    private Boolean isUserConfirmationConfigured;
    /**
     * Second primitive long, also stored unchecked. It is independent of inactivityTime, and no
     * order between the two is enforced.
     */
    private long userConfirmationTime;
    private String userConfirmationMessage;
    private String welcomeImagePath;
    private Boolean isPlayMediaConfigured;
    /**
     * Nullable Long. In hashCode a null duration counts as 0 and a set one uses Long.hashCode.
     */
    private Long welcomeImagePlayDuration;
    private String defaultMediaPath;
    /**
     * Stored independently of scheduledMediaList. Neither the constructor nor the setters compare
     * it with the list's size, and wipeAppCount is handled the same way for wipePackageInfoList.
     */
    private Integer scheduleMediaCount;
    /**
     * Declared with a wildcard so that a list of any TimedMedia subtype can be stored, for example
     * a List<PeriodicMedia>. The getter and component10 return it cast to List<TimedMedia>.
     */
    private List<? extends TimedMedia> scheduledMediaList;
    private Boolean isWipeAppsConfigured;
    /**
     * Non-null list of WipePackageInfo entries, each compared by its pkg and appName when payloads
     * are compared.
     */
    private List<WipePackageInfo> wipePackageInfoList;
    private Integer wipeAppCount;
    /**
     * Non-null list of TordaRiaScript entries. List equality compares entries pairwise in order
     * using TordaRiaScript.equals.
     */
    private List<TordaRiaScript> scriptList;
    /**
     * Primitive boolean, so unlike the other flags it has no null state.
     */
    private boolean isShowOverlayConfigured;

    public TordaRiaPayload(long inactivityTime, Boolean isUserConfirmationConfigured, long userConfirmationTime, String userConfirmationMessage, String welcomeImagePath, Boolean isPlayMediaConfigured, Long welcomeImagePlayDuration, String defaultMediaPath, Integer scheduleMediaCount, List<? extends TimedMedia> scheduledMediaList, Boolean isWipeAppsConfigured, List<WipePackageInfo> wipePackageInfoList, Integer wipeAppCount, List<TordaRiaScript> scriptList, boolean isShowOverlayConfigured) {
        // These four reference arguments go to Intrinsics.checkNotNullParameter with their own names before any field is set.
        // hashCode later uses them without a null guard, while every other reference field is
        // guarded and hashes as 0 when null.
        Intrinsics.checkNotNullParameter(userConfirmationMessage, "userConfirmationMessage");
        Intrinsics.checkNotNullParameter(scheduledMediaList, "scheduledMediaList");
        Intrinsics.checkNotNullParameter(wipePackageInfoList, "wipePackageInfoList");
        Intrinsics.checkNotNullParameter(scriptList, "scriptList");
        this.inactivityTime = inactivityTime;
        this.isUserConfirmationConfigured = isUserConfirmationConfigured;
        this.userConfirmationTime = userConfirmationTime;
        this.userConfirmationMessage = userConfirmationMessage;
        this.welcomeImagePath = welcomeImagePath;
        this.isPlayMediaConfigured = isPlayMediaConfigured;
        this.welcomeImagePlayDuration = welcomeImagePlayDuration;
        this.defaultMediaPath = defaultMediaPath;
        this.scheduleMediaCount = scheduleMediaCount;
        // The list references are stored as given, not copied, so later changes to the caller's
        // list show in this payload and in its hash.
        this.scheduledMediaList = scheduledMediaList;
        this.isWipeAppsConfigured = isWipeAppsConfigured;
        this.wipePackageInfoList = wipePackageInfoList;
        this.wipeAppCount = wipeAppCount;
        this.scriptList = scriptList;
        this.isShowOverlayConfigured = isShowOverlayConfigured;
    }

    // Each set bit of mask keeps the current value of the matching field, in declaration order.
    public static TordaRiaPayload copy$default(TordaRiaPayload tordaRiaPayload, long inactivityTime, Boolean isUserConfirmationConfigured, long userConfirmationTime, String userConfirmationMessage, String welcomeImagePath, Boolean isPlayMediaConfigured, Long welcomeImagePlayDuration, String defaultMediaPath, Integer scheduleMediaCount, List scheduledMediaList, Boolean isWipeAppsConfigured, List wipePackageInfoList, Integer wipeAppCount, List scriptList, boolean isShowOverlayConfigured, int mask, Object obj) {
        // Worked example: mask 32767 sets all fifteen bits, so every field is kept and the result
        // equals the source. Mask 32766 clears bit 1, so only inactivityTime comes from the
        // argument.
        long newInactivityTime = (mask & 1) != 0 ? tordaRiaPayload.inactivityTime : inactivityTime;
        Boolean newUserConfirmationConfigured = (mask & 2) != 0 ? tordaRiaPayload.isUserConfirmationConfigured : isUserConfirmationConfigured;
        long newUserConfirmationTime = (mask & 4) != 0 ? tordaRiaPayload.userConfirmationTime : userConfirmationTime;
        String newUserConfirmationMessage = (mask & 8) != 0 ? tordaRiaPayload.userConfirmationMessage : userConfirmationMessage;
        String newWelcomeImagePath = (mask & 16) != 0 ? tordaRiaPayload.welcomeImagePath : welcomeImagePath;
        Boolean newPlayMediaConfigured = (mask & 32) != 0 ? tordaRiaPayload.isPlayMediaConfigured : isPlayMediaConfigured;
        Long newWelcomeImagePlayDuration = (mask & 64) != 0 ? tordaRiaPayload.welcomeImagePlayDuration : welcomeImagePlayDuration;
        String newDefaultMediaPath = (mask & 128) != 0 ? tordaRiaPayload.defaultMediaPath : defaultMediaPath;
        Integer newScheduleMediaCount = (mask & 256) != 0 ? tordaRiaPayload.scheduleMediaCount : scheduleMediaCount;
        List<? extends TimedMedia> newScheduledMediaList = (mask & 512) != 0 ? tordaRiaPayload.scheduledMediaList : scheduledMediaList;
        Boolean newWipeAppsConfigured = (mask & 1024) != 0 ? tordaRiaPayload.isWipeAppsConfigured : isWipeAppsConfigured;
        List<WipePackageInfo> newWipePackageInfoList = (mask & 2048) != 0 ? tordaRiaPayload.wipePackageInfoList : wipePackageInfoList;
        Integer newWipeAppCount = (mask & 4096) != 0 ? tordaRiaPayload.wipeAppCount : wipeAppCount;
        List<TordaRiaScript> newScriptList = (mask & 8192) != 0 ? tordaRiaPayload.scriptList : scriptList;
        // The new payload is built through copy, so the same four null checks apply to whatever
        // values the mask selects.
        return tordaRiaPayload.copy(newInactivityTime, newUserConfirmationConfigured, newUserConfirmationTime, newUserConfirmationMessage, newWelcomeImagePath, newPlayMediaConfigured, newWelcomeImagePlayDuration, newDefaultMediaPath, newScheduleMediaCount, newScheduledMediaList, newWipeAppsConfigured, newWipePackageInfoList, newWipeAppCount, newScriptList, (mask & 16384) != 0 ? tordaRiaPayload.isShowOverlayConfigured : isShowOverlayConfigured);
    }

    public final long getInactivityTime() {
        return this.inactivityTime;
    }

    /**
     * Returns the nullable flag as stored. A caller that unboxes it to a boolean fails when it is
     * null.
     */
    public final Boolean isUserConfirmationConfigured() {
        return this.isUserConfirmationConfigured;
    }

    public final String getUserConfirmationMessage() {
        return this.userConfirmationMessage;
    }

    public final String getWelcomeImagePath() {
        return this.welcomeImagePath;
    }

    public final long getUserConfirmationTime() {
        return this.userConfirmationTime;
    }

    public final Boolean isPlayMediaConfigured() {
        return this.isPlayMediaConfigured;
    }

    public final Long getWelcomeImagePlayDuration() {
        return this.welcomeImagePlayDuration;
    }

    public final String getDefaultMediaPath() {
        return this.defaultMediaPath;
    }

    /**
     * Returns the stored count, which may be null and may differ from the list size.
     */
    public final Integer getScheduleMediaCount() {
        return this.scheduleMediaCount;
    }

    public final Boolean isWipeAppsConfigured() {
        return this.isWipeAppsConfigured;
    }

    public final List<WipePackageInfo> getWipePackageInfoList() {
        return this.wipePackageInfoList;
    }

    public final Integer getWipeAppCount() {
        return this.wipeAppCount;
    }

    public final List<TordaRiaScript> getScriptList() {
        return this.scriptList;
    }

    public final boolean isShowOverlayConfigured() {
        return this.isShowOverlayConfigured;
    }

    /**
     * Setters change the payload in place. Because hashCode and equals read the current fields,
     * changing one while the payload is a key in a hash-based collection moves its hash.
     */
    public final void setInactivityTime(long inactivityTime) {
        this.inactivityTime = inactivityTime;
    }

    /**
     * Accepts null, unlike setUserConfirmationMessage and the list setters.
     */
    public final void setUserConfirmationConfigured(Boolean isUserConfirmationConfigured) {
        this.isUserConfirmationConfigured = isUserConfirmationConfigured;
    }

    public final void setUserConfirmationTime(long userConfirmationTime) {
        this.userConfirmationTime = userConfirmationTime;
    }

    public final void setUserConfirmationMessage(String userConfirmationMessage) {
        // This setter and the three list setters pass the new value to Intrinsics.checkNotNullParameter, matching the four
        // fields handled the same way in the constructor.
        Intrinsics.checkNotNullParameter(userConfirmationMessage, "<set-?>");
        this.userConfirmationMessage = userConfirmationMessage;
    }

    public final void setWelcomeImagePath(String welcomeImagePath) {
        this.welcomeImagePath = welcomeImagePath;
    }

    public final void setPlayMediaConfigured(Boolean isPlayMediaConfigured) {
        this.isPlayMediaConfigured = isPlayMediaConfigured;
    }

    public final void setWelcomeImagePlayDuration(Long welcomeImagePlayDuration) {
        this.welcomeImagePlayDuration = welcomeImagePlayDuration;
    }

    public final void setDefaultMediaPath(String defaultMediaPath) {
        this.defaultMediaPath = defaultMediaPath;
    }

    public final void setScheduleMediaCount(Integer scheduleMediaCount) {
        this.scheduleMediaCount = scheduleMediaCount;
    }

    public final List<TimedMedia> getScheduledMediaList() {
        // The cast only widens the static element type. The stored list instance itself is
        // returned, so changes made through it show up in this payload.
        return (List<TimedMedia>) this.scheduledMediaList;
    }

    public final void setScheduledMediaList(List<? extends TimedMedia> scheduledMediaList) {
        Intrinsics.checkNotNullParameter(scheduledMediaList, "<set-?>");
        this.scheduledMediaList = scheduledMediaList;
    }

    public final void setWipeAppsConfigured(Boolean isWipeAppsConfigured) {
        this.isWipeAppsConfigured = isWipeAppsConfigured;
    }

    /**
     * Replaces the list reference; the new list is not copied.
     */
    public final void setWipePackageInfoList(List<WipePackageInfo> wipePackageInfoList) {
        Intrinsics.checkNotNullParameter(wipePackageInfoList, "<set-?>");
        this.wipePackageInfoList = wipePackageInfoList;
    }

    public final void setWipeAppCount(Integer wipeAppCount) {
        this.wipeAppCount = wipeAppCount;
    }

    public final void setScriptList(List<TordaRiaScript> scriptList) {
        Intrinsics.checkNotNullParameter(scriptList, "<set-?>");
        this.scriptList = scriptList;
    }

    public final void setShowOverlayConfigured(boolean isShowOverlayConfigured) {
        this.isShowOverlayConfigured = isShowOverlayConfigured;
    }

    /**
     * component1 to component15 follow the constructor's parameter order, which Kotlin
     * destructuring relies on. Reordering fields or parameters must keep them in step.
     */
    public final long component1() {
        return this.inactivityTime;
    }

    public final Boolean component2() {
        return this.isUserConfirmationConfigured;
    }

    public final long component3() {
        return this.userConfirmationTime;
    }

    public final String component4() {
        return this.userConfirmationMessage;
    }

    public final String component5() {
        return this.welcomeImagePath;
    }

    public final Boolean component6() {
        return this.isPlayMediaConfigured;
    }

    public final Long component7() {
        return this.welcomeImagePlayDuration;
    }

    public final String component8() {
        return this.defaultMediaPath;
    }

    public final Integer component9() {
        return this.scheduleMediaCount;
    }

    /**
     * Same cast and shared instance as getScheduledMediaList.
     */
    public final List<TimedMedia> component10() {
        return (List<TimedMedia>) this.scheduledMediaList;
    }

    public final Boolean component11() {
        return this.isWipeAppsConfigured;
    }

    public final List<WipePackageInfo> component12() {
        return this.wipePackageInfoList;
    }

    public final Integer component13() {
        return this.wipeAppCount;
    }

    public final List<TordaRiaScript> component14() {
        return this.scriptList;
    }

    public final boolean component15() {
        return this.isShowOverlayConfigured;
    }

    public int hashCode() {
        // Each step adds one field's hash and multiplies by 31, in constructor order; the last
        // field is added without a further multiply. Worked example: inactivityTime 60000 hashes
        // with Long.hashCode to 60000, so the running value starts at 60000 * 31 = 1860000, and
        // int overflow wraps.
        int result = Long.hashCode(this.inactivityTime) * 31;
        Boolean userConfirmationConfigured = this.isUserConfirmationConfigured;
        // Several fields are folded in one expression here. The parentheses keep the same
        // add-then-multiply order as the separate steps.
        result = (((result + (userConfirmationConfigured == null ? 0 : userConfirmationConfigured.hashCode())) * 31 + Long.hashCode(this.userConfirmationTime)) * 31 + this.userConfirmationMessage.hashCode()) * 31;
        String welcomeImage = this.welcomeImagePath;
        result = (result + (welcomeImage == null ? 0 : welcomeImage.hashCode())) * 31;
        Boolean playMediaConfigured = this.isPlayMediaConfigured;
        result = (result + (playMediaConfigured == null ? 0 : playMediaConfigured.hashCode())) * 31;
        Long playDuration = this.welcomeImagePlayDuration;
        result = (result + (playDuration == null ? 0 : playDuration.hashCode())) * 31;
        String defaultMedia = this.defaultMediaPath;
        result = (result + (defaultMedia == null ? 0 : defaultMedia.hashCode())) * 31;
        Integer scheduleCount = this.scheduleMediaCount;
        // The list hash comes from List.hashCode, which depends on each element's hashCode and on
        // order. Each TimedMedia subtype's own hashCode therefore decides it, and plain TimedMedia
        // instances hash by identity.
        result = ((result + (scheduleCount == null ? 0 : scheduleCount.hashCode())) * 31 + this.scheduledMediaList.hashCode()) * 31;
        Boolean wipeAppsConfigured = this.isWipeAppsConfigured;
        result = ((result + (wipeAppsConfigured == null ? 0 : wipeAppsConfigured.hashCode())) * 31 + this.wipePackageInfoList.hashCode()) * 31;
        Integer wipeCount = this.wipeAppCount;
        // The primitive overlay flag is added last via Boolean.hashCode, 1231 for true and 1237
        // for false, with no trailing multiply.
        return ((result + (wipeCount != null ? wipeCount.hashCode() : 0)) * 31 + this.scriptList.hashCode()) * 31 + Boolean.hashCode(this.isShowOverlayConfigured);
    }

    public String toString() {
        // Lists print through their own toString, so entries appear in their classes' toString
        // form. A plain TimedMedia defines none of its own and prints in Object's default form.
        return "TordaRiaPayload(inactivityTime=" + this.inactivityTime + ", isUserConfirmationConfigured=" + this.isUserConfirmationConfigured + ", userConfirmationTime=" + this.userConfirmationTime + ", userConfirmationMessage=" + this.userConfirmationMessage + ", welcomeImagePath=" + this.welcomeImagePath + ", isPlayMediaConfigured=" + this.isPlayMediaConfigured + ", welcomeImagePlayDuration=" + this.welcomeImagePlayDuration + ", defaultMediaPath=" + this.defaultMediaPath + ", scheduleMediaCount=" + this.scheduleMediaCount + ", scheduledMediaList=" + this.scheduledMediaList + ", isWipeAppsConfigured=" + this.isWipeAppsConfigured + ", wipePackageInfoList=" + this.wipePackageInfoList + ", wipeAppCount=" + this.wipeAppCount + ", scriptList=" + this.scriptList + ", isShowOverlayConfigured=" + this.isShowOverlayConfigured + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The class is final, so this instanceof test is equivalent to an exact class check.
        if (!(other instanceof TordaRiaPayload)) {
            return false;
        }
        TordaRiaPayload tordaRiaPayload = (TordaRiaPayload) other;
        // Two payloads are equal only when all fifteen fields match. Primitives are compared
        // directly and the rest go through Intrinsics.areEqual, in the same order as hashCode.
        if (this.inactivityTime != tordaRiaPayload.inactivityTime || !Intrinsics.areEqual(this.isUserConfirmationConfigured, tordaRiaPayload.isUserConfirmationConfigured) || this.userConfirmationTime != tordaRiaPayload.userConfirmationTime || !Intrinsics.areEqual(this.userConfirmationMessage, tordaRiaPayload.userConfirmationMessage) || !Intrinsics.areEqual(this.welcomeImagePath, tordaRiaPayload.welcomeImagePath) || !Intrinsics.areEqual(this.isPlayMediaConfigured, tordaRiaPayload.isPlayMediaConfigured) || !Intrinsics.areEqual(this.welcomeImagePlayDuration, tordaRiaPayload.welcomeImagePlayDuration) || !Intrinsics.areEqual(this.defaultMediaPath, tordaRiaPayload.defaultMediaPath) || !Intrinsics.areEqual(this.scheduleMediaCount, tordaRiaPayload.scheduleMediaCount) || !Intrinsics.areEqual(this.scheduledMediaList, tordaRiaPayload.scheduledMediaList) || !Intrinsics.areEqual(this.isWipeAppsConfigured, tordaRiaPayload.isWipeAppsConfigured) || !Intrinsics.areEqual(this.wipePackageInfoList, tordaRiaPayload.wipePackageInfoList) || !Intrinsics.areEqual(this.wipeAppCount, tordaRiaPayload.wipeAppCount) || !Intrinsics.areEqual(this.scriptList, tordaRiaPayload.scriptList) || this.isShowOverlayConfigured != tordaRiaPayload.isShowOverlayConfigured) {
            return false;
        }
        return true;
    }

    /**
     * Same named Intrinsics.checkNotNullParameter calls as the constructor, then a new payload. The lists are passed on as
     * given, so the copy shares list instances with whatever the caller supplied.
     */
    public final TordaRiaPayload copy(long inactivityTime, Boolean isUserConfirmationConfigured, long userConfirmationTime, String userConfirmationMessage, String welcomeImagePath, Boolean isPlayMediaConfigured, Long welcomeImagePlayDuration, String defaultMediaPath, Integer scheduleMediaCount, List<? extends TimedMedia> scheduledMediaList, Boolean isWipeAppsConfigured, List<WipePackageInfo> wipePackageInfoList, Integer wipeAppCount, List<TordaRiaScript> scriptList, boolean isShowOverlayConfigured) {
        Intrinsics.checkNotNullParameter(userConfirmationMessage, "userConfirmationMessage");
        Intrinsics.checkNotNullParameter(scheduledMediaList, "scheduledMediaList");
        Intrinsics.checkNotNullParameter(wipePackageInfoList, "wipePackageInfoList");
        Intrinsics.checkNotNullParameter(scriptList, "scriptList");
        return new TordaRiaPayload(inactivityTime, isUserConfirmationConfigured, userConfirmationTime, userConfirmationMessage, welcomeImagePath, isPlayMediaConfigured, welcomeImagePlayDuration, defaultMediaPath, scheduleMediaCount, scheduledMediaList, isWipeAppsConfigured, wipePackageInfoList, wipeAppCount, scriptList, isShowOverlayConfigured);
    }
}
