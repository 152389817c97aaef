package com.zalbera.isharent.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SharePopupWindow;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;

/**
 * Base for detail screens that can be shared. onShareClicked opens the share menu at the bottom
 * of the screen; the subclass then sets the menu listener, which calls the shareVia... helpers
 * below. Each helper closes the menu and hands the text to the target app with a plain-text
 * ACTION_SEND. When the target app is not installed the system chooser opens instead.
 */
public abstract class ShareActivity extends BaseActivity {

    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_SINA_WEIBO = "com.sina.weibo";

    private SharePopupWindow mSharePopupWindow;

    /**
     * Shows the share menu. The menu is built once and reused; its listeners are replaced by the
     * next setOnShareMenuClickListener and setOnPopupDismissListener calls.
     */
    public void onShareClicked() {
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new SharePopupWindow(this);
        }
        if (!mSharePopupWindow.isShowing()) {
            mSharePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void setOnShareMenuClickListener(SharePopupWindow.OnShareMenuClickListener listener) {
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new SharePopupWindow(this);
        }
        mSharePopupWindow.setOnShareMenuClickListener(listener);
    }

    public void setOnPopupDismissListener(PopupWindow.OnDismissListener listener) {
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new SharePopupWindow(this);
        }
        mSharePopupWindow.setOnDismissListener(listener);
    }

    /**
     * Shares to a WeChat chat: title, description and link as one text. The plain-text intent
     * carries no picture, so thumb is not sent.
     */
    public void shareViaWeChat(String url, String title, String description, Bitmap thumb) {
        dismissShareMenu();
        shareTextToPackage(buildWebPageText(url, title, description), PACKAGE_WECHAT);
    }

    /**
     * Shares to WeChat Moments. WeChat takes outside text only through its own picker, so this
     * sends the same text intent as shareViaWeChat. thumb is not sent.
     */
    public void shareViaWeFriends(String url, String title, String description, Bitmap thumb) {
        dismissShareMenu();
        shareTextToPackage(buildWebPageText(url, title, description), PACKAGE_WECHAT);
    }

    /**
     * Shares text, which already ends with the link, to Sina Weibo. bitmap may be null and is not
     * sent with the plain-text intent.
     */
    public void shareViaSinaWeibo(String text, Bitmap bitmap) {
        dismissShareMenu();
        shareTextToPackage(text, PACKAGE_SINA_WEIBO);
    }

    /**
     * Puts the link on the clipboard and confirms with a toast.
     */
    public void copyLink(String url) {
        dismissShareMenu();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.label_share_copy_link), url));
            UiNoticeUtils.showToast(this, getString(R.string.text_link_copied), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Lets the user pick any app that takes plain text.
     */
    public void shareViaMore(String text) {
        dismissShareMenu();
        startActivity(Intent.createChooser(buildTextIntent(text), getString(R.string.label_share_more)));
    }

    private void dismissShareMenu() {
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        }
    }

    /**
     * Sends the text straight to the given app, or through the chooser when that app cannot take
     * it (for example, it is not installed).
     */
    private void shareTextToPackage(String text, String packageName) {
        Intent intent = buildTextIntent(text);
        intent.setPackage(packageName);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            startActivity(Intent.createChooser(buildTextIntent(text), getString(R.string.label_share_more)));
        }
    }

    private static Intent buildTextIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Title, then description, then link, one per line; blank parts are left out.
     */
    private static String buildWebPageText(String url, String title, String description) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(title)) {
            sb.append(title);
        }
        if (StringUtils.isNotBlank(description)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(description);
        }
        if (StringUtils.isNotBlank(url)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(url);
        }
        return sb.toString();
    }
}
