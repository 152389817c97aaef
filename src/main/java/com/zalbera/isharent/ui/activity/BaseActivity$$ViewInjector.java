/*
 * Binds the action-bar views of a BaseActivity's content to its fields and click methods, and
 * reset sets those fields back to null. ButterKnife's inject call on the activity reaches this
 * class once the layout is set. Each lookup fails with the quoted description if the id is missing
 * from the layout.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class BaseActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final BaseActivity target, Object source) {
        View view;
        // The container is kept as a plain View, and every click on it is forwarded to
        // onActionBarClick.
        view = finder.findRequiredView(source, R.id.actionbar_container, "field 'mActionBar' and method 'onActionBarClick'");
        target.mActionBar = view;
        view.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(
                    android.view.View p0
            ) {
                target.onActionBarClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackImageButton' and method 'onBackClick'");
        target.mBackImageButton = (ImageButton) view;
        view.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(
                    android.view.View p0
            ) {
                target.onBackClick();
            }
        });
        // The title and the right-menu container get no listener here; BaseActivity fills the
        // container itself.
        view = finder.findRequiredView(source, R.id.text_title, "field 'mTitleTextView'");
        target.mTitleTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.actionbar_right_menu_container, "field 'mRightMenuContainer'");
        target.mRightMenuContainer = (LinearLayout) view;
    }

    public static void reset(BaseActivity target) {
        target.mActionBar = null;
        target.mBackImageButton = null;
        target.mTitleTextView = null;
        target.mRightMenuContainer = null;
    }
}
