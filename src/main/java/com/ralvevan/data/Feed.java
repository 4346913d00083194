/*
 * Maps one row of the Feed table through ORMLite: each annotated field is a column named by the
 * matching COLUMN_ constant, and the accessors below read and write those fields.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A subscribed feed of a module. Fields use useGetSet = false like Module.
 */
@DatabaseTable(tableName = "Feed")
public class Feed {

  /**
   * ORMLite stores an enum by its constant name by default, so renaming a constant stops it
   * matching the names already stored in existing rows.
   */
  public enum FeedTypeEnum { RSS, ATOM, RDF }

  /**
   * These are compile-time constants so the annotations can use them; changing a value changes the
   * column name ORMLite expects in the table.
   */
  public static final String COLUMN_FEED_ID = "FeedId";
  public static final String COLUMN_MODULE_ID = "ModuleId";
  public static final String COLUMN_GUID = "Guid";
  public static final String COLUMN_TITLE = "Title";
  public static final String COLUMN_LINK = "Link";
  public static final String COLUMN_WEB_LINK = "WebLink";
  public static final String COLUMN_IMAGE_LINK = "ImageLink";
  public static final String COLUMN_FAV_ICON = "FavIcon";
  public static final String COLUMN_FEED_TYPE = "FeedType";
  public static final String COLUMN_IS_CREATED_BY_USER = "IsCreatedByUser";
  public static final String COLUMN_IS_OPEN_LINK_EXT_BROWSER = "IsOpenLinkExtBrowser";
  public static final String COLUMN_IS_TEXT_RTL = "IsTextRTL";

  /**
   * generatedId lets the database assign the key on insert; until then the primitive holds 0.
   */
  @DatabaseField(columnName = COLUMN_FEED_ID, generatedId = true, useGetSet = false)
  private long mFeedId;

  /**
   * Boxed, so a NULL column reads as null instead of 0, and code that unboxes it must check first.
   */
  @DatabaseField(columnName = COLUMN_MODULE_ID, useGetSet = false)
  private Long mModuleId;

  @DatabaseField(columnName = COLUMN_GUID, useGetSet = false)
  private String mGuid;

  @DatabaseField(columnName = COLUMN_TITLE, useGetSet = false)
  private String mTitle;

  @DatabaseField(columnName = COLUMN_LINK, useGetSet = false)
  private String mLink;

  @DatabaseField(columnName = COLUMN_WEB_LINK, useGetSet = false)
  private String mWebLink;

  @DatabaseField(columnName = COLUMN_IMAGE_LINK, useGetSet = false)
  private String mImageLink;

  @DatabaseField(columnName = COLUMN_FAV_ICON, useGetSet = false)
  private String mFavIcon;

  /**
   * Null when the row has no type stored.
   */
  @DatabaseField(columnName = COLUMN_FEED_TYPE, useGetSet = false)
  private FeedTypeEnum mFeedType;

  /**
   * With useGetSet = false ORMLite writes these fields directly when loading a row, so the setters
   * below run only when code calls them.
   */
  @DatabaseField(columnName = COLUMN_IS_CREATED_BY_USER, useGetSet = false)
  private boolean mIsCreatedByUser;

  @DatabaseField(columnName = COLUMN_IS_OPEN_LINK_EXT_BROWSER, useGetSet = false)
  private boolean mIsOpenLinkExtBrowser;

  @DatabaseField(columnName = COLUMN_IS_TEXT_RTL, useGetSet = false)
  private boolean mIsTextRTL;

  /**
   * Plain accessors over the fields; none validates or converts its value.
   */
  public long getFeedId() { return mFeedId; }
  public void setFeedId(long feedId) { mFeedId = feedId; }
  public Long getModuleId() { return mModuleId; }
  public void setModuleId(Long moduleId) { mModuleId = moduleId; }
  public String getGuid() { return mGuid; }
  public void setGuid(String guid) { mGuid = guid; }
  public String getTitle() { return mTitle; }
  public void setTitle(String title) { mTitle = title; }
  public String getLink() { return mLink; }
  public void setLink(String link) { mLink = link; }
  public String getWebLink() { return mWebLink; }
  public void setWebLink(String webLink) { mWebLink = webLink; }
  public String getImageLink() { return mImageLink; }
  public void setImageLink(String imageLink) { mImageLink = imageLink; }
  public String getFavIcon() { return mFavIcon; }
  public void setFavIcon(String favIcon) { mFavIcon = favIcon; }
  /**
   * Returns the stored favicon value unchanged; no URL is built from it here.
   */
  public String getFavIconUrl() { return getFavIcon(); }
  public FeedTypeEnum getFeedType() { return mFeedType; }
  public void setFeedType(FeedTypeEnum feedType) { mFeedType = feedType; }
  public boolean getIsCreatedByUser() { return mIsCreatedByUser; }
  public void setIsCreatedByUser(boolean isCreatedByUser) { mIsCreatedByUser = isCreatedByUser; }
  public boolean getIsOpenLinkExtBrowser() { return mIsOpenLinkExtBrowser; }
  public void setIsOpenLinkExtBrowser(boolean isOpenLinkExtBrowser) { mIsOpenLinkExtBrowser = isOpenLinkExtBrowser; }
  public void setIsTextRTL(boolean isTextRTL) { mIsTextRTL = isTextRTL; }
}
