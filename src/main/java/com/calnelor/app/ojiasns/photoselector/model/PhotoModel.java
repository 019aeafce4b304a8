/*
 * Photo record passed between screens by Parcel or by Java serialization, whose identity is
 * decided only by originalPath. The Parcel constructor and writeToParcel must keep the same field
 * order. CREATOR rebuilds each element when a list of these is read back from a Bundle.
 */
package com.calnelor.app.ojiasns.photoselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhotoModel
        implements Parcelable, Serializable {

    /**
     * Used by Bundle.getParcelableArrayList to rebuild elements through the Parcel constructor.
     */
    public static PhotoModel.Creator<PhotoModel> CREATOR = new Parcelable.Creator<PhotoModel>() {
        public PhotoModel createFromParcel(Parcel source) {
            return new PhotoModel(source);
        }

        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
    private static final long serialVersionUID = 1L;
    public long id;
    public String originalPath;
    public String smallPath;
    public String src;
    public boolean isChecked;
    public int smallWidth;
    public int smallHeight;
    public boolean defaultSmall;

    public PhotoModel(String originalPath, boolean isChecked) {
        this.originalPath = originalPath;
        this.isChecked = isChecked;
    }

    public PhotoModel(String path) {
        this.originalPath = path;
    }

    public PhotoModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    public PhotoModel(Parcel parcel) {
        this.id = parcel.readLong();
        this.smallPath = parcel.readString();
        this.smallWidth = parcel.readInt();
        this.smallHeight = parcel.readInt();
        this.originalPath = parcel.readString();
        this.src = parcel.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false.
        this.isChecked = (parcel.readByte() != 0);
        this.defaultSmall = (parcel.readByte() != 0);
    }

    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.originalPath == null ? 0 : this.originalPath.hashCode());
        return result;
    }

    /**
     * Two models with the same originalPath are equal even if their id, checked state or thumbnail
     * data differ, so List contains and remove match by path alone.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PhotoModel)) {
            return false;
        }
        PhotoModel other = (PhotoModel) obj;
        if (this.originalPath == null) {
            if (other.originalPath != null) {
                return false;
            }
        } else if (!this.originalPath.equals(other.originalPath)) {
            return false;
        }
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.smallPath);
        dest.writeInt(this.smallWidth);
        dest.writeInt(this.smallHeight);
        dest.writeString(this.originalPath);
        dest.writeString(this.src);
        dest.writeByte((byte) (this.isChecked ? 1 : 0));
        dest.writeByte((byte) (this.defaultSmall ? 1 : 0));
    }
}
