/*
 * Binds the two footer child views of ReplyAdapter's footer holder and clears them again. inject
 * looks up each required id in the given source and stores the view on the target, and reset sets
 * the same two fields back to null.
 */
package com.zalbera.isharent.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ReplyAdapter$FooterViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ReplyAdapter.FooterViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'mLoadingView'");
        target.mLoadingView = view;
        view = finder.findRequiredView(source, R.id.layout_nothing, "field 'mNothingView'");
        target.mNothingView = view;
    }

    public static void reset(ReplyAdapter.FooterViewHolder target) {
        target.mLoadingView = null;
        target.mNothingView = null;
    }
}
