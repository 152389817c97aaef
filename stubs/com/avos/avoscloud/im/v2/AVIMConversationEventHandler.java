/*
 * Stand-in for the LeanCloud SDK's AVIMConversationEventHandler (the SDK is served by no registry):
 * membership events of conversations. The in-process server sends onInvited to the other open
 * members when a conversation is created; nothing in the stand-in adds or removes members later.
 */
package com.avos.avoscloud.im.v2;

import java.util.List;

/**
 * Membership events, called on the main thread.
 */
public abstract class AVIMConversationEventHandler {

    public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation,
            List<String> members, String kickedBy);

    public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation,
            List<String> members, String invitedBy);

    public abstract void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy);

    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String operator);
}
