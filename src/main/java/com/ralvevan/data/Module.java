/*
 * Maps the Module table for ORMLite: each annotated field is a column named by its constant, read
 * and written directly since useGetSet is false, and the getters and setters expose them to other
 * code. checkAdded combines mState, mIsExplorable and mIsAdded into one added result, so flipping
 * mIsAdded may change nothing when mState is 1 or 2. The flags are primitive and default to false,
 * apart from mIsHomeLauncherVisible, which starts true on a new instance.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Pins the table name to Module instead of leaving ORMLite to derive one from the class.
 */
@DatabaseTable(tableName = "Module")
public class Module {

  // Karakteristike tablice i kolona
  public static final String COLUMN_GROUP_NAME = "GroupName";
  public static final String COLUMN_GUID = "Guid";
  public static final String COLUMN_ICON = "Icon";
  public static final String COLUMN_IS_ADDED = "IsAdded";
  public static final String COLUMN_IS_CHECKABLE = "IsCheckable";
  public static final String COLUMN_IS_CREATED_BY_USER = "IsCreatedByUser";
  public static final String COLUMN_IS_EXPLORABLE = "IsExplorable";
  public static final String COLUMN_IS_HOME_LAUNCHER_VISIBLE = "IsHomeLauncherVisible";
  public static final String COLUMN_IS_ICON_FILTER = "IsIconFilter";
  public static final String COLUMN_IS_MENU_DRAWER_VISIBLE = "IsMenuDrawerVisible";
  public static final String COLUMN_IS_STICKY_ON_TOP = "IsStickyOnTop";
  public static final String COLUMN_IS_TAB = "IsTab";
  public static final String COLUMN_JSON_DATA = "JsonData";
  public static final String COLUMN_LAYOUT = "Layout";
  public static final String COLUMN_MODULE_ID = "ModuleId";
  public static final String COLUMN_NAME = "Name";
  public static final String COLUMN_SORT_ORDER = "SortOrder";
  public static final String COLUMN_STATE = "State";
  public static final String COLUMN_STATS_READ_COUNTER = "StatsReadCounter";
  public static final String COLUMN_STATUS_LABEL = "StatusLabel";
  public static final String COLUMN_TAB_ORDER = "TabOrder";
  public static final String COLUMN_TYPE = "Type";

  @DatabaseField(columnName = COLUMN_GROUP_NAME, useGetSet = false)
  private String mGroupName;

  @DatabaseField(columnName = COLUMN_GUID, useGetSet = false)
  private String mGuid;

  @DatabaseField(columnName = COLUMN_ICON, useGetSet = false)
  private String mIcon;

  @DatabaseField(columnName = COLUMN_IS_ADDED, useGetSet = false)
  private boolean mIsAdded;

  @DatabaseField(columnName = COLUMN_IS_CHECKABLE, useGetSet = false)
  private boolean mIsCheckable;

  @DatabaseField(columnName = COLUMN_IS_CREATED_BY_USER, useGetSet = false)
  private boolean mIsCreatedByUser;

  @DatabaseField(columnName = COLUMN_IS_EXPLORABLE, useGetSet = false)
  private boolean mIsExplorable;

  /**
   * Starts true so this flag is on for a Module built in code; a loaded row overwrites it with the
   * stored value.
   */
  @DatabaseField(columnName = COLUMN_IS_HOME_LAUNCHER_VISIBLE, useGetSet = false)
  private boolean mIsHomeLauncherVisible = true;

  @DatabaseField(columnName = COLUMN_IS_ICON_FILTER, useGetSet = false)
  private boolean mIsIconFilter;

  @DatabaseField(columnName = COLUMN_IS_MENU_DRAWER_VISIBLE, useGetSet = false)
  private boolean mIsMenuDrawerVisible;

  @DatabaseField(columnName = COLUMN_IS_STICKY_ON_TOP, useGetSet = false)
  private boolean mIsStickyOnTop;

  @DatabaseField(columnName = COLUMN_IS_TAB, useGetSet = false)
  private boolean mIsTab;

  /**
   * Held as an unparsed String; no JSON parsing happens in this class.
   */
  @DatabaseField(columnName = COLUMN_JSON_DATA, useGetSet = false)
  private String mJsonData;

  @DatabaseField(columnName = COLUMN_LAYOUT, useGetSet = false)
  private String mLayout;

  /**
   * The database assigns this key when ORMLite creates the row and writes it back here; before
   * that it is null.
   */
  @DatabaseField(columnName = COLUMN_MODULE_ID, generatedId = true, useGetSet = false)
  private Long mModuleId;

  @DatabaseField(columnName = COLUMN_NAME, useGetSet = false)
  private String mName;

  @DatabaseField(columnName = COLUMN_SORT_ORDER, useGetSet = false)
  private int mSortOrder;

  /**
   * Read by checkAdded, where 1 and 2 override the two flags and any other value defers to them.
   */
  @DatabaseField(columnName = COLUMN_STATE, useGetSet = false)
  private int mState;

  /**
   * Primitive int that nothing here increments, so it holds whatever callers set or the row
   * stores.
   */
  @DatabaseField(columnName = COLUMN_STATS_READ_COUNTER, useGetSet = false)
  private int mStatsReadCounter;

  @DatabaseField(columnName = COLUMN_STATUS_LABEL, useGetSet = false)
  private String mStatusLabel;

  @DatabaseField(columnName = COLUMN_TAB_ORDER, useGetSet = false)
  private int mTabOrder;

  @DatabaseField(columnName = COLUMN_TYPE, useGetSet = false)
  private String mType;

  // Stanje 1 je uvijek dodano; stanje 2 nikad; inače odlučuju IsExplorable i IsAdded
  public boolean checkAdded() {
    return mState == 1 || mIsExplorable && mState != 2 && mIsAdded;
  }

  // Geteri
  public String getGroupName() {
    return mGroupName;
  }

  public String getGuid() {
    return mGuid;
  }

  public String getIcon() {
    return mIcon;
  }

  /**
   * Returns the raw flag; checkAdded gives the result that also weighs mState and mIsExplorable.
   */
  public boolean getIsAdded() {
    return mIsAdded;
  }

  public boolean getIsCheckable() {
    return mIsCheckable;
  }

  public boolean getIsCreatedByUser() {
    return mIsCreatedByUser;
  }

  public boolean getIsExplorable() {
    return mIsExplorable;
  }

  public boolean getIsHomeLauncherVisible() {
    return mIsHomeLauncherVisible;
  }

  public boolean getIsIconFilter() {
    return mIsIconFilter;
  }

  public boolean getIsMenuDrawerVisible() {
    return mIsMenuDrawerVisible;
  }

  /**
   * Autoboxes the primitive field, so the Boolean returned is never null.
   */
  public Boolean getIsStickyOnTop() {
    return mIsStickyOnTop;
  }

  public Boolean getIsTab() {
    return mIsTab;
  }

  public String getJsonData() {
    return mJsonData;
  }

  public String getLayout() {
    return mLayout;
  }

  public Long getModuleId() {
    return mModuleId;
  }

  public String getName() {
    return mName;
  }

  public int getSortOrder() {
    return mSortOrder;
  }

  public int getState() {
    return mState;
  }

  public int getStatsReadCounter() {
    return mStatsReadCounter;
  }

  public String getStatusLabel() {
    return mStatusLabel;
  }

  public int getTabOrder() {
    return mTabOrder;
  }

  public String getType() {
    return mType;
  }

  // Seteri
  public void setGroupName(final String groupName) {
    mGroupName = groupName;
  }

  public void setGuid(final String guid) {
    mGuid = guid;
  }

  public void setIcon(final String icon) {
    mIcon = icon;
  }

  public void setIsAdded(final boolean isAdded) {
    mIsAdded = isAdded;
  }

  public void setIsCheckable(final boolean isCheckable) {
    mIsCheckable = isCheckable;
  }

  public void setIsCreatedByUser(final boolean isCreatedByUser) {
    mIsCreatedByUser = isCreatedByUser;
  }

  public void setIsExplorable(final boolean isExplorable) {
    mIsExplorable = isExplorable;
  }

  public void setIsHomeLauncherVisible(final boolean isHomeLauncherVisible) {
    mIsHomeLauncherVisible = isHomeLauncherVisible;
  }

  public void setIsIconFilter(final boolean isIconFilter) {
    mIsIconFilter = isIconFilter;
  }

  public void setIsMenuDrawerVisible(final boolean isMenuDrawerVisible) {
    mIsMenuDrawerVisible = isMenuDrawerVisible;
  }

  /**
   * Unboxes into a primitive field, so a null argument throws NullPointerException.
   */
  public void setIsStickyOnTop(final Boolean isStickyOnTop) {
    mIsStickyOnTop = isStickyOnTop;
  }

  /**
   * Same unboxing as setIsStickyOnTop: a null argument throws NullPointerException.
   */
  public void setIsTab(final Boolean isTab) {
    mIsTab = isTab;
  }

  public void setJsonData(final String jsonData) {
    mJsonData = jsonData;
  }

  public void setLayout(final String layout) {
    mLayout = layout;
  }

  public void setModuleId(final Long moduleId) {
    mModuleId = moduleId;
  }

  public void setName(final String name) {
    mName = name;
  }

  public void setSortOrder(final int sortOrder) {
    mSortOrder = sortOrder;
  }

  public void setState(final int state) {
    mState = state;
  }

  public void setStatsReadCounter(final int statsReadCounter) {
    mStatsReadCounter = statsReadCounter;
  }

  public void setStatusLabel(final String statusLabel) {
    mStatusLabel = statusLabel;
  }

  public void setTabOrder(final int tabOrder) {
    mTabOrder = tabOrder;
  }

  public void setType(final String type) {
    mType = type;
  }

}
