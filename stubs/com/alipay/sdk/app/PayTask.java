/* Stand-in for the Alipay SDK's PayTask (the SDK is served by no registry): no payment can be made
 * here, so pay answers as if the user cancelled; only a test may queue one other answer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Payment call. pay blocks the calling thread in the real SDK, so callers run it off the main thread.
 */
public class PayTask {

    /** resultStatus of a payment the user cancelled. */
    public static final String RESULT_STATUS_CANCELLED = "6001";

    /** The answer of a cancelled payment, in the SDK's "key={value};..." format. */
    static final String CANCELLED_RESULT = "resultStatus={" + RESULT_STATUS_CANCELLED + "};memo={用户中途取消};result={}";

    private static final AtomicReference<String> sNextResult = new AtomicReference<String>();

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns the result string of the payment: the queued test answer if there is one (used once),
     * otherwise the cancelled answer.
     */
    public String pay(String orderInfo) {
        String queued = sNextResult.getAndSet(null);
        return queued != null ? queued : CANCELLED_RESULT;
    }

    /**
     * For tests only: the answer of the next pay call, e.g.
     * {@code resultStatus={9000};memo={};result={...}}. Nothing in the app calls this.
     */
    public static void setNextResultForTest(String result) {
        sNextResult.set(result);
    }
}
