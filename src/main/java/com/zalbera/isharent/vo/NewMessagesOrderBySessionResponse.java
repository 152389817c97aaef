/*
 * Reply that groups new direct messages by session. The "new_messages" key is parsed into
 * NewMessagesOrderBySession, whose sessionInfoList holds SessionInfoIncludeNewMessage entries.
 * Each entry has the session fields inherited from DirectMessageSessionInfo plus that session's
 * newMessages. The transient newMessagesBySession is skipped during parsing and is filled through
 * setNewMessagesBySession.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.DirectMessageInfo;
import com.zalbera.isharent.entity.DirectMessageSessionInfo;

import java.util.List;

public class NewMessagesOrderBySessionResponse extends BasicResponse{
    @SerializedName("new_messages")
    private NewMessagesOrderBySession newMessagesOrderBySession;

    /**
     * Not read from the reply; the "new_messages" key maps to newMessagesOrderBySession.
     */
    private transient SessionsResponse newMessagesBySession;

    public NewMessagesOrderBySession getNewMessagesOrderBySession() {
        return newMessagesOrderBySession;
    }

    public void setNewMessagesOrderBySession(NewMessagesOrderBySession newMessagesOrderBySession) {
        this.newMessagesOrderBySession = newMessagesOrderBySession;
    }

    public SessionsResponse getNewMessagesBySession() {
        return newMessagesBySession;
    }

    public void setNewMessagesBySession(SessionsResponse newMessagesBySession) {
        this.newMessagesBySession = newMessagesBySession;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing response object.
     */
    public class NewMessagesOrderBySession{
        private List<SessionInfoIncludeNewMessage> sessionInfoList;

        public List<SessionInfoIncludeNewMessage> getSessionInfoList() {
            return sessionInfoList;
        }

        public void setSessionInfoList(List<SessionInfoIncludeNewMessage> sessionInfoList) {
            this.sessionInfoList = sessionInfoList;
        }
    }


    /**
     * Adds the newMessages list to the inherited session fields; it is also a non-static inner
     * class.
     */
    public class SessionInfoIncludeNewMessage extends DirectMessageSessionInfo {
        private List<DirectMessageInfo> newMessages;

        public List<DirectMessageInfo> getNewMessages() {
            return newMessages;
        }

        public void setNewMessages(List<DirectMessageInfo> newMessages) {
            this.newMessages = newMessages;
        }
    }
}
