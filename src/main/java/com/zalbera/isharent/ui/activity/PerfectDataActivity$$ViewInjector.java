/*
 * Binds PerfectDataActivity's views after the base activity's bindings and wires its two click
 * handlers. The avatar image and the login button are each stored in a field and given a listener
 * that calls onAvatarClick or onLoginClick. The other views are only assigned to fields. reset
 * nulls all eight fields after the base reset.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

public class PerfectDataActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final PerfectDataActivity target, Object source)
    {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        // The local view variable is reused for later lookups. The listeners do not capture it, so
        // reassigning it does not change which method a click reaches.
        View view = finder.findRequiredView(source, R.id.img_perfect_data_avatar, "field 'mAvatarImageView' and method 'onAvatarClick'");
        target.mAvatarImageView = ((RoundedImageView)view);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View clickedView)
            {
                target.onAvatarClick();
            }
        });
        target.mAvatarPlaceHolderImageView = ((ImageView)finder.findRequiredView(source, R.id.img_perfect_data_avatar_placeholder, "field 'mAvatarPlaceHolderImageView'"));
        view = finder.findRequiredView(source, R.id.edit_perfect_data_nickname, "field 'mNicknameEditText'");
        target.mNicknameEditText = ((EditText)view);
        // The underline views are kept as plain View, since the activity only toggles their
        // activated state.
        View underlineView = finder.findRequiredView(source, R.id.underline_perfect_data_nickname, "field 'mNicknameUnderlineView'");
        target.mNicknameUnderlineView = underlineView;
        target.mSexSpinner = ((Spinner)finder.findRequiredView(source, R.id.spinner_perfect_data_sex, "field 'mSexSpinner'"));
        view = finder.findRequiredView(source, R.id.edit_perfect_data_password, "field 'mPasswordEditText'");
        target.mPasswordEditText = ((EditText)view);
        underlineView = finder.findRequiredView(source, R.id.underline_perfect_data_password, "field 'mPasswordUnderlineView'");
        target.mPasswordUnderlineView = underlineView;
        view = finder.findRequiredView(source, R.id.btn_perfect_data_login, "field 'mLoginButton' and method 'onLoginClick'");
        target.mLoginButton = ((Button)view);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View clickedView)
            {
                target.onLoginClick();
            }
        });
    }
    
    /**
     * Clears the fields only; the click and focus listeners remain on the views.
     */
    public static void reset(PerfectDataActivity target)
    {
        BaseActivity$$ViewInjector.reset(target);
        target.mAvatarImageView = null;
        target.mAvatarPlaceHolderImageView = null;
        target.mNicknameEditText = null;
        target.mNicknameUnderlineView = null;
        target.mSexSpinner = null;
        target.mPasswordEditText = null;
        target.mPasswordUnderlineView = null;
        target.mLoginButton = null;
    }
}
