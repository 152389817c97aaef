/*
 * Fills a photo page holder's photo view and progress ring from a source view, and clears them
 * again in reset.
 */
package com.zalbera.isharent.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zalbera.isharent.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter$PhotoViewHolder$$ViewInjector
{
  /**
   * Both lookups are required, so a page layout without either id fails here. The views are cast
   * to PhotoView and DonutProgress.
   */
  public static void inject(ButterKnife.Finder finder, final PhotoPagerAdapter.PhotoViewHolder target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.pv_photo, "field 'mPhotoView'");
    target.mPhotoView = (PhotoView) view;
    view = finder.findRequiredView(source, R.id.donut_progress_photo, "field 'mDonutProgress'");
    target.mDonutProgress = (DonutProgress) view;
  }

  public static void reset(PhotoPagerAdapter.PhotoViewHolder target)
  {
    target.mPhotoView = null;
    target.mDonutProgress = null;
  }
}
