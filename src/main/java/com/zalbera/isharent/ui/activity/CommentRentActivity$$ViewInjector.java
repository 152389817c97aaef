/*
 * Binds the three views of CommentRentActivity by resource id and clears them again on reset. The
 * base activity's views are handled first in both directions. Each field description passed to
 * findRequiredView names the field that could not be bound if its view is missing from the layout.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSGridView;

public class CommentRentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CommentRentActivity target, Object source) {
    // The base class bindings run first, so views declared by BaseActivity are in place before
    // this activity's own fields are assigned.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.edit_comment_rent, "field 'mCommentEditText'");
    target.mCommentEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.text_comment_counter, "field 'mCommentCounterTextView'");
    target.mCommentCounterTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.gridview_comment_rent, "field 'mGridView'");
    target.mGridView = (JSGridView) view;
  }

  public static void reset(CommentRentActivity target) {
    // The base fields are reset first as well, mirroring the order used in inject.
    BaseActivity$$ViewInjector.reset(target);
    target.mCommentEditText = null;
    target.mCommentCounterTextView = null;
    target.mGridView = null;
  }
}
