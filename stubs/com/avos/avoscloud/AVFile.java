/*
 * Stand-in for the LeanCloud SDK's AVFile (the SDK is served by no registry): a file attached to a
 * message, described by its url and meta data. Nothing is uploaded; the url of a file sent through
 * the in-process IM server is a file:// url of the server's copy.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

/**
 * A stored file: name, url and meta data (size, format, width, height ...).
 */
public class AVFile {

    private final String name;
    private final String url;
    private final Map<String, Object> metaData = new HashMap<>();

    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
        if (metaData != null) {
            this.metaData.putAll(metaData);
        }
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Object getMetaData(String key) {
        return metaData.get(key);
    }

    /**
     * Url of a scaled image. For an http(s) url this is the image service's thumbnail url; a local
     * file:// url has no such service and is returned unchanged.
     *
     * @param scaleToFit true keeps the aspect ratio inside width x height, false crops to it
     */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        return String.format("%s?imageView/%d/w/%d/h/%d/q/100/format/png",
                url, scaleToFit ? 2 : 1, width, height);
    }
}
