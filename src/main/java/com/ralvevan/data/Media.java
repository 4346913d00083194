/*
 * Holds one media entry for ORMLite, each annotated field mapped to the column its constant names,
 * with plain getters and setters around them. The database generates mediaId on insert, the other
 * fields are stored as given, and SOURCE_TYPE_FEEDITEM is the one sourceType value this class
 * defines.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Media {

  // Karakteristike tablice i kolona
  public static final String COLUMN_CREATED_DATE = "CreatedDate";
  public static final String COLUMN_DESCRIPTION = "Description";
  public static final String COLUMN_MEDIA_ID = "MediaId";
  public static final String COLUMN_MEDIA_LINK = "MediaLink";
  public static final String COLUMN_MEDIA_THUMB = "MediaThumb";
  public static final String COLUMN_MEDIA_TYPE = "MediaType";
  public static final String COLUMN_PLAYLIST_ID = "PlaylistId";
  public static final String COLUMN_SORT_ORDER = "SortOrder";
  public static final String COLUMN_SOURCE_ID = "SourceId";
  public static final String COLUMN_SOURCE_TYPE = "SourceType";
  public static final String COLUMN_TITLE = "Title";
  public static final String COLUMN_WEB_LINK = "WebLink";
  /**
   * A value meant for the sourceType field; nothing in this class checks sourceType against it.
   */
  public static final String SOURCE_TYPE_FEEDITEM = "F";

  /**
   * DATE_LONG stores the Date as its epoch milliseconds in a numeric column, and canBeNull lets a
   * null date be saved as a null column value.
   */
  @DatabaseField(canBeNull = true, columnName = COLUMN_CREATED_DATE, dataType = DataType.DATE_LONG, useGetSet = false)
  private Date createdDate;

  @DatabaseField(columnName = COLUMN_DESCRIPTION, useGetSet = false)
  private String description;

  /**
   * generatedId makes the database assign this key when ORMLite creates the row and then writes it
   * back into the field; an entry built in code keeps it null until then.
   */
  @DatabaseField(columnName = COLUMN_MEDIA_ID, generatedId = true, useGetSet = false)
  private Long mediaId;

  @DatabaseField(columnName = COLUMN_MEDIA_LINK, useGetSet = false)
  private String mediaLink;

  @DatabaseField(columnName = COLUMN_MEDIA_THUMB, useGetSet = false)
  private String mediaThumb;

  @DatabaseField(columnName = COLUMN_MEDIA_TYPE, useGetSet = false)
  private String mediaType;

  @DatabaseField(columnName = COLUMN_PLAYLIST_ID, useGetSet = false)
  private Long playlistId;

  /**
   * Primitive, so an entry whose sort order is never set is stored with 0.
   */
  @DatabaseField(columnName = COLUMN_SORT_ORDER, useGetSet = false)
  private long sortOrder;

  @DatabaseField(columnName = COLUMN_SOURCE_ID, useGetSet = false)
  private Long sourceId;

  @DatabaseField(columnName = COLUMN_SOURCE_TYPE, useGetSet = false)
  private String sourceType;

  @DatabaseField(columnName = COLUMN_TITLE, useGetSet = false)
  private String title;

  @DatabaseField(columnName = COLUMN_WEB_LINK, useGetSet = false)
  private String webLink;

  // Geteri
  public Date getCreatedDate() {
    return createdDate;
  }

  public String getDescription() {
    return description;
  }

  public Long getMediaId() {
    return mediaId;
  }

  public String getMediaLink() {
    return mediaLink;
  }

  public String getMediaThumb() {
    return mediaThumb;
  }

  public String getMediaType() {
    return mediaType;
  }

  public Long getPlaylistId() {
    return playlistId;
  }

  public long getSortOrder() {
    return sortOrder;
  }

  public Long getSourceId() {
    return sourceId;
  }

  public String getSourceType() {
    return sourceType;
  }

  public String getTitle() {
    return title;
  }

  public String getWebLink() {
    return webLink;
  }

  // Seteri
  public void setCreatedDate(final Date createdDate) {
    this.createdDate = createdDate;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public void setMediaId(final Long mediaId) {
    this.mediaId = mediaId;
  }

  public void setMediaLink(final String mediaLink) {
    this.mediaLink = mediaLink;
  }

  public void setMediaThumb(final String mediaThumb) {
    this.mediaThumb = mediaThumb;
  }

  public void setMediaType(final String mediaType) {
    this.mediaType = mediaType;
  }

  public void setPlaylistId(final Long playlistId) {
    this.playlistId = playlistId;
  }

  public void setSortOrder(final long sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setSourceId(final Long sourceId) {
    this.sourceId = sourceId;
  }

  public void setSourceType(final String sourceType) {
    this.sourceType = sourceType;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public void setWebLink(final String webLink) {
    this.webLink = webLink;
  }

}
