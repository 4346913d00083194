package com.ralvevan.entity.mediastore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore row or folder (bucket), passed between the local media fragments and the player.
 */
public class MediaStoreItem implements Parcelable {
    /** Bucket id. */
    public String bucketId;
    /** Bucket name, or the file's title. */
    public String title;
    /** File path. */
    public String filePath;
    /** Module type: Local.Image, Local.Video or Local.Audio. */
    public String moduleType;
    /** 1 = a grid cell, 0 = a full row. */
    public int type;
    /** Number of files in a folder. */
    public int fileCount;
    /** Play length in ms. */
    public int duration;
    /** Album-art URI of an audio file. */
    public String thumbnailPath;

    public MediaStoreItem() {
    }

    protected MediaStoreItem(Parcel in) {
        bucketId = in.readString();
        title = in.readString();
        filePath = in.readString();
        moduleType = in.readString();
        type = in.readInt();
        fileCount = in.readInt();
        duration = in.readInt();
        thumbnailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(title);
        dest.writeString(filePath);
        dest.writeString(moduleType);
        dest.writeInt(type);
        dest.writeInt(fileCount);
        dest.writeInt(duration);
        dest.writeString(thumbnailPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaStoreItem> CREATOR = new Creator<MediaStoreItem>() {
        @Override
        public MediaStoreItem createFromParcel(Parcel in) {
            return new MediaStoreItem(in);
        }

        @Override
        public MediaStoreItem[] newArray(int size) {
            return new MediaStoreItem[size];
        }
    };
}
