package com.zalbera.isharent.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random alphanumeric strings, used as temporary message ids and unique file names.
 */
public class RandomStringUtils {
    private static final String CHARACTERS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * SecureRandom is thread-safe, so one instance serves every thread.
     */
    private static final Random RANDOM = new SecureRandom();

    private RandomStringUtils() {
    }

    /**
     * Returns length characters drawn from [a-zA-Z0-9]; a length of 0 or less gives "".
     */
    public static String getRandomString(int length) {
        if (length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }
}
