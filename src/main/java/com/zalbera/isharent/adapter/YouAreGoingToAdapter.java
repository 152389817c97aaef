package com.zalbera.isharent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.HomeTagInfo;

import java.util.List;

/**
 * Grid adapter for the "you are going to" tags. Each cell shows a tag name; getItem returns the
 * HomeTagInfo.Tag itself. The home screen shows only the first few tags, the full list screen
 * passes the list size as the maximum.
 */
public class YouAreGoingToAdapter extends BaseAdapter {

    /**
     * Tags shown on the home screen: two rows of four.
     */
    public static final int DEFAULT_MAX_COUNT = 8;

    private final List<HomeTagInfo.Tag> mTagList;
    private final int mMaxCount;

    public YouAreGoingToAdapter(List<HomeTagInfo.Tag> tagList) {
        this(tagList, DEFAULT_MAX_COUNT);
    }

    /**
     * At most maxCount tags are shown, and never more than the list holds.
     */
    public YouAreGoingToAdapter(List<HomeTagInfo.Tag> tagList, int maxCount) {
        mTagList = tagList;
        mMaxCount = maxCount;
    }

    @Override
    public int getCount() {
        int size = mTagList != null ? mTagList.size() : 0;
        return Math.max(0, Math.min(size, mMaxCount));
    }

    @Override
    public Object getItem(int position) {
        return mTagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tagNameTextView;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_you_are_going_to, parent, false);
            tagNameTextView = (TextView) convertView.findViewById(R.id.tv_you_are_going_to_tag);
            convertView.setTag(tagNameTextView);
        } else {
            tagNameTextView = (TextView) convertView.getTag();
        }
        HomeTagInfo.Tag tag = mTagList.get(position);
        tagNameTextView.setText(tag.getTag());
        return convertView;
    }
}
