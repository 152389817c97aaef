/*
 * Backs a popup menu list with an array of strings set through setMenus, inflating one text row
 * per entry and keeping its TextView in the row's tag so recycled rows skip the lookup.
 */
package com.zalbera.isharent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.isharent.R;

/**
 * List adapter for JSPopupMenu that shows one line of text per menu entry. The row position is
 * the index into the menus array.
 */
public class SimplePopupMenuAdapter extends BaseAdapter {

    private String[] mMenus;

    /**
     * Replacing the array notifies the list so it reads the count and rows again; a null array
     * shows an empty list.
     */
    public void setMenus(String[] menus) {
        mMenus = menus;
        notifyDataSetChanged();
    }

    public String[] getMenus() {
        return mMenus;
    }

    @Override
    public int getCount() {
        return mMenus != null ? mMenus.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMenus[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView menuTextView;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_menu_simple_item, parent, false);
            menuTextView = (TextView) convertView.findViewById(R.id.text_popup_menu_item);
            // The tag holds the TextView, so the getTag branch only works for rows that came from
            // this method.
            convertView.setTag(menuTextView);
        } else {
            menuTextView = (TextView) convertView.getTag();
        }
        menuTextView.setText(mMenus[position]);
        return convertView;
    }
}
