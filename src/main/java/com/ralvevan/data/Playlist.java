/*
 * Maps a playlist row for ORMLite, with fields read and written directly and plain getters and
 * setters; the database generates playlistId when the row is created.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DatabaseField;

public class Playlist {

  // Karakteristike tablice i kolona
  public static final String COLUMN_CREATED_DATE = "CreatedDate";
  /**
   * Column ItemSortBy, backing itemSortBy; the separate SortOrder column backs sortOrder.
   */
  public static final String COLUMN_ITEM_SORT_ORDER = "ItemSortBy";
  public static final String COLUMN_LAYOUT = "Layout";
  public static final String COLUMN_NAME = "Name";
  public static final String COLUMN_PLAYLIST_ID = "PlaylistId";
  public static final String COLUMN_SORT_ORDER = "SortOrder";

  /**
   * Kept as a String, so ORMLite stores whatever text is set and does no date conversion.
   */
  @DatabaseField(columnName = COLUMN_CREATED_DATE, useGetSet = false)
  private String createdDate;

  @DatabaseField(columnName = COLUMN_ITEM_SORT_ORDER, useGetSet = false)
  private Long itemSortBy;

  @DatabaseField(columnName = COLUMN_LAYOUT, useGetSet = false)
  private String layout;

  @DatabaseField(columnName = COLUMN_NAME, useGetSet = false)
  private Long name;

  /**
   * Null on a Playlist built in code until ORMLite creates its row and writes the generated key
   * back.
   */
  @DatabaseField(columnName = COLUMN_PLAYLIST_ID, generatedId = true, useGetSet = false)
  private Long playlistId;

  /**
   * Boxed Long, so unlike a primitive it stays null until set or loaded.
   */
  @DatabaseField(columnName = COLUMN_SORT_ORDER, useGetSet = false)
  private Long sortOrder;

  // Geteri
  public String getCreatedDate() {
    return createdDate;
  }

  public Long getItemSortBy() {
    return itemSortBy;
  }

  public String getLayout() {
    return layout;
  }

  public Long getName() {
    return name;
  }

  public Long getPlaylistId() {
    return playlistId;
  }

  public Long getSortOrder() {
    return sortOrder;
  }

  // Seteri
  public void setCreatedDate(final String createdDate) {
    this.createdDate = createdDate;
  }

  public void setItemSortBy(final Long itemSortBy) {
    this.itemSortBy = itemSortBy;
  }

  public void setLayout(final String layout) {
    this.layout = layout;
  }

  public void setName(final Long name) {
    this.name = name;
  }

  public void setPlaylistId(final Long playlistId) {
    this.playlistId = playlistId;
  }

  public void setSortOrder(final Long sortOrder) {
    this.sortOrder = sortOrder;
  }

}
