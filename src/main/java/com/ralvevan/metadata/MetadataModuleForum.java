/*
 * Holds a forum module's URL, extra HTML header and display flags as public fields, with no logic.
 */
package com.ralvevan.metadata;

public class MetadataModuleForum {
    //region Public Properties

    public int Id;
    public int ModuleId;
    public String Guid;
    public String ForumUrl;
    public String ExtraHTMLHeader;
    public boolean IsOpenLinkExtBrowser;
    public boolean IsViewImageOnTouch;
    public boolean IsTextRTL;

    //endregion
}
