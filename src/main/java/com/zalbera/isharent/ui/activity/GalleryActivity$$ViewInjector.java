/*
 * Binds the gallery screen's views onto a GalleryActivity. inject first runs the BaseActivity
 * binding, then finds the pager and its indicator by id and casts them into the target's fields.
 * reset clears the base fields first, then these two.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.CirclePagerIndicator;
import com.zalbera.isharent.ui.widget.GalleryViewPager;

public class GalleryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GalleryActivity target, Object source) {
    // Base views are bound before this class's own lookups, so the parent's fields are set
    // whenever the subclass fields are.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.pv_images, "field 'mPagerGallery'");
    target.mPagerGallery = (GalleryViewPager) view;
    view = finder.findRequiredView(source, R.id.pi_images, "field 'mPagerIndicator'");
    target.mPagerIndicator = (CirclePagerIndicator) view;
  }

  public static void reset(GalleryActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mPagerGallery = null;
    target.mPagerIndicator = null;
  }
}
