package com.zalbera.isharent.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Tags suggested on the home screen ("you are going to"). The list is an ArrayList because it
 * is passed on with Bundle.putParcelableArrayList.
 */
public class HomeTagInfo {
    private ArrayList<Tag> tagList;

    public ArrayList<Tag> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<Tag> tagList) {
        this.tagList = tagList;
    }

    /**
     * One suggested tag; Parcelable so the list can travel in a Bundle.
     */
    public static class Tag implements Parcelable {
        private String tag;

        public Tag() {
        }

        protected Tag(Parcel in) {
            tag = in.readString();
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }
}
