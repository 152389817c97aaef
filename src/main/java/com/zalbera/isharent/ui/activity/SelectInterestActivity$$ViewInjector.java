/*
 * Binds SelectInterestActivity's views: keeps the accept-receiving check box in its field, routes
 * clicks on nine tag views to onTagClick with the clicked view cast to TextView, and sends the
 * complete button's click to onCompleteClick. reset nulls the single bound field.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SelectInterestActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.SelectInterestActivity target, Object source) {
    View view;
    // The check box is the only view stored in a field; every other lookup here only attaches a
    // listener.
    view = finder.findRequiredView(source, R.id.check_box_accept_receiving_request_borrow_info, "field 'mCbAcceptReceiving'");
    target.mCbAcceptReceiving = (CheckBox) view;
    // Each of the nine tag listeners passes the clicked view itself, so onTagClick can tell tags
    // apart by their text and selection state; each tag id must therefore be a TextView in the
    // layout, or the cast fails on click.
    view = finder.findRequiredView(source, R.id.tv_tag_skill_study, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_make_up_or_dressing, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_sport_outdoor, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_smart_electronic, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_video_entertainment, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_video_game, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_traveling, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_reading, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tag_delicious_food, "method 'onTagClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onTagClick((TextView) p0);
        }
      });
    // The complete button's listener passes no argument and starts the interest update.
    view = finder.findRequiredView(source, R.id.btn_complete, "method 'onCompleteClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onCompleteClick();
        }
      });
  }

  /**
   * Only the check box field is cleared; the listeners stay on their views.
   */
  public static void reset(com.zalbera.isharent.ui.activity.SelectInterestActivity target) {
    target.mCbAcceptReceiving = null;
  }
}
