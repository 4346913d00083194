package com.ralvevan.entity.mediastore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore row or folder (bucket), passed between the local media fragments and the player.
 */
public class MediaStoreItem implements Parcelable {
    /** Bucket id. */
    public String artist;
    /** Bucket name, or the file's title. */
    public String path;
    /** File path. */
    public String album;
    /** Module type: Local.Image, Local.Video or Local.Audio. */
    public String name;
    /** 1 = a grid cell, 0 = a full row. */
    public int type;
    /** Number of files in a folder. */
    public int duration;
    /** Play length in ms. */
    public int size;
    /** Album-art URI of an audio file. */
    public String thumbnailPath;

    public MediaStoreItem() {
    }

    protected MediaStoreItem(Parcel in) {
        artist = in.readString();
        path = in.readString();
        album = in.readString();
        name = in.readString();
        type = in.readInt();
        duration = in.readInt();
        size = in.readInt();
        thumbnailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeString(album);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(duration);
        dest.writeInt(size);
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
