/*
 * Binds the select-tag screen's views: inject looks up the tag list and the loading image by id
 * and stores them in the activity's fields, and reset clears those fields.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SelectTagActivity$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, SelectTagActivity activity, Object source)
    {
        // The base activity's views are bound first, and reset clears them first too, so the two
        // methods stay in the same order.
        BaseActivity$$ViewInjector.inject(finder, activity, source);
        View view = finder.findRequiredView(source, R.id.rv_select_tag, "field 'mRecyclerView'");
        activity.mRecyclerView = (RecyclerView)view;
        view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
        activity.mLoadingAnimView = (ImageView)view;
    }

    public static void reset(SelectTagActivity activity)
    {
        BaseActivity$$ViewInjector.reset(activity);
        activity.mRecyclerView = null;
        activity.mLoadingAnimView = null;
    }
}
