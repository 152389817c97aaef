/*
 * Binds the three status views of UserItemAdapter's footer holder and clears them. inject finds
 * the loading, no-more and nothing ids in that order, casting the last two to TextView to match
 * their field types; reset nulls all three fields.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class UserItemAdapter$FooterViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserItemAdapter.FooterViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'loadingView'");
        target.loadingView = view;
        view = finder.findRequiredView(source, R.id.layout_no_more, "field 'noMoreView'");
        target.noMoreView = (TextView) view;
        view = finder.findRequiredView(source, R.id.layout_nothing, "field 'nothingView'");
        target.nothingView = (TextView) view;
    }

    public static void reset(UserItemAdapter.FooterViewHolder target) {
        target.loadingView = null;
        target.noMoreView = null;
        target.nothingView = null;
    }
}
