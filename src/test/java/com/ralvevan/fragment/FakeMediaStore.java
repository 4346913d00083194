package com.ralvevan.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests: one SQLite table of files, seen through the images, audio,
 * video and files URIs by their media type.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    /** The cursor of the latest query, for checking that its reader closed it. */
    public Cursor lastCursor;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                + " title TEXT, duration INTEGER, date_added INTEGER, album_id INTEGER, media_type INTEGER)");
        return true;
    }

    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        return path.contains("/images/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : path.contains("/audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : path.contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int type = mediaType(uri);
        String where = type == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE ? selection : "media_type = " + type + (selection == null ? "" : " AND (" + selection + ")");
        return lastCursor = db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("media_type", mediaType(uri));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    /** Adds a file of this URI's kind, newest last. */
    public void add(Uri uri, String bucketId, String bucketName, String path, String title, int duration) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("title", title);
        values.put("duration", duration);
        values.put("date_added", System.nanoTime());
        values.put("album_id", 7);
        insert(uri, values);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
