/*
 * Shows feedback on screen in two ways: short toasts through one static Toast that later calls
 * update in place, and a modal progress dialog. Callers keep the dialog that notifyLoading returns
 * and pass it to cancelLoading to close it. The error, success and network-error helpers all end
 * in showToast with the short duration.
 */
package com.zalbera.isharent.util;

import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.exception.JSClientException;

public class UiNoticeUtils {
    //提示框
    private static Toast mToast;

    /**
     * Shows the text in a single shared toast, reusing it once it has been created.
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {// 让提示框更新成我们需要的提示框
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }


    public static void notifyNetworkError(Context context, JSClientException e) {
        showToast(context, e.getError(), Toast.LENGTH_SHORT);
    }

    public static void notifyErrorInfo(Context context, String errorInfo) {
        showToast(context, errorInfo, Toast.LENGTH_SHORT);
    }

    public static void notifySuccessInfo(Context context, String successInfo) {
        showToast(context, successInfo, Toast.LENGTH_SHORT);
    }

    public static MaterialDialog notifyLoading(Context context, String msg, boolean isCancelable) {
        // progress(true, 0) makes an indeterminate spinner with no maximum.
        MaterialDialog materialDialog = new MaterialDialog.Builder(context).content(msg).progress(true, 0).build();
        // Taps outside never close it; whether the back key cancels it follows isCancelable.
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.setCancelable(isCancelable);
        materialDialog.show();
        return materialDialog;
    }

    public static void cancelLoading(MaterialDialog materialDialog) {
        // A null or already hidden dialog is ignored, and an IllegalArgumentException thrown by
        // dismiss is printed rather than passed to the caller.
        try {
            if (materialDialog != null && materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
