package unnamed;

/**
 * Each value must equal the ID aapt generated for that style.
 */
public final class StyleIds {
  // aapt resource value: 0x7f110191
  public static final int TextAppearance_Compat_Notification = 0x7f110191;

  // aapt resource value: 0x7f110192
  public static final int TextAppearance_Compat_Notification_Info = 0x7f110192;

  // aapt resource value: 0x7f110194
  public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110194;

  // aapt resource value: 0x7f110197
  public static final int TextAppearance_Compat_Notification_Time = 0x7f110197;

  // aapt resource value: 0x7f110199
  public static final int TextAppearance_Compat_Notification_Title = 0x7f110199;

  // aapt resource value: 0x7f110280
  public static final int Widget_Compat_NotificationActionContainer = 0x7f110280;

  // aapt resource value: 0x7f110281
  public static final int Widget_Compat_NotificationActionText = 0x7f110281;

  // aapt resource value: 0x7f1102ee
  public static final int Widget_Support_CoordinatorLayout;

  static {
    // Assigned in a static block, so this is not a compile-time constant: javac does not inline it
    // and it cannot be a switch case label.
    Widget_Support_CoordinatorLayout = 0x7f1102ee;
  }
}
