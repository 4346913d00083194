/*
 * Maps a cached document row for ORMLite, with a key, hash code, last-update stamp, time-to-live
 * and value, each stored as a string column named by the public constants. ORMLite reaches the
 * fields directly, while other code uses plain accessors that do no validation or conversion.
 */
package com.ralvevan.data;

import com.j256.ormlite.field.DatabaseField;

@SuppressWarnings("serial")
public class Document {
	public static final String COLUMN_DOCUMENT_KEY = "key";
	public static final String COLUMN_DOCUMENT_HASH_CODE = "hashcode";
	public static final String COLUMN_DOCUMENT_LAST_UPDATED = "lastupdated";
	public static final String COLUMN_DOCUMENT_TTL = "ttl";
	public static final String COLUMN_DOCUMENT_VALUE = "value";

	private static final long serialVersionUID = 1L;

	@DatabaseField(useGetSet = false, columnName = COLUMN_DOCUMENT_HASH_CODE)
	private java.lang.String mHashCode;

	/**
	 * The database does not generate this key, so the caller must set it before the row is stored.
	 */
	@DatabaseField(useGetSet = false, columnName = COLUMN_DOCUMENT_KEY, generatedId = false)
	private java.lang.String mKey;

	/**
	 * The last-updated and ttl values are kept as text, and this class does no time parsing or
	 * expiry checks on them.
	 */
	@DatabaseField(useGetSet = false, columnName = COLUMN_DOCUMENT_LAST_UPDATED)
	private java.lang.String mLastUpdated;

	@DatabaseField(useGetSet = false, columnName = COLUMN_DOCUMENT_TTL)
	private java.lang.String mTtl;

	@DatabaseField(useGetSet = false, columnName = COLUMN_DOCUMENT_VALUE)
	private java.lang.String mValue;

	public java.lang.String getHashCode() {
		return mHashCode;
	}

	public java.lang.String getKey() {
		return mKey;
	}

	public java.lang.String getLastUpdated() {
		return mLastUpdated;
	}

	public java.lang.String getTtl() {
		return mTtl;
	}

	public java.lang.String getValue() {
		return mValue;
	}

	public void setHashCode(java.lang.String value) {
		this.mHashCode = value;
	}

	public void setKey(java.lang.String value) {
		this.mKey = value;
	}

	public void setLastUpdated(java.lang.String value) {
		this.mLastUpdated = value;
	}

	public void setTtl(java.lang.String value) {
		this.mTtl = value;
	}

	public void setValue(java.lang.String value) {
		this.mValue = value;
	}

}
