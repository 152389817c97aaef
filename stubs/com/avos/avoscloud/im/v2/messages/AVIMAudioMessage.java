/*
 * Stand-in for the LeanCloud SDK's AVIMAudioMessage (the SDK is served by no registry): a file message
 * (type -3) for a voice recording. See AVIMFileMessage for how the file is kept.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.File;
import java.io.IOException;

/**
 * An audio message.
 */
@AVIMMessageType(type = -3)
public class AVIMAudioMessage extends AVIMFileMessage {

    public AVIMAudioMessage() {
    }

    public AVIMAudioMessage(String localPath) throws IOException {
        this(new File(localPath));
    }

    public AVIMAudioMessage(File localFile) throws IOException {
        super(localFile);
    }
}
