/*
 * Shows one special collection as a web page loaded by id, opened with an optional cover animation
 * that grows from a caller-supplied strip to full screen. onCreate reads the extras, then
 * initWebView wires the page callbacks and scroll-driven action-bar fading, starts the enter
 * animation and launches LoadScDetailTask. When the task succeeds it fills the title, subtitle,
 * bitmap and thread fields. Those fields feed the comment and share menu, which is only installed
 * at that point. finish is routed through a reverse cover animation, and super.finish runs when
 * that animation ends.
 */
package com.zalbera.isharent.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.SpecialCollectionInfo;
import com.zalbera.isharent.entity.ThreadInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiCallAsyncTask;
import com.zalbera.isharent.service.api.SpecialCollectionApiService;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.ui.widget.JSWebView;
import com.zalbera.isharent.ui.widget.SharePopupWindow;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.SpecialCollectionDetailResponse;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class SpecialCollectionActivity extends ShareActivity {
    private static final String TAG = SpecialCollectionActivity.class.getSimpleName();

    @InjectView(R.id.view_contents_container)
    View mContentsContainerView;
    @InjectView(R.id.view_init_cover)
    View mInitCoverView;
    @InjectView(R.id.wv_sc_detail)
    JSWebView mWebView;
    @InjectView(R.id.layout_webview_mask)
    View mWebViewMask;
    @InjectView(R.id.view_anim)
    View mAnimView;
    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;
    @InjectView(R.id.view_content)
    View mContentView;

    private Bitmap mScBitmap;
    private String mTitle;
    private String mSubTitle;

    /**
     * Last opacity applied to the action bar, so scroll events that produce the same value skip
     * the update.
     */
    private float mActionBarAlpha = 0f;
    private JSLoadingHelper mLoadingHelper;
    /**
     * Set on the first finish call so that later calls do not start a second exit animation.
     */
    private boolean mIsFinishing = false;

    public static final String PARAM_SC_ID = "sc_id";
    public static final String PARAM_Y = "y";
    public static final String PARAM_HEIGHT = "height";
    private Long mScId;
    /**
     * True only when both PARAM_Y and PARAM_HEIGHT were supplied. Without both, the screen shows
     * its content at once and finishes without animation.
     */
    private boolean mHasEnterAnim;
    private int mInitY;
    private int mInitHeight;

    /**
     * Request code for the reply screen. Its result carries the new reply count back through
     * onActivityResult.
     */
    public static final int REQUEST_CODE_VIEW_REPLIES = 10001;
    private ThreadInfo mThreadInfo;

    /**
     * Passes the collection id and the starting y and height of the cover animation. It turns off
     * both the intent transition and the caller's window animations, so the cover animation is the
     * only visible transition.
     */
    public static void startWithAnim(Activity a, Long scId, int y, int height) {
        Intent it = new Intent(a, SpecialCollectionActivity.class);
        it.putExtra(PARAM_SC_ID, scId);
        it.putExtra(PARAM_Y, y);
        it.putExtra(PARAM_HEIGHT, height);
        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        a.getWindow().setWindowAnimations(0);
        a.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_detail);

        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mScId = bundle.getLong(PARAM_SC_ID);
            // The status bar height is subtracted so the stored y matches the content-area
            // coordinates that startEnterAnim uses for its layout margin and Y animation.
            mInitY = bundle.getInt(PARAM_Y) - ScreenUtils.getStatusBarHeight();
            mInitHeight = bundle.getInt(PARAM_HEIGHT);
            mHasEnterAnim = bundle.containsKey(PARAM_Y) && bundle.containsKey(PARAM_HEIGHT);
        }

        // If no extras were given, mScId is still null and the query string reads "sc_id=null".
        String path = "http://www.rental-app.example/buildin/special.do?sc_id=" + mScId;

        // initWebView runs before mLoadingHelper is created. This works because the web view
        // callbacks that use the helper only fire after loadUrl below.
        initWebView();

        mLoadingHelper = new JSLoadingHelper(null, mLoadingAnimView);
        mWebView.loadUrl(path);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // detach the web view before destroying it
        RelativeLayout rlContainer = (RelativeLayout) mWebView.getParent();
        rlContainer.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the reply screen updates the badge. A missing
        // "reply_count" extra counts as 0, which hides it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VIEW_REPLIES) {
            int c = data.getIntExtra("reply_count", 0);
            updateReplyCount(c);
        }
    }

    private void initWebView() {
        // The action bar starts fully transparent and the title starts hidden. Both are revealed
        // by scrolling.
        setActionBarBgAlpha(0f);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("arrietty://item")) {
                    int start = url.indexOf("id=") + 3;
                    int end = url.indexOf("&", start);
                    if (end < 0) {
                        end = url.length();
                    }
                    Long id;
                    try {
                        id = Long.parseLong(url.substring(start, end));
                    } catch (NumberFormatException e) {
                        return true;
                    }
                    Intent it = new Intent(SpecialCollectionActivity.this, ItemDetailActivity.class);
                    it.putExtra("item_id", id);
                    startActivity(it);
                } else {
                    // Any other URL is handed to an external viewer as a browsable VIEW intent. If
                    // no activity can handle it, the error is only logged.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Returning true for every URL keeps the web view on its first page and never lets
                // it navigate itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingHelper.stopLoadingOrRefresh();
                // The mask covering the web view is hidden once the page has finished loading.
                mWebViewMask.setVisibility(View.INVISIBLE);
            }
        });

        mWebView.setOnScrollListener(new JSWebView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                // The fade distance is 300/640 of the screen width. On a 1080 px wide screen this
                // gives 1080*300/640 = 506 px, so a scroll of t=253 gives alpha 0.5, and t≥506
                // gives 1.
                int maxHeight = ScreenUtils.getScreenWidthAsPx() * 300 / 640;
                float alpha = Math.min(1.0f, Math.max(((float)t) / maxHeight, 0f));
                if (alpha != mActionBarAlpha) {
                    mActionBarAlpha = alpha;
                    setActionBarBgAlpha(mActionBarAlpha);

                    // The title is shown only once the bar is fully opaque. At any lower opacity
                    // it stays hidden.
                    if (mActionBarAlpha >= 1f) {
                        setTitleVisibility(View.VISIBLE);
                    } else {
                        setTitleVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        setTitleVisibility(View.INVISIBLE);
        startEnterAnim();
        // The detail request runs alongside the page load. The comment and share menu only appears
        // once this request succeeds.
        new LoadScDetailTask(this).execute();
    }

    /**
     * Installs two right-side menu items: position 0 opens the replies and position 1 opens
     * sharing.
     */
    private void enableTopMenu() {
        this.setRightMenuImageResources(new int[]{
                R.drawable.btn_common_comment,
                R.drawable.btn_common_share
        });
        this.setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View source, int position) {
                switch (position) {
                    case 0: {
                        // mThreadInfo is set in onSuccess. Until then an error notice is shown
                        // instead of opening the replies.
                        if (mThreadInfo != null) {
                            Intent it = new Intent(SpecialCollectionActivity.this, ReplyActivity.class);
                            Bundle b = new Bundle();
                            b.putLong("thread_id", mThreadInfo.getThreadId());
                            b.putString("thread_type", "special");
                            it.putExtras(b);
                            startActivityForResult(it, REQUEST_CODE_VIEW_REPLIES);
                        } else {
                            UiNoticeUtils.notifyErrorInfo(SpecialCollectionActivity.this, getString(R.string.error_sc_info_has_not_been_loaded));
                        }
                    }

                    break;
                    case 1: {
                        onShareClicked();
                        // The share texts are built when the item is tapped, from the title and
                        // subtitle loaded by the detail task. mScBitmap may still be null if the
                        // header image failed to load.
                        final String url = "http://www.rental-app.example/share/sc/detail.do?sc_id="
                                + mScId;
                        final String title = getString(R.string.suggest_zalbera_topic)
                                + mTitle;
                        final String text = getString(R.string.suggest_at_zalbera_topic)
                                + mTitle + "-" + mSubTitle + "..."
                                + url;

                        setOnShareMenuClickListener(new SharePopupWindow.OnShareMenuClickListener() {

                            @Override
                            public void onShareViaSinaWeibo() {
                                shareViaSinaWeibo(text, mScBitmap);
                            }


                            @Override
                            public void onShareViaMore() {
                                shareViaMore(text);
                            }

                            @Override
                            public void onShareViaWeFriends() {
                                shareViaWeFriends(url, title, mSubTitle,
                                        mScBitmap);
                            }

                            @Override
                            public void onShareViaWeChat() {
                                shareViaWeChat(url, title, mSubTitle,
                                        mScBitmap);
                            }

                            @Override
                            public void onCopyLink() {
                                copyLink(url);
                            }
                        });

                        // While the share popup is open, mAnimView acts as an 80% black dimming
                        // layer and the cover is hidden. The dismiss listener restores both.
                        mAnimView.setVisibility(View.VISIBLE);
                        mAnimView.setBackgroundColor(getResources().getColor(R.color.js_main_black_opacity_80));
                        mInitCoverView.setVisibility(View.INVISIBLE);
                        setOnPopupDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mInitCoverView.setVisibility(View.VISIBLE);
                                mAnimView.setBackgroundColor(getResources().getColor(R.color.js_background_full_transparent));
                                mAnimView.setVisibility(View.GONE);
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    private void updateReplyCount(int replyCount) {
        // A positive count is shown as text on menu item 0. Zero or a negative count removes that
        // text.
        if (replyCount > 0) {
            setRightMenuTextAt(String.valueOf(replyCount), 0);
        } else {
            hideRightMenuTextAt(0);
        }
    }

    /**
     * Places the cover at the starting strip and grows it to full content height with a top-left
     * pivot while moving it to y=0. For example, a 400 px strip on an 1800 px tall content area
     * scales by 1800/400 = 4.5 over 400 ms. Both the end and cancel callbacks reveal the content.
     */
    private void startEnterAnim() {
        if (mHasEnterAnim) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidthAsPx(), mInitHeight);
            lp.topMargin = mInitY;
            mInitCoverView.setLayoutParams(lp);
            Rect startBounds = new Rect(0, mInitY, ScreenUtils.getScreenWidthAsPx(), mInitY + mInitHeight);
            Rect finalBounds = new Rect(0, 0, ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenHeightAsPxWithoutStatusBar());
            float sizeChangeMultiplier = finalBounds.height() / (float) startBounds.height();

            mInitCoverView.setPivotX(0);
            mInitCoverView.setPivotY(0);
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mInitCoverView, View.SCALE_Y, 1f, sizeChangeMultiplier))
                    .with(ObjectAnimator.ofFloat(mInitCoverView, View.Y, startBounds.top, finalBounds.top));
            set.setDuration(400);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showContentView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    showContentView();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } else {
            // Without starting bounds there is no animation, and the content is shown at once.
            showContentView();
        }
    }

    /**
     * Reverses the enter animation: the content is hidden, then the full-screen cover shrinks back
     * to the starting strip over 200 ms. A 200 ms fade-out follows, chained with before().
     */
    private void startExitAnim() {
        if (mHasEnterAnim) {
            mContentView.setVisibility(View.GONE);
            mAnimView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenHeightAsPxWithoutStatusBar());
            mInitCoverView.setLayoutParams(lp);
            Rect startBounds = new Rect(0, 0, ScreenUtils.getScreenWidthAsPx(), ScreenUtils.getScreenHeightAsPxWithoutStatusBar());
            // Only the top and height of these bounds are used. For example, 400/1800 gives a
            // scale of about 0.22.
            Rect finalBounds = new Rect(0, mInitY, 0, mInitY + mInitHeight);
            float sizeChangeMultiplier = finalBounds.height() / (float) startBounds.height();

            mInitCoverView.setPivotX(0);
            mInitCoverView.setPivotY(0);
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mInitCoverView, View.SCALE_Y, 1f, sizeChangeMultiplier))
                    .with(ObjectAnimator.ofFloat(mInitCoverView, View.Y, startBounds.top, finalBounds.top))
                    .before(ObjectAnimator.ofFloat(mInitCoverView, View.ALPHA, 1f, 0f).setDuration(200));
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // super.finish is called to skip this class's finish override, which would
                    // otherwise just return because mIsFinishing is already set.
                    SpecialCollectionActivity.super.finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    SpecialCollectionActivity.super.finish();
                    SpecialCollectionActivity.super.finish();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } else {
            super.finish();
        }
    }

    @Override
    public void finish() {
        // Every finish request goes through the exit animation once. The activity actually closes
        // only from startExitAnim.
        if (!mIsFinishing) {
            mIsFinishing = true;
            startExitAnim();
        }
    }

    /**
     * Shows the content, hides the animation layer, and fades the contents container in from alpha
     * 0 to 1 over 400 ms.
     */
    private void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mAnimView.setVisibility(View.GONE);

        AnimatorSet as = new AnimatorSet();
        Animator a0 = ObjectAnimator.ofFloat(mContentsContainerView, "alpha", 0f, 1f);
        as.play(a0);
        as.setDuration(400);
        as.start();
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private class LoadScDetailTask extends ApiCallAsyncTask<SpecialCollectionApiService, SpecialCollectionDetailResponse> {

        protected LoadScDetailTask(Context context) {
            super(context);
        }

        @Override
        protected void onPrepare() {

        }

        /**
         * Fetches the detail and then the header thumbnail. Picasso's get() loads the image
         * synchronously. An IOException is only logged, which leaves mScBitmap unchanged, and the
         * response is still returned.
         */
        @Override
        protected BasicResponse callApi() throws JSClientException {
            SpecialCollectionDetailResponse response = api.getSpecialCollectionDetail(mScId);
            try {
                mScBitmap = Picasso.with(SpecialCollectionActivity.this).load(ImageHelper.getScHeaderThumb(response.getSpecialCollectionInfo().getLargePicUrl())).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onSuccess(SpecialCollectionDetailResponse response) {
            // The thread, title and subtitle are stored before the menu is installed, because the
            // menu's click handlers read them.
            mThreadInfo = response.getThread();

            SpecialCollectionInfo sci = response.getSpecialCollectionInfo();
            mTitle = sci.getTitle();
            mSubTitle = sci.getSubTitle();

            enableTopMenu();
            // The reply badge is seeded from the loaded thread. Later changes come from
            // onActivityResult.
            updateReplyCount(mThreadInfo.getReplyCount());
        }

        @Override
        protected void onFail(int statusCode, String message) {

        }
    }
}
