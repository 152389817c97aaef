package com.zalbera.isharent.entity;

/**
 * One direct-message session from /message/*. No caller reads its fields yet, so none are
 * mapped; NewMessagesOrderBySessionResponse extends it with the session's new messages.
 */
public class DirectMessageSessionInfo {
}
