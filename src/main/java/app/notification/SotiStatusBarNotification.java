/*
 * Snapshot of one status bar notification: text extras, owning package, tap target, flags, key,
 * icon, color and timestamps, built through the nested Builder. The constructor is private and
 * copies each builder value through static accessors, so build is the only way to make an
 * instance. Every field is final except the lockdown menu item. The builder never sets that item;
 * it is attached afterwards through its setter. The notification store adds, removes and finds
 * instances of this type.
 */
package app.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

import lockdown.menu.MenuItem2;

public final class SotiStatusBarNotification {
    private final CharSequence extraTitle;
    private final CharSequence extraText;
    private final CharSequence extraBigText;
    private final CharSequence extraSubText;
    /**
     * Holds the same array that was passed to the builder, and the getter returns that array
     * itself, so anyone sharing it sees the same contents.
     */
    private final CharSequence[] extraTextLines;
    private final String packageName;
    private final PendingIntent contentIntent;
    private final int flags;
    /**
     * Key string; it stays empty when the builder never sets it.
     */
    private final String key;
    private final Drawable smallIcon;
    private final boolean clearable;
    private final int color;
    /**
     * The only mutable field. The constructor does not set it, so it is null after build until
     * setLockdownMenuItem is called.
     */
    private MenuItem2 lockdownMenuItem;
    /**
     * postTime and whenTime stay 0 unless the builder sets them; they hold whatever long values
     * callers pass.
     */
    private final long postTime;
    private final long whenTime;

    public int getColor() {
        return color;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public CharSequence getExtraBigText() {
        return extraBigText;
    }

    public CharSequence getExtraSubText() {
        return extraSubText;
    }

    public CharSequence getExtraText() {
        return extraText;
    }

    public CharSequence[] getExtraTextLines() {
        return extraTextLines;
    }

    public CharSequence getExtraTitle() {
        return extraTitle;
    }

    public int getFlags() {
        return flags;
    }

    public String getKey() {
        return key;
    }

    public MenuItem2 getLockdownMenuItem() {
        return lockdownMenuItem;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPostTime() {
        return postTime;
    }

    public Drawable getSmallIcon() {
        return smallIcon;
    }

    public long getWhenTime() {
        return whenTime;
    }

    public boolean isClearable() {
        return clearable;
    }

    public void setLockdownMenuItem(final MenuItem2 lockdownMenuItem) {
        this.lockdownMenuItem = lockdownMenuItem;
    }

    /**
     * Prints every field, formats the text lines by their elements and wraps the package name in
     * single quotes; for example, lines {"a","b"} print as [a, b].
     */
    @Override
    public String toString() {
        return "SotiStatusBarNotification{" +
                "extraTitle=" + extraTitle +
                ", extraText=" + extraText +
                ", extraBigText=" + extraBigText +
                ", extraSubText=" + extraSubText +
                ", extraTextLines=" + Arrays.toString(extraTextLines) +
                ", packageName='" + packageName + '\'' +
                ", contentIntent=" + contentIntent +
                ", flags=" + flags +
                ", key=" + key +
                ", smallIcon=" + smallIcon +
                ", isClearable=" + clearable +
                ", color=" + color +
                ", lockdownMenuItem=" + lockdownMenuItem +
                ", postTime=" + postTime +
                ", whenTime=" + whenTime +
                '}';
    }

    /**
     * Reads each value through the builder's static accessors; lockdownMenuItem is not among them.
     */
    private SotiStatusBarNotification(final Builder builder) {
        extraTitle = Builder.getExtraTitle(builder);
        extraText = Builder.getExtraText(builder);
        extraBigText = Builder.getExtraBigText(builder);
        extraSubText = Builder.getExtraSubText(builder);
        extraTextLines = Builder.getExtraTextLines(builder);
        packageName = Builder.getPackageName(builder);
        contentIntent = Builder.getContentIntent(builder);
        flags = Builder.getFlags(builder);
        key = Builder.getKey(builder);
        smallIcon = Builder.getSmallIcon(builder);
        clearable = Builder.isClearable(builder);
        color = Builder.getColor(builder);
        postTime = Builder.getPostTime(builder);
        whenTime = Builder.getWhenTime(builder);
    }

    /**
     * Text fields, package name and key default to empty strings and text lines to an empty array,
     * so a builder with no setters called still gives non-null values for those. contentIntent and
     * smallIcon stay null, the numeric fields stay 0 and clearable stays false.
     */
    public static final class Builder {
        private CharSequence extraTitle = "";
        private CharSequence extraText = "";
        private CharSequence extraBigText = "";
        private CharSequence extraSubText = "";
        private CharSequence[] extraTextLines = new CharSequence[0];
        private String packageName = "";
        private PendingIntent contentIntent;
        private int flags;
        private String key = "";
        private Drawable smallIcon;
        private boolean clearable;
        private int color;
        private long postTime;
        private long whenTime;

        /**
         * These package-private static readers let the outer constructor read the builder's
         * private fields.
         */
        static int getColor(final Builder builder) {
            return builder.color;
        }

        static PendingIntent getContentIntent(final Builder builder) {
            return builder.contentIntent;
        }

        static CharSequence getExtraBigText(final Builder builder) {
            return builder.extraBigText;
        }

        static CharSequence getExtraSubText(final Builder builder) {
            return builder.extraSubText;
        }

        static CharSequence getExtraText(final Builder builder) {
            return builder.extraText;
        }

        static CharSequence[] getExtraTextLines(final Builder builder) {
            return builder.extraTextLines;
        }

        static CharSequence getExtraTitle(final Builder builder) {
            return builder.extraTitle;
        }

        static int getFlags(final Builder builder) {
            return builder.flags;
        }

        static boolean isClearable(final Builder builder) {
            return builder.clearable;
        }

        static String getKey(final Builder builder) {
            return builder.key;
        }

        static String getPackageName(final Builder builder) {
            return builder.packageName;
        }

        static long getPostTime(final Builder builder) {
            return builder.postTime;
        }

        static Drawable getSmallIcon(final Builder builder) {
            return builder.smallIcon;
        }

        static long getWhenTime(final Builder builder) {
            return builder.whenTime;
        }

        public Builder setPostTime(final long postTime) {
            this.postTime = postTime;
            return this;
        }

        public Builder setSmallIcon(final Drawable smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setWhenTime(final long whenTime) {
            this.whenTime = whenTime;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so one builder can produce
         * several snapshots. Later setter calls do not change snapshots already built, although
         * arrays and objects are shared by reference.
         */
        public SotiStatusBarNotification build() {
            return new SotiStatusBarNotification(this);
        }

        public Builder setColor(final int color) {
            this.color = color;
            return this;
        }

        public Builder setContentIntent(final PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        /**
         * Like the other text setters, passing null here replaces the empty default with null.
         */
        public Builder setExtraBigText(final CharSequence extraBigText) {
            this.extraBigText = extraBigText;
            return this;
        }

        public Builder setExtraSubText(final CharSequence extraSubText) {
            this.extraSubText = extraSubText;
            return this;
        }

        public Builder setExtraText(final CharSequence extraText) {
            this.extraText = extraText;
            return this;
        }

        public Builder setExtraTextLines(final CharSequence[] extraTextLines) {
            this.extraTextLines = extraTextLines;
            return this;
        }

        public Builder setExtraTitle(final CharSequence extraTitle) {
            this.extraTitle = extraTitle;
            return this;
        }

        public Builder setFlags(final int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setClearable(final boolean isClearable) {
            this.clearable = isClearable;
            return this;
        }

        public Builder setKey(final String key) {
            this.key = key;
            return this;
        }

        public Builder setPackageName(final String packageName) {
            this.packageName = packageName;
            return this;
        }
    }
}
