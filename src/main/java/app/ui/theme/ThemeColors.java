package app.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors
{
    // ── Alpha helper ────────────────────────────────────────────────────
    /**
     * Returns color {@code c} with its alpha channel scaled to {@code factor/255}.
     */
    public static int withScaledAlpha(int c, int factor) {
        // Integer math truncates: alpha 200 with factor 128 gives 200 * 128 / 255 = 100.
        return ColorUtils.setAlphaComponent(c, Color.alpha(c) * factor / 255);
    }

    // ── Raw attribute access ─────────────────────────────────────────────

    /** Resolves a color-type theme attribute. Returns {@code defValue} if absent. */
    public static int resolveColorAttr(Context context, int attr, int defValue) {
        TypedValue tv = MaterialAttributes.resolve(context, attr);
        // A null lookup result means the attribute is absent, so defValue is returned.
        return tv != null ? tv.data : defValue;
    }

    /** Resolves a color-type theme attribute, passing {@code attrName} along to the resolver. */
    public static int resolveColorByName(Context context, int attr, String attrName) {
        return MaterialAttributes.resolveOrThrow(context, attr, attrName);
    }

    /** Resolves a color-type theme attribute from the view's context. */
    public static int resolveViewColorAttr(View v, int attr) {
        return MaterialAttributes.resolveOrThrow(v, attr);
    }

    /**
     * Like {@link #resolveViewColorAttr} but returns {@code defValue} when the attribute
     * is not defined in the current theme.
     */
    public static int resolveViewColorAttrOr(View v, int attr, int defValue) {
        TypedValue tv = MaterialAttributes.resolve(v.getContext(), attr);
        return tv != null ? tv.data : defValue;
    }

    // ── Color analysis ───────────────────────────────────────────────────
    /**
     * Returns {@code true} if {@code color} is considered light.
     *
     * If {@code color} is {@link Color#TRANSPARENT}, {@code false} is returned.
     */
    public static boolean isLight(int color) {
        // Transparent is rejected first, so fully transparent black is never light. Exactly 0.5
        // does not count as light.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    // ── Color blending ───────────────────────────────────────────────────
    /**
     * Composites {@code foreground} over {@code background} using standard alpha compositing.
     *
     */
    public static int compositeOver(int background, int foreground) {
        // Argument order is swapped for this call: foreground goes first, background second.
        return ColorUtils.compositeColors(foreground, background);
    }

    /**
     * Blends {@code overlay} onto {@code base} with the overlay scaled by {@code fraction} (0–1).
     * Calls {@link #compositeOver} internally.
     *
     */
    public static int blendColors(int base, int overlay, float fraction) {
        // The overlay alpha is rounded: alpha 255 with fraction 0.5 gives Math.round(127.5f) =
        // 128.
        return compositeOver(base, ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * fraction)));
    }

    /**
     * Resolves two attrs from the view's context and blends
     * {@code background} onto {@code primary} with the background scaled by {@code fraction}.
     *
     */
    public static int blendViewColors(View v, int primary, int background, float fraction) {
        // Both attributes are resolved from v's context. primary is passed as base and background
        // as overlay, so fraction scales the background alpha.
        return blendColors(resolveViewColorAttr(v, primary), resolveViewColorAttr(v, background), fraction);
    }
}
