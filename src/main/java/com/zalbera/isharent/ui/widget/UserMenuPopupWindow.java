/*
 * Shows the user menu as a popup ScreenUtils.dp2px(196) pixels wide and as tall as its content,
 * built from the popwin_user_menu layout. ButterKnife binds that layout's views into the annotated
 * fields. When UserService reports a login, the popup shows the user-info block and the item
 * entry; otherwise it shows only the login-or-register block. setLoginUser fills in the nickname,
 * credit score, item count and avatar. The panel, item and settings views pass their clicks to the
 * listener given through setOnMenuClickListener.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.squareup.picasso.Picasso;

public class UserMenuPopupWindow extends PopupWindow {

    @InjectView(R.id.ll_container_user_pannel)
    View                   mPopwinUserPannelView;
    @InjectView(R.id.popwin_menu_user_item)
    View                   mPopwinUserItemView;
    @InjectView(R.id.popwin_menu_user_settings)
    View                   mPopwinUserSettingView;
    @InjectView(R.id.rl_container_user_info)
    View                   mContainerUserInfo;
    @InjectView(R.id.rl_container_login_or_reg)
    View                   mContainerLoginOrReg;
    @InjectView(R.id.text_user_nickname)
    TextView               mTextUserNickname;
    @InjectView(R.id.text_user_credit_score)
    TextView               mTextUserCreditScore;
    @InjectView(R.id.text_user_menu_item_count)
    TextView               mTextUserItemCount;
    @InjectView(R.id.riv_user_avatar)
    ImageView              mImageUserAvatar;

    /**
     * Null until setOnMenuClickListener is called; each click handler checks it, so taps before
     * then do nothing.
     */
    private OnMenuClickListener mOnMenuClickListener;

    /**
     * Kept so that setLoginUser can hand it to Picasso.
     */
    private Context mContext;

    public UserMenuPopupWindow(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popwin_user_menu, null);
        setContentView(view);
        // Binding must come after the inflate and before the visibility and listener code below,
        // because that code dereferences the injected fields.
        ButterKnife.inject(this, view);
        //此处重新设置PopupWindow大小
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(ScreenUtils.dp2px(196));
        // Focusable lets the window receive key events such as Back while it is showing.
        setFocusable(true);
        //选择界面以外的屏幕区域关闭选择框(setTouchInterceptor(OnTouchListener l) 监听也可以)
        setBackgroundDrawable(context.getResources().getDrawable(R.color.js_background_full_transparent));
        // Login state is read only here, so a window built while logged out keeps the
        // login-or-register block even after a later login.
        if (UserService.getInstance(context).isLogin()) {
            mContainerUserInfo.setVisibility(View.VISIBLE);
            mContainerLoginOrReg.setVisibility(View.GONE);
            mPopwinUserItemView.setVisibility(View.VISIBLE);
        } else {
            mContainerUserInfo.setVisibility(View.GONE);
            mContainerLoginOrReg.setVisibility(View.VISIBLE);
            mPopwinUserItemView.setVisibility(View.GONE);
        }
        mPopwinUserPannelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnMenuClickListener != null) {
                    mOnMenuClickListener.onClickUserInfoPanel();
                }
            }
        });
        mPopwinUserItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnMenuClickListener != null) {
                    mOnMenuClickListener.onClickUserItem();
                }
            }
        });
        mPopwinUserSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnMenuClickListener != null) {
                    mOnMenuClickListener.onClickUserSettings();
                }
            }
        });
    }

    /**
     * Expects a non-null user and writes to the injected views, so call it after construction. The
     * avatar URL comes from ImageHelper.getUserAvatarThumb. Picasso shows the profile placeholder
     * until the image loads, and fit() scales the image to the view's laid-out size.
     */
    public void setLoginUser(UserInfo loginUser) {
        mTextUserNickname.setText(loginUser.getNickname());
        mTextUserCreditScore.setText("信用值：" + loginUser.getCreditScore());
        // A null count shows as "0" rather than the text null.
        mTextUserItemCount.setText(loginUser.getItemCount() == null ? "0" : loginUser.getItemCount().toString());
        Picasso.with(mContext)
                .load(ImageHelper.getUserAvatarThumb(loginUser.getAvatar()))
                .placeholder(R.drawable.ic_pic_profile)
                .fit()
                .into(mImageUserAvatar);
    }



    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }

    public interface OnMenuClickListener {

        public void onClickUserInfoPanel();

        /**
         * Only reachable while logged in, because the item entry is GONE otherwise.
         */
        public void onClickUserItem();

        public void onClickUserSettings();
    }
}
