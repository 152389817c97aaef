/*
 * A navigation bar that inflates its layout into itself and binds the tab indicator, search
 * button, user container and avatar image inside it. Tab, badge and page-change calls go straight
 * to a TabPagerIndicator. The click setters attach listeners to the bound views. The avatar is set
 * either from a resource or by loading a URL with Picasso.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MainNavBar extends FrameLayout {

    @InjectView(R.id.main_nav_tab_page_indicator)
    TabPagerIndicator mTitlePageIndicator;
    @InjectView(R.id.main_nav_user_icon_container)
    View mUserContainer;
    @InjectView(R.id.btn_main_toolbar_search)
    ImageButton mSearchButton;

    @InjectView(R.id.imageview_main_toolbar_user_icon)
    RoundedImageView mUserAvatarView;


    public MainNavBar(Context context) {
        this(context, null);
    }

    public MainNavBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate content view
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set, inflate returns this view itself, so the binding below searches
        // the bar's own view tree.
        View contentView = inflater.inflate(R.layout.widget_main_nav_bar, this, true);

        // After this call each annotated field holds its view, because a missing id makes the
        // binding throw instead of leaving the field null.
        ButterKnife.inject(this, contentView);
    }

    public void setViewPager(ViewPager viewPager){
        if (mTitlePageIndicator != null) {
            // Connects the indicator to the pager with page 0 as the starting position.
            mTitlePageIndicator.setViewPager(viewPager,0);
        }
    }

    public void setTabTitles(List<String> categories) {
        // Unlike the setters that check for null, this method and the tab and badge methods below
        // use the indicator directly.
        mTitlePageIndicator.setTabTitles(categories);
    }

    public void setTabIcons(List<Integer> resources) {
        mTitlePageIndicator.setTabIcons(resources);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (mTitlePageIndicator != null) {
            mTitlePageIndicator.setOnPageChangeListener(onPageChangeListener);
        }
    }

    public void addBadgeToTab(int position){
        mTitlePageIndicator.addBadgeToTab(position);
    }

    public void removeBadgeFromTab(int position){
        mTitlePageIndicator.removeBadgeFromTab(position);
    }

    public void setBadgeToUserAvatar(int newMessageCount) {

    }

    public void removeBadgeFromUserAvatar(int newMessageCount) {

    }

    public void setOnUserContainerClickListener(OnClickListener onClickListener) {
        if (mUserContainer != null) {
            mUserContainer.setOnClickListener(onClickListener);
        }
    }

    public void setOnSearchButtonClickListener(OnClickListener onClickListener) {
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(onClickListener);
        }
    }

    public void setUserImage(String url){
        // Picasso loads the image asynchronously and shows the profile placeholder in the
        // meantime. fit() scales the result to the avatar view's measured size and waits for
        // layout if needed. A later load into the same view cancels an earlier pending one.
        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.ic_pic_profile)
                .fit()
                .into(mUserAvatarView);
    }

    public void setUserImage(int resId){
        mUserAvatarView.setImageResource(resId);
    }
}
