/*
 * Holds app-wide configuration as public fields with no methods, so code elsewhere reads and
 * writes each value directly, and nothing here checks formats or ranges.
 */
package com.ralvevan.metadata;

/**
 * App-wide settings. Apart from the fields given initial values, booleans start false, ints
 * start at 0 and strings start null.
 */
public class MetadataSetting {
    //region Public Properties

    public boolean IsAutoPlayGif;
    public boolean IsAllowShare;
    public boolean IsAllowPodcastDownload;
    public boolean IsGDPREnabled;

    public String WhatsNew;
    public String HelpLink;
    public String PrivacyPolicyUrl;

    /**
     * Intro titles, descriptions and background colours are kept as raw strings; this class does
     * not parse or validate the colour values.
     */
    public String IntroPage1Title;
    public String IntroPage1Desc;
    public String IntroPage1BgColor;
    public String IntroPage2Title;
    public String IntroPage2Desc;
    public String IntroPage2BgColor;

    public boolean IsIntro;
    public boolean IsIntroPage1;
    public boolean IsIntroPage2;
    public boolean IsIntroExplore;
    public boolean IsAllowExploreFeed;

    public boolean IsAllowExploreTab;
    public String ExploreForumModuleGuid;
    public String ExploreFeedModuleGuid;
    public String ExploreFeedSearchType;
    /**
     * Base URLs of the feed and podcast search services; a run points them at its own servers.
     */
    public String ExploreFeedlyUrl = "https://cloud.feedly.com";
    public String ExploreITunesUrl = "https://itunes.apple.com";

    public String LeftMenuType;
    public boolean IsAllowExploreCreateGroup;

    public boolean IsShowSettingMessageStore;
    public boolean IsOpenPodcastDirectly;
    public boolean IsOpenYouTubeDirectly;

    public int ExoPlayerCacheSize;
    public String FeedbackEmail;

    public String DefaultThemeGuid;
    /**
     * Has a preset id, while DefaultThemeGuid starts null, so before any assignment only the dark
     * default names a theme.
     */
    public String DefaultThemeDarkGuid = "650cee74afe24bbcbb4c041861dc346c";
    public boolean IsSyncOnStartUp;

    public boolean IsAllowHideRead;
    public boolean IsKeepStarredUnread;

    public boolean IsShowNotifications;

    /**
     * The interval, cache size, prefetch days and clean-up counts are plain ints that start at 0
     * when no value is assigned.
     */
    public int DefaultUpdateInterval;
    public boolean IsWiFiOnlyForDownload2;

    /**
     * A string rather than an enum, so any text is accepted, and a new instance starts with
     * "LIST".
     */
    public String DefaultFeedItemLayout = "LIST";

    public int PrefetchImagesDays;
    public String DefaultMediaImage;
    public boolean IsAllowSwitchLayout;
    public boolean IsAllowDelete;

    public int AutoCleanUpUnread;
    public int AutoCleanUpRead;

    public String DisplayLanguageLocaleCode;

    public String SearchStyle;

    public String SearchKeywordFilter;

    public String NewArticleOpenModuleGuid;

    public boolean IsShowPlusOnHomeTabbar;
    public String MenuDrawerIconStyle;

    public String GoogleCastApplicationId;

    public String NavigationMode = "T";

    //endregion
}
