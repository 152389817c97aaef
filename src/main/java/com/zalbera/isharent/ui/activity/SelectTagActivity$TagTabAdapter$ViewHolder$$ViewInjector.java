/*
 * Fills a tag-tab row holder with its tab name text view and its tag grid, both found by id in the
 * given source view; reset nulls both fields so the holder drops its view references.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSGridView;

public class SelectTagActivity$TagTabAdapter$ViewHolder$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, SelectTagActivity.TagTabAdapter.ViewHolder holder, Object source)
    {
        // The string names the field in the error ButterKnife reports when a required view is not
        // found.
        View view = finder.findRequiredView(source, R.id.text_tag_tab_name, "field 'mTagTabNameTextView'");
        holder.mTagTabNameTextView = (TextView)view;
        view = finder.findRequiredView(source, R.id.gridview_select_tag, "field 'mSelectTagGridView'");
        holder.mSelectTagGridView = (JSGridView)view;
    }

    public static void reset(SelectTagActivity.TagTabAdapter.ViewHolder holder)
    {
        holder.mTagTabNameTextView = null;
        holder.mSelectTagGridView = null;
    }
}
