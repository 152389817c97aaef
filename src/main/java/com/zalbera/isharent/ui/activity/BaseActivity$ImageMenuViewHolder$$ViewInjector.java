/*
 * Fills the icon and label fields of one right-menu item holder from the view inflated for that
 * item, and reset sets them back to null. BaseActivity runs this once for each image menu item it
 * builds.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class BaseActivity$ImageMenuViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, BaseActivity.ImageMenuViewHolder target, Object source) {
        View view;
        // Both ids must be present in the item layout.
        view = finder.findRequiredView(source, R.id.img_menu, "field 'mMenuImageView'");
        target.mMenuImageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.text_menu, "field 'mMenuTextView'");
        target.mMenuTextView = (TextView) view;
    }

    public static void reset(BaseActivity.ImageMenuViewHolder target) {
        target.mMenuImageView = null;
        target.mMenuTextView = null;
    }
}
