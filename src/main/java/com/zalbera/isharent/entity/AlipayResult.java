package com.zalbera.isharent.entity;

/**
 * Result string returned by the Alipay SDK's PayTask.pay, parsed into its parts. The string has
 * the form {@code resultStatus={9000};memo={...};result={...}}; "9000" means paid, "8000" that the
 * result is still being confirmed.
 */
public class AlipayResult {
    private static final String KEY_RESULT_STATUS = "resultStatus";

    private String resultStatus;

    /**
     * Reads the resultStatus part of rawResult. A null or malformed string leaves it null.
     */
    public AlipayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            String trimmed = part.trim();
            if (trimmed.startsWith(KEY_RESULT_STATUS + "=")) {
                resultStatus = valueOf(trimmed.substring(KEY_RESULT_STATUS.length() + 1));
            }
        }
    }

    /**
     * Strips the braces around a value, e.g. "{9000}" gives "9000".
     */
    private static String valueOf(String braced) {
        int start = braced.indexOf('{');
        int end = braced.lastIndexOf('}');
        if (start < 0 || end <= start) {
            return braced;
        }
        return braced.substring(start + 1, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
