/*
 * Maps one row of the FeedItem table through ORMLite, linking each item to its Feed and Module by
 * their ids and holding the item's text, enclosure media and playback state. Two public fields
 * carry download progress for the screens without being stored, and applyChange merges the stored
 * read, star and position state of a freshly loaded row into an instance already in use.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An article or episode of a feed. Local files are FeedItems that are never stored (no id).
 */
@DatabaseTable(tableName = "FeedItem")
public class FeedItem {

  /**
   * Column names shared by the annotations below; each constant is the exact name of a table
   * column.
   */
  public static final String COLUMN_FEED_ITEM_ID = "FeedItemId";
  public static final String COLUMN_FEED_ID = "FeedId";
  public static final String COLUMN_MODULE_ID = "ModuleId";
  public static final String COLUMN_GUID = "Guid";
  public static final String COLUMN_TITLE = "Title";
  public static final String COLUMN_LINK = "Link";
  public static final String COLUMN_DESCRIPTION = "Description";
  public static final String COLUMN_PUB_DATE = "PubDate";
  public static final String COLUMN_IS_READ = "IsRead";
  public static final String COLUMN_IS_STAR = "IsStar";
  public static final String COLUMN_THUMBNAIL = "Thumbnail";
  public static final String COLUMN_ENCLOSURE_LINK = "EnclosureLink";
  public static final String COLUMN_ENCLOSURE_TYPE = "EnclosureType";
  public static final String COLUMN_ENCLOSURE_DURATION = "EnclosureDuration";
  public static final String COLUMN_ENCLOSURE_CURRENT_POSITION = "EnclosureCurrentPosition";
  public static final String COLUMN_HISTORY_DATE = "HistoryDate";

  /**
   * Boxed and generated by the database: null until the row is created, after which ORMLite fills
   * it in on this object.
   */
  @DatabaseField(columnName = COLUMN_FEED_ITEM_ID, generatedId = true, useGetSet = false)
  private Long mFeedItemId;

  /**
   * foreign = true stores only the Feed's id in the FeedId column; a loaded item gets a Feed
   * object with just that id set unless it is refreshed.
   */
  @DatabaseField(columnName = COLUMN_FEED_ID, foreign = true, useGetSet = false)
  private Feed mFeed;

  /**
   * As with the feed, only the Module's id is stored, in the ModuleId column.
   */
  @DatabaseField(columnName = COLUMN_MODULE_ID, foreign = true, useGetSet = false)
  private Module mModule;

  /** The item's id in its feed (RSS guid, Atom id, RDF about, else the link): no item is stored twice. */
  @DatabaseField(columnName = COLUMN_GUID, index = true, useGetSet = false)
  private String mGuid;

  @DatabaseField(columnName = COLUMN_TITLE, useGetSet = false)
  private String mTitle;

  @DatabaseField(columnName = COLUMN_LINK, useGetSet = false)
  private String mLink;

  @DatabaseField(columnName = COLUMN_DESCRIPTION, useGetSet = false)
  private String mDescription;

  /**
   * DATE_LONG stores the date as epoch milliseconds in a numeric column.
   */
  @DatabaseField(columnName = COLUMN_PUB_DATE, dataType = DataType.DATE_LONG, useGetSet = false)
  private Date mPubDate;

  @DatabaseField(columnName = COLUMN_IS_READ, useGetSet = false)
  private boolean mIsRead;

  @DatabaseField(columnName = COLUMN_IS_STAR, useGetSet = false)
  private boolean mIsStar;

  @DatabaseField(columnName = COLUMN_THUMBNAIL, useGetSet = false)
  private String mThumbnail;

  @DatabaseField(columnName = COLUMN_ENCLOSURE_LINK, useGetSet = false)
  private String mEnclosureLink;

  @DatabaseField(columnName = COLUMN_ENCLOSURE_TYPE, useGetSet = false)
  private String mEnclosureType;

  /**
   * Boxed so an unknown duration or position can stay null; the setters take int, so they can
   * never set null.
   */
  @DatabaseField(columnName = COLUMN_ENCLOSURE_DURATION, useGetSet = false)
  private Integer mEnclosureDuration;

  @DatabaseField(columnName = COLUMN_ENCLOSURE_CURRENT_POSITION, useGetSet = false)
  private Integer mEnclosureCurrentPosition;

  /** When the item was last played (the history). */
  @DatabaseField(columnName = COLUMN_HISTORY_DATE, dataType = DataType.DATE_LONG, useGetSet = false)
  private Date mHistoryDate;

  /** Download state and progress of the enclosure; not stored. */
  public int DownloadState;
  /**
   * Kept in memory only; an item loaded again starts at 0.
   */
  public int PercentDownloaded;

  public Long getFeedItemId() { return mFeedItemId; }
  public Feed getFeed() { return mFeed; }
  public void setFeed(Feed feed) { mFeed = feed; }
  public Module getModule() { return mModule; }
  public void setModule(Module module) { mModule = module; }
  /**
   * The guid column is indexed, so lookups by it avoid scanning the whole table.
   */
  public String getGuid() { return mGuid; }
  public void setGuid(String guid) { mGuid = guid; }
  public String getTitle() { return mTitle; }
  public void setTitle(String title) { mTitle = title; }
  public String getLink() { return mLink; }
  public void setLink(String link) { mLink = link; }
  public String getDescription() { return mDescription; }
  public void setDescription(String description) { mDescription = description; }
  public Date getPubDate() { return mPubDate; }
  public void setPubDate(Date pubDate) { mPubDate = pubDate; }
  public boolean getIsRead() { return mIsRead; }
  /**
   * Setting read or star changes only this object; nothing here writes the row back.
   */
  public void setIsRead(boolean isRead) { mIsRead = isRead; }
  public boolean getIsStar() { return mIsStar; }
  public void setIsStar(boolean isStar) { mIsStar = isStar; }
  public String getThumbnail() { return mThumbnail; }
  public void setThumbnail(String thumbnail) { mThumbnail = thumbnail; }
  public String getEnclosureLink() { return mEnclosureLink; }
  public void setEnclosureLink(String enclosureLink) { mEnclosureLink = enclosureLink; }
  public String getEnclosureType() { return mEnclosureType; }
  public void setEnclosureType(String enclosureType) { mEnclosureType = enclosureType; }
  public Integer getEnclosureDuration() { return mEnclosureDuration; }
  public void setEnclosureDuration(int enclosureDuration) { mEnclosureDuration = enclosureDuration; }
  public Integer getEnclosureCurrentPosition() { return mEnclosureCurrentPosition; }
  public void setEnclosureCurrentPosition(int position) { mEnclosureCurrentPosition = position; }

  /** The URL played and the download key: the enclosure link. */
  public String getMediaUrl() { return mEnclosureLink; }

  /** Cache key of the thumbnail image. */
  public String getThumbnailMD5() { return mThumbnail == null ? null : util.UrlUtils.toFileName(mThumbnail); }

  /** Takes the stored state (read, star, playback position) from the row as it is in the database. */
  public void applyChange(FeedItem fromDb) {
    // Only these four fields are copied, straight from the other object's fields; title, link,
    // description, history date and the unstored download fields keep this object's values.
    mIsRead = fromDb.mIsRead;
    mIsStar = fromDb.mIsStar;
    mEnclosureCurrentPosition = fromDb.mEnclosureCurrentPosition;
    // The duration is taken too, null included, so an item whose stored row has no duration loses
    // any duration it had.
    mEnclosureDuration = fromDb.mEnclosureDuration;
  }
}
