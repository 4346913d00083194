/*
 * Holds the per-feed options of a module as public fields: source URL and encoding, display
 * switches, image size minimums, an article limit and comment settings.
 */
package com.ralvevan.metadata;

public class MetadataModuleFeed {
    //region Public Properties

    public int Id;
    public int ModuleId;
    public String Guid;
    public String FeedUrl;
    public String Encoding;
    public String ExtraHTMLHeader;
    public boolean IsAutoMobilize;
    public boolean IsModuleImageDefault;
    public boolean IsAllowDelete;
    public boolean IsViewImageOnTouch;
    public boolean IsOpenLinkExtBrowser;
    public boolean IsTextRTL;
    public int MinImageWidth;
    public int MinImageHeight;
    public boolean IsShowViewWebsite;
    public boolean IsShowTransalte;
    public boolean IsIncludeJQuery;
    public int ArticleNumberLimit;

    public boolean IsDisQusComment;
    public String DisQusShortName;

    /**
     * These four display switches start true, while every other boolean here starts false and the
     * ints start at 0.
     */
    public boolean IsShowCopyLink = true;
    public boolean IsShowShare = true;
    public boolean IsShowPublisher = true;
    public boolean IsShowPubDate = true;

    //endregion
}
