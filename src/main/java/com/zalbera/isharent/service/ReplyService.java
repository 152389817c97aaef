/*
 * Publishes reply-editing events on the default EventBus: opening the editor for a named user,
 * closing it with a reset flag, and adding a reply's contents. Each call builds a fresh event and
 * posts it non-sticky, so only subscribers registered at that moment receive it. The instance is
 * created on the first getInstance call.
 */
package com.zalbera.isharent.service;

import com.zalbera.isharent.event.ActivateReplyEditEvent;
import com.zalbera.isharent.event.AddReplyEvent;
import com.zalbera.isharent.event.DeactivateReplyEditEvent;

import de.greenrobot.event.EventBus;

public class ReplyService {

    private static ReplyService mInstance;

    public static ReplyService getInstance() {
        if (mInstance == null) {
            mInstance = new ReplyService();
        }
        return mInstance;
    }

    public void notifyActivateReplyEdit(String toUserName) {
        ActivateReplyEditEvent event = new ActivateReplyEditEvent();
        event.setToUserName(toUserName);
        EventBus.getDefault().post(event);
    }

    public void notifyDeactivateReplyEdit(boolean needReset) {
        DeactivateReplyEditEvent event = new DeactivateReplyEditEvent();
        event.setNeedReset(needReset);
        EventBus.getDefault().post(event);
    }

    public void notifyAddReply(String contents) {
        AddReplyEvent event = new AddReplyEvent();
        event.setContents(contents);
        EventBus.getDefault().post(event);
    }
}
