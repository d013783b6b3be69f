/*
 * Fixed int identifiers for theme attributes: alpha, the coordinator layout style and its
 * keylines, font and font provider settings, coordinator layout child parameters, and the status
 * bar background. Each is a compile-time constant except coordinatorLayoutStyle.
 */
package app.res.ids;

public final class AttrIds {
    public static final int alpha = 2130968619;
    /**
     * A blank final assigned in the static block is not a constant expression. Code that uses it
     * reads the field at run time instead of inlining the number, and it cannot serve as a switch
     * case label.
     */
    public static final int coordinatorLayoutStyle;

    static {
        coordinatorLayoutStyle = 2130968835;
    }

    public static final int font = 2130968991;
    public static final int fontProviderAuthority = 2130968993;
    public static final int fontProviderCerts = 2130968994;
    public static final int fontProviderFetchStrategy = 2130968995;
    public static final int fontProviderFetchTimeout = 2130968996;
    public static final int fontProviderPackage = 2130968997;
    public static final int fontProviderQuery = 2130968998;
    public static final int fontStyle = 2130969000;
    public static final int fontVariationSettings = 2130969001;
    public static final int fontWeight = 2130969002;
    public static final int keylines = 2130969085;
    public static final int layout_anchor = 2130969095;
    public static final int layout_anchorGravity = 2130969096;
    public static final int layout_behavior = 2130969097;
    public static final int layout_dodgeInsetEdges = 2130969142;
    public static final int layout_insetEdge = 2130969151;
    public static final int layout_keyline = 2130969152;
    public static final int statusBarBackground = 2130969400;
    public static final int ttcIndex = 2130969571;
}
