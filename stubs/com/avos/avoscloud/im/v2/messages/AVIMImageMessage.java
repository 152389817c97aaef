/*
 * Stand-in for the LeanCloud SDK's AVIMImageMessage (the SDK is served by no registry): a file message
 * (type -2) for an image; width and height are read from the local image's bounds into the meta
 * data. See AVIMFileMessage for how the file is kept.
 */
package com.avos.avoscloud.im.v2.messages;

import android.graphics.BitmapFactory;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.File;
import java.io.IOException;

/**
 * An image message.
 */
@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMFileMessage {

    public AVIMImageMessage() {
    }

    public AVIMImageMessage(String localPath) throws IOException {
        this(new File(localPath));
    }

    public AVIMImageMessage(File localFile) throws IOException {
        super(localFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localFile.getAbsolutePath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            getFileMetaData().put("width", options.outWidth);
            getFileMetaData().put("height", options.outHeight);
        }
    }

    /**
     * Image width in pixels (0 when unknown).
     */
    public int getWidth() {
        return getIntMeta("width");
    }

    /**
     * Image height in pixels (0 when unknown).
     */
    public int getHeight() {
        return getIntMeta("height");
    }
}
