/*
 * Holds one theme's colours as strings and its text sizes, icon size and padding as short values,
 * with no parsing or validation.
 */
package com.ralvevan.metadata;

public class MetadataTheme {
    //region Public Properties

    public String Guid;
    public String Name;

    public String PrimaryBgColor;
    public String ActionBarFgColor;
    public String ActionBarBgColor;
    public String TabHighlightColor;

    public String StatusPrimaryColor;
    public String StatusSecondaryColor;

    public String BadgeColor;
    public String LeftMenuBadgeBgColor;
    public String LeftMenuBadgeTextColor;
    /**
     * The short fields start at 0 and hold at most 32767, so a larger size cannot be stored in
     * them.
     */
    public short LeftMenuBadgeTextSize;
    public String LeftMenuDividerColor;
    public String LeftMenuGroupTextColor;
    public short LeftMenuGroupTextSize;
    public String LeftMenuBgColor;
    public String LeftMenuItemSelectTextColor;
    public String LeftMenuItemSelectBgColor;
    public short LeftMenuItemVerticalPadding;
    public String LeftMenuItemTextColor;
    public short LeftMenuItemTextSize;
    public short LeftMenuIconSize;
    public String ButtonColor;
    public String FloatActionButtonBgColor;
    public String SeekbarPrimaryColor;

    //endregion
}
