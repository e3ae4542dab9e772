package lockdown.auth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility to provide color variants for views.
 *
 * Usage:
 *  - Use [createCircleDrawable] to build a circular drawable with the given color.
 *  - Use [getLightTint] and [getPaleTint] to derive lighter shades of a color.
 */
public final class ButtonColors {

    /**
     * Used whenever the given color string cannot be parsed.
     */
    private static final String DEFAULT_COLOR_HEX = "#004ECC";
    public static final ButtonColors INSTANCE = new ButtonColors();

    private ButtonColors() {
        // Private constructor to prevent instantiation
    }

    /**
     * Create a simple circular drawable tinted to the provided color.
     */
    @NotNull
    public final GradientDrawable createCircleDrawable(@NotNull Context context, int color) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The circle is 18dp square. At density 2 that is 36px.
        int sizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                18,
                context.getResources().getDisplayMetrics()
        );
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(sizePx, sizePx);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Safely parse a color string to an Int, or null if invalid.
     */
    @Nullable
    public final Integer parseColorOrNull(@Nullable String baseColor) {
        // Null and empty strings return null without calling Color.parseColor. Other unparseable
        // strings return null through the catch.
        if (null == baseColor || baseColor.length() == 0) return null;
        try {
            return Color.parseColor(baseColor);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public final int parseColorOrDefault(@NotNull String baseColor) {
        Intrinsics.checkNotNullParameter(baseColor, "baseColor");
        try {
            // Unknown formats fall back to DEFAULT_COLOR_HEX. A null argument throws before any
            // parsing.
            return Color.parseColor(baseColor);
        } catch (IllegalArgumentException ignored) {
            return Color.parseColor(DEFAULT_COLOR_HEX);
        }
    }

    /**
     * Returns a lighter tint of the provided color.
     * Blends the color 40% with white to soften it.
     */
    public final int getLightTint(@NotNull String baseColor) {
        Intrinsics.checkNotNullParameter(baseColor, "baseColor");
        try {
            int color = Color.parseColor(baseColor);
            float amount = 0.4f; // 40% white
            return blendWithWhite(color, amount);
        } catch (IllegalArgumentException ignored) {
            int fallback = Color.parseColor(DEFAULT_COLOR_HEX);
            return blendWithWhite(fallback, 0.4f);
        }
    }

    /**
     * Returns a very light tint of the provided color.
     * Blends the color 88% with white.
     */
    public final int getPaleTint(@NotNull String baseColor) {
        Intrinsics.checkNotNullParameter(baseColor, "baseColor");
        try {
            int color = Color.parseColor(baseColor);
            float amount = 0.88f; // 88% white (very light)
            return blendWithWhite(color, amount);
        } catch (IllegalArgumentException ignored) {
            int fallback = Color.parseColor(DEFAULT_COLOR_HEX);
            return blendWithWhite(fallback, 0.88f);
        }
    }

    /**
     * Each channel moves toward 255 by whiteAmount and is truncated. A channel of 0 becomes 102 at
     * 0.4 and 224 at 0.88. Alpha is dropped, so the result is always opaque.
     */
    private int blendWithWhite(int color, float whiteAmount) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int nr = (int) (r * (1 - whiteAmount) + 255 * whiteAmount);
        int ng = (int) (g * (1 - whiteAmount) + 255 * whiteAmount);
        int nb = (int) (b * (1 - whiteAmount) + 255 * whiteAmount);
        return Color.rgb(nr, ng, nb);
    }

    /**
     * Only a GradientDrawable background, or a RippleDrawable whose layer 0 is one, gets
     * recolored. Any other background is left as it is, and exceptions are printed and swallowed.
     */
    public final void setBackgroundFill(@NotNull View view, int color) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        try {
            Drawable bg = view.getBackground();
            GradientDrawable gradientDrawable = null;

            if (bg instanceof RippleDrawable) {
                // Grab the inner layer
                Drawable inner = ((RippleDrawable) bg).getDrawable(0);
                if (inner instanceof GradientDrawable) {
                    gradientDrawable = (GradientDrawable) inner;
                }
            } else if (bg instanceof GradientDrawable) {
                gradientDrawable = (GradientDrawable) bg;
            }

            if (null != gradientDrawable) {
                gradientDrawable.setColor(color);
            }

        } catch (Exception ex) {
            // fallback: just log for debug
            ex.printStackTrace();
        }
    }
}
