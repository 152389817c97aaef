/*
 * Binds the special-collection screen's view fields from a layout source and clears them again on
 * reset. Each lookup uses findRequiredView, so a missing id fails with the quoted field
 * description. The web view and loading image are cast to their field types.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSWebView;

public class SpecialCollectionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SpecialCollectionActivity target, Object source) {
    // The base activity's injector runs first, so the inherited fields are bound before this
    // screen's own fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.wv_sc_detail, "field 'mWebView'");
    target.mWebView = (JSWebView) view;
    view = finder.findRequiredView(source, R.id.layout_webview_mask, "field 'mWebViewMask'");
    target.mWebViewMask = view;
    view = finder.findRequiredView(source, R.id.view_anim, "field 'mAnimView'");
    target.mAnimView = view;
    view = finder.findRequiredView(source, R.id.view_content, "field 'mContentView'");
    target.mContentView = view;
    view = finder.findRequiredView(source, R.id.view_contents_container, "field 'mContentsContainerView'");
    target.mContentsContainerView = view;
    view = finder.findRequiredView(source, R.id.view_init_cover, "field 'mInitCoverView'");
    target.mInitCoverView = view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
  }

  /**
   * Undoes inject in the same order: the base fields are reset first, then every field bound above
   * is set back to null.
   */
  public static void reset(SpecialCollectionActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mWebView = null;
    target.mWebViewMask = null;
    target.mAnimView = null;
    target.mContentView = null;
    target.mContentsContainerView = null;
    target.mInitCoverView = null;
    target.mLoadingAnimView = null;
  }
}
