/*
 * A radio button that reads an optional button tint and a flag for using theme colors from its
 * styled attributes, and can build a tint from the current theme's colors. The constructor wraps
 * the context in a theme overlay before reading attributes, and only records the flag without
 * applying it. The theme-based tint is applied by setUseMaterialThemeColors, which
 * onAttachedToWindow calls when the flag is set and no tint is present yet. The theme-based
 * ColorStateList is built on first use and cached in tintList.
 */
package materialradio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R.attr;
import com.google.android.material.R.style;
import com.google.android.material.R.styleable;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import app.ui.theme.ThemeColors;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Used both as the overlay style when wrapping the context and as the fallback style when
     * reading attributes.
     */
    private static final int DEFAULT_STYLE_RES = style.Widget_MaterialComponents_CompoundButton_RadioButton;

    /**
     * ColorStateList uses the first entry that matches the view's state, so the order matters.
     * Each row must stay at the same index as its color in getMaterialThemeColorsTintList.
     */
    private static final int[][] CHECKED_STATE_LIST =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    /**
     * Built once by getMaterialThemeColorsTintList. Nothing in this class clears it, so later
     * calls reuse the colors resolved the first time.
     */
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, attr.radioButtonStyle);
    }

    /**
     * colors[i] is the color for CHECKED_STATE_LIST[i]: enabled and checked uses
     * colorControlActivated at factor 1, enabled and unchecked uses colorOnSurface at 0.54, and
     * both disabled states use colorOnSurface at 0.38. Each is blended with colorSurface.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int colorControlActivated =
                    ThemeColors.resolveViewColorAttr(this, attr.colorControlActivated);
            int colorOnSurface =
                    ThemeColors.resolveViewColorAttr(this, attr.colorOnSurface);

            int colorSurface =
                    ThemeColors.resolveViewColorAttr(this, attr.colorSurface);

            // Sized from the state list so every state row gets exactly one color.
            int[] colors = new int[MaterialRadioButton.CHECKED_STATE_LIST.length];
            colors[0] = ThemeColors.blendColors(colorSurface, colorControlActivated, 1f);
            colors[1] = ThemeColors.blendColors(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ThemeColors.blendColors(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ThemeColors.blendColors(colorSurface, colorOnSurface, 0.38f);

            tintList = new ColorStateList(CHECKED_STATE_LIST, colors);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint already set, for example from the buttonTint attribute in the constructor, makes
        // the getter non-null, so it is kept and not replaced by theme colors.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            // Builds the cached tint list on the first call and reuses it after that.
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing null removes any tint, including one that came from the buttonTint
            // attribute.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay has to be applied in the super call, because nothing may run before it in a
        // constructor.
        super(
                MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE_RES),
                attrs,
                defStyleAttr);
        // Reassigned so the attributes below are read through the wrapped, themed context rather
        // than the caller's context.
        context = getContext();
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        styleable.MaterialRadioButton,
                        defStyleAttr,
                        DEFAULT_STYLE_RES);

        // The tint is set only when the attribute is present, so an unset attribute leaves the
        // tint list null for onAttachedToWindow to check.
        if (a.hasValue(styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(
                            context, a, styleable.MaterialRadioButton_buttonTint));
        }
        useMaterialThemeColors =
                a.getBoolean(styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // The TypedArray must be recycled after the last read and not used again.
        a.recycle();
    }
}
