/*
 * Maps one forum topic row for ORMLite, each annotated field being a column named by its constant,
 * with plain getters and setters around them. Every field sets useGetSet = false, so ORMLite fills
 * and reads the fields directly, and the setters' conversions apply only to calls from code.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DatabaseField;

public class ForumTopic {

  // Karakteristike tablice i kolona
  public static final String COLUMN_API_FORUM_ID = "ApiForumId";
  public static final String COLUMN_API_TOPIC_ID = "ApiTopicId";
  public static final String COLUMN_LAST_PAGE_INDEX = "LastPageIndex";
  public static final String COLUMN_MODULE_ID = "ModuleId";
  public static final String COLUMN_TOPIC_ID = "TopicId";

  private static final long serialVersionUID = 1L;

  @DatabaseField(columnName = COLUMN_API_FORUM_ID, useGetSet = false)
  private String mApiForumId;

  @DatabaseField(columnName = COLUMN_API_TOPIC_ID, useGetSet = false)
  private String mApiTopicId;

  /**
   * Left null until setLastPageIndex is called or a row value is loaded.
   */
  @DatabaseField(columnName = COLUMN_LAST_PAGE_INDEX, useGetSet = false)
  private Long mLastPageIndex;

  /**
   * Primitive, so it reads 0 until set.
   */
  @DatabaseField(columnName = COLUMN_MODULE_ID, useGetSet = false)
  private long mModuleId;

  @DatabaseField(columnName = COLUMN_TOPIC_ID, useGetSet = false)
  private Long mTopicId;

  // Geteri
  public String getApiForumId() {
    return mApiForumId;
  }

  public String getApiTopicId() {
    return mApiTopicId;
  }

  public Long getLastPageIndex() {
    return mLastPageIndex;
  }

  public Long getModuleId() {
    return mModuleId;
  }

  public Long getTopicId() {
    return mTopicId;
  }

  // Seteri
  public void setApiForumId(final String apiForumId) {
    mApiForumId = apiForumId;
  }

  public void setApiTopicId(final String apiTopicId) {
    mApiTopicId = apiTopicId;
  }

  /**
   * Widens the int to long, so 3 is stored as 3L; values above Integer.MAX_VALUE cannot be passed
   * in here.
   */
  public void setLastPageIndex(final int lastPageIndex) {
    mLastPageIndex = (long) lastPageIndex;
  }

  /**
   * A null moduleId throws NullPointerException, because it unboxes into the primitive field.
   */
  public void setModuleId(final Long moduleId) {
    mModuleId = moduleId;
  }

  public void setTopicId(final Long topicId) {
    mTopicId = topicId;
  }

}
