package com.zalbera.isharent.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between tag lists and the single tag string the API stores for item tags and user
 * interests, e.g. ["数码", "户外"] and "数码,户外".
 */
public class TagUtils {
    /**
     * Separator of the stored form.
     */
    public static final String TAG_SEPARATOR = ",";
    /**
     * Separator of the display form.
     */
    private static final String DISPLAY_SEPARATOR = "、";
    /**
     * Splits on ASCII or full-width commas, so text typed with either parses the same.
     */
    private static final String SPLIT_PATTERN = "[,，]";

    private TagUtils() {
    }

    /**
     * Joins the tags in list order into the stored form. Tags are trimmed and blank ones skipped;
     * a null or empty list gives "".
     */
    public static String generateTag(List<String> tags) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                if (StringUtils.isBlank(tag)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(TAG_SEPARATOR);
                }
                sb.append(tag.trim());
            }
        }
        return sb.toString();
    }

    /**
     * Splits the stored form into a new, modifiable list in stored order. Tags are trimmed and
     * blank pieces dropped; null or blank input gives an empty list.
     */
    public static List<String> parseTagToList(String tag) {
        List<String> tags = new ArrayList<String>();
        if (StringUtils.isBlank(tag)) {
            return tags;
        }
        for (String piece : tag.split(SPLIT_PATTERN)) {
            if (StringUtils.isNotBlank(piece)) {
                tags.add(piece.trim());
            }
        }
        return tags;
    }

    /**
     * Same as parseTagToList but as an array; null or blank input gives an empty array.
     */
    public static String[] parseTagToArray(String tag) {
        List<String> tags = parseTagToList(tag);
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * Display form of the stored tags, e.g. "数码,户外" gives "数码、户外". Null or blank input, or
     * input with no tags, gives "".
     */
    public static String formatTag(String tag) {
        List<String> tags = parseTagToList(tag);
        StringBuilder sb = new StringBuilder();
        for (String t : tags) {
            if (sb.length() > 0) {
                sb.append(DISPLAY_SEPARATOR);
            }
            sb.append(t);
        }
        return sb.toString();
    }
}
