/*
 * Maps one channel row for ORMLite, with each annotated field becoming a column whose name is
 * given by the public constants, so queries can reuse those constants instead of repeating the
 * literal names. The accessors only read and write the fields and do no checks, so any value can
 * be stored, including null for the Long fields.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DatabaseField;

@SuppressWarnings("serial")
public class Channel {
	public static final String COLUMN_MODULE_ID = "ModuleId";
	public static final String COLUMN_CHILD_MODULE_ID = "ChildModuleId";
	public static final String COLUMN_CHANNEL_ID = "ChannelId";
	public static final String COLUMN_IS_CREATED_BY_USER = "IsCreatedByUser";
	public static final String COLUMN_GUID = "Guid";

	/**
	 * Because useGetSet = false, ORMLite reads and writes these fields directly rather than
	 * through the accessors below. The channel id is generated by the database on insert, so it
	 * stays null until the row is created.
	 */
	@DatabaseField(generatedId = true, columnName = COLUMN_CHANNEL_ID, useGetSet = false)
	private java.lang.Long mChannelId;
	@DatabaseField(useGetSet = false, columnName = COLUMN_GUID)
	private java.lang.String mGuid;
	@DatabaseField(useGetSet = false, columnName = COLUMN_IS_CREATED_BY_USER)
	private boolean mIsCreatedByUser;
	@DatabaseField(useGetSet = false, columnName = COLUMN_CHILD_MODULE_ID)
	private java.lang.Long mChildModuleId;
	@DatabaseField(useGetSet = false, columnName = COLUMN_MODULE_ID)
	private java.lang.Long mModuleId;

	public java.lang.Long getChannelId() {
		return mChannelId;
	}

	public java.lang.Long getChildModuleId() {
		return mChildModuleId;
	}

	public java.lang.String getGuid() {
		return mGuid;
	}

	public boolean getIsCreatedByUser() {
		return mIsCreatedByUser;
	}

	public java.lang.Long getModuleId() {
		return mModuleId;
	}

	public void setChannelId(java.lang.Long value) {
		this.mChannelId = value;
	}

	public void setChildModuleId(java.lang.Long value) {
		this.mChildModuleId = value;
	}

	public void setGuid(java.lang.String value) {
		this.mGuid = value;
	}

	public void setIsCreatedByUser(boolean value) {
		this.mIsCreatedByUser = value;
	}

	public void setModuleId(java.lang.Long value) {
		this.mModuleId = value;
	}

}
