/* Stand-in for the Alipay SDK's PayTask (the SDK is served by no registry): no payment can be made
 * here, so pay answers as if the user cancelled; only a test may queue one other answer. When that
 * answer is a success (9000), the stand-in also does what Alipay's server does after a payment: it
 * posts the asynchronous notification to the notify_url of the order string. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payment call. pay blocks the calling thread in the real SDK, so callers run it off the main thread.
 */
public class PayTask {

    private static final String TAG = "PayTask";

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
     * otherwise the cancelled answer. A queued success is first notified to the order's notify_url.
     */
    public String pay(String orderInfo) {
        String queued = sNextResult.getAndSet(null);
        if (queued == null) {
            return CANCELLED_RESULT;
        }
        if (queued.contains("resultStatus={9000}")) {
            notifyMerchant(orderInfo);
        }
        return queued;
    }

    /**
     * For tests only: the answer of the next pay call, e.g.
     * {@code resultStatus={9000};memo={};result={...}}. Nothing in the app calls this.
     */
    public static void setNextResultForTest(String result) {
        sNextResult.set(result);
    }

    /** Posts out_trade_no, trade_status TRADE_SUCCESS and total_fee to the order string's notify_url. */
    private static void notifyMerchant(String orderInfo) {
        Map<String, String> fields = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        String notifyUrl = fields.get("notify_url");
        if (notifyUrl == null) {
            return;
        }
        try {
            String body = "out_trade_no=" + URLEncoder.encode(fields.get("out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS"
                    + "&total_fee=" + URLEncoder.encode(fields.get("total_fee"), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "notify failed", e);
        }
    }
}
