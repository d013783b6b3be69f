/*
 * Fixed int identifiers for notification text appearances, notification action styles and a
 * coordinator layout widget style. Widget_Support_CoordinatorLayout is set in a static block, so
 * it is not a compile-time constant and cannot be inlined or used as a case label.
 */
package app.res.ids;

public final class StyleIds {

    public static final int TextAppearance_Compat_Notification = 2131886517;
    public static final int TextAppearance_Compat_Notification_Info = 2131886518;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131886519;
    public static final int TextAppearance_Compat_Notification_Time = 2131886520;
    public static final int TextAppearance_Compat_Notification_Title = 2131886521;
    public static final int Widget_Compat_NotificationActionContainer = 2131886865;
    public static final int Widget_Compat_NotificationActionText = 2131886866;

    public static final int Widget_Support_CoordinatorLayout;
    static {
        Widget_Support_CoordinatorLayout = 2131887139;
    }
}
