/*
 * Wires the four child views of a reply row into ReplyAdapter.ReplyViewHolder and clears them.
 * inject resolves each id through the finder in the order avatar, nickname, date, contents, casts
 * the view to the field's type and assigns it; reset sets the same four fields back to null.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

public class ReplyAdapter$ReplyViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ReplyAdapter.ReplyViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_reply_user_avatar, "field 'mAvatarImageView'");
        // The cast relies on the layout declaring this id as a RoundedImageView; any other widget
        // type at this id fails here with a ClassCastException while the holder is being built.
        target.mAvatarImageView = (RoundedImageView) view;
        view = finder.findRequiredView(source, R.id.text_reply_user_nickname, "field 'mNickNameTextView'");
        target.mNickNameTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_reply_date, "field 'mDateTextView'");
        target.mDateTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_reply_contents, "field 'mContentsTextView'");
        target.mContentsTextView = (TextView) view;
    }

    public static void reset(ReplyAdapter.ReplyViewHolder target) {
        target.mAvatarImageView = null;
        target.mNickNameTextView = null;
        target.mDateTextView = null;
        target.mContentsTextView = null;
    }
}
