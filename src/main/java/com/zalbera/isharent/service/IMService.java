/*
 * Wraps the LeanCloud instant-messaging client as a process-wide singleton. init registers the
 * message, conversation and client event handlers, connect opens the client for the locally stored
 * user, and close tears it down and resets the per-user database. Incoming messages go from
 * MsgHandler into onMessage, which queues them on one background thread that stores them, keeps
 * the conversation row and unread count, fetches the sender's profile, raises a status-bar notice
 * and posts an EventBus event. Outgoing messages go through sendMessage, which stamps them and
 * stores them whatever the outcome. The query methods block the caller on a CountDownLatch until
 * the SDK callback fires, then mirror the results into the local tables.
 */
package com.zalbera.isharent.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zalbera.isharent.R;
import com.zalbera.isharent.db.ConvTable;
import com.zalbera.isharent.db.DBHelper;
import com.zalbera.isharent.db.MessageTable;
import com.zalbera.isharent.db.UserTable;
import com.zalbera.isharent.entity.ConvInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.IMConnectedEvent;
import com.zalbera.isharent.event.IMDisconnectEvent;
import com.zalbera.isharent.event.IMMessageDeliveredEvent;
import com.zalbera.isharent.event.IMNewMessageEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.push.JSApplication;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.ui.fragment.ChatFragment;
import com.zalbera.isharent.util.Constants;
import com.zalbera.isharent.util.FileUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.MsgUtils;
import com.zalbera.isharent.util.RandomStringUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM service
 *
 */
public class IMService {

    private static final String TAG = "IMService";

    /**
     * Per-user tables bound in init; every database read and write in this class goes through
     * them, so they are null until init has run.
     */
    private ConvTable mConvTable;
    private MessageTable mMessageTable;
    private UserTable mUserTable;

    /**
     * Eagerly created singleton; the static handler classes below reach the service through this
     * field because they hold no reference of their own.
     */
    private static IMService chatInstance = new IMService();

    // 和LeanCloud的IM连接相关的数据结构
    private AVIMClient imClient;
    /**
     * Id of the user the client was opened for; set in connect, cleared in close, and compared
     * with message senders to tell the user's own messages from other people's.
     */
    private Long currentUserId;
    private static boolean setupWithCurrentUser = false;
    /**
     * Upper bound passed to the conversation query in getConvListOfUser, so a user with more
     * conversations than this gets only the most recently updated ones.
     */
    private static final int MAX_CONVS = 1000;
    private ClientHandler mClientHandler;
    private MsgHandler mMsgHandler;
    private ConvHandler mConvHandler;
    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connect) {
            // print some log
            Log.d(TAG, "connect:" + connect);
        }
    };
    /**
     * A single worker thread handles incoming messages one at a time in arrival order, so the
     * duplicate check in onMessage cannot race a concurrent insert of the same id.
     */
    private ExecutorService imMessageHandlerExecutor = Executors.newSingleThreadExecutor();

    // ==========通知栏中定义的变量==============================
    private static final int REPLY_NOTIFY_ID = Constants.NOTIFICATION_CHAT_ID;
    /**
     * Each new sender notice takes the next id from here: the first gets 50001 and the second
     * 50002. Ids are never handed back, so a sender whose entry was removed gets a fresh id next
     * time.
     */
    private int lastNotifyId = REPLY_NOTIFY_ID;
    /**
     * Tracks whether the IM client is open; written by connect's callback, the pause and resume
     * handlers and close, and read by sendMessage to decide whether to try a network send.
     */
    private boolean connect = false;
    /**
     * Keyed by sender id, with one status-bar notice per sender whose unread count grows while the
     * entry stays; entries leave only through clearUnreadChatMessageNotice or
     * clearNoticeAndUnreadInfo.
     */
    private ConcurrentHashMap<String, ChatMessageNoticeInfo> unreadNoticeMap = new ConcurrentHashMap<>();

    // 常见的数据结构
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    /**
     * Attribute key holding the local path of an image or audio file; reCreateImageMessage reads
     * it back to rebuild an image message for resending.
     */
    public static final String MSG_ATTR_LOCAL_FILE = "local_file";

    private IMService() {
    }

    public static IMService getInstance() {
        return chatInstance;
    }

    /**
     * Must run before connect or any send or query: it builds the handlers, binds the tables to
     * the current user's database, and registers the order message type so that incoming messages
     * of that type arrive as AVIMOrderMessage. The SDK's message query cache is turned off, so
     * history queries are not answered from it.
     */
    public void init(Context context) {
        mMsgHandler = new MsgHandler();
        mClientHandler = new ClientHandler();
        mConvHandler = new ConvHandler();
        mConvTable = ConvTable.getCurrentUserInstance(context);
        mUserTable = UserTable.getCurrentUserInstance(context);
        mMessageTable = MessageTable.getCurrentUserInstance(context);
        AVIMMessageManager.registerAVIMMessageType(AVIMOrderMessage.class);
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, mMsgHandler);
        AVIMMessageManager.setConversationEventHandler(mConvHandler);
        AVIMClient.setClientEventHandler(mClientHandler);
        AVIMClient.setMessageQueryCacheEnable(false);
        Log.d(TAG, "IM service is inited");
    }

    /**
     * Returns true only when already connected. Otherwise it starts an asynchronous open and
     * returns false at once, and the result arrives later as IMConnectedEvent or
     * IMDisconnectEvent. Nothing is started when no local user is stored.
     */
    public boolean connect(Context context) {
        Log.d(TAG, "IM service is connecting");
        if (connect) {
            return true;
        } else {

            if (UserService.getInstance(context).getLocalUserInfo() != null) {
                currentUserId = UserService.getInstance(context).getLocalUserInfo().getUserId();
                // 建立连接
                if (imClient == null) {
                    DBHelper.getCurrentUserInstance(context);
                    // The client id is the user's numeric id as a string, matching the member ids
                    // that getWithUserIdFromConversation parses and compares.
                    imClient = AVIMClient.getInstance(Long.toString(currentUserId));
                }
                imClient.open(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        if (e != null) {
                            connect = false;
                            EventBus.getDefault().post(new IMDisconnectEvent());
                        } else {
                            connect = true;
                            setupWithCurrentUser = true;
                            EventBus.getDefault().post(new IMConnectedEvent());
                            Log.d(TAG, "IM service connected");
                        }
                    }
                });
            }
            return false;
        }
    }

    /**
     * Clears the state right after requesting the close instead of waiting for its callback, so a
     * later connect creates a fresh client. Does nothing when no client exists.
     */
    public void close() {
        if (imClient != null) {
            imClient.close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e != null) {
                        Log.e(TAG, "Close IM connection fail", e);
                    }
                }
            });
            // clear database instance
            DBHelper.reset();
            imClient = null;
            currentUserId = null;
            connect = false;
        }
    }

    public AVIMClient getImClient() {
        return imClient;
    }

    /**
     * 网络中断
     */
    public void onConnectionPaused(AVIMClient avimClient) {
        // Reached through ClientHandler when the SDK reports a network drop; from then on
        // sendMessage stores new messages as failed instead of sending them.
        connect = false;
        EventBus.getDefault().post(new IMDisconnectEvent());
    }

    /**
     * 网络恢复
     */
    public void onConnectionResume(AVIMClient avimClient) {
        // Reached through ClientHandler when the network returns; sends go to the server again.
        connect = true;
        EventBus.getDefault().post(new IMConnectedEvent());
    }

    public boolean isConnect() {
        return connect;
    }

    /**
     * 启动另外新的线程来处理
     *
     * @param conversation
     * @param message
     */
    private synchronized void onMessage(final AVIMConversation conversation, final AVIMTypedMessage message) {
        // The ids and the direction are captured on the calling thread before the work is queued;
        // currentUserId must already have been set by connect.
        final String selfId = currentUserId.toString();
        final String fromUserId = message.getFrom();
        final String withUserId = getWithUserIdFromConversation(conversation);
        // Only messages from the other party raise the unread count below; the user's own messages
        // are stored but not counted.
        final boolean isFromOtherUser = !selfId.equals(fromUserId);
        imMessageHandlerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 不存储重复消息
                if (mMessageTable.getMsgByMsgId(message.getMessageId()) != null) {
                    // A message already stored under this id is dropped entirely, with no insert,
                    // unread increment, notice or event.
                    Log.e(TAG, "Receive duplicate message:" + message.getMessageId() + ",content:" + message.getContent());
                } else {
                    Log.i(TAG, "Receive new message:" + message.getContent() + ",from user:" + fromUserId);
                    // The insert below is keyed on the message id, so a message without one is
                    // rejected before anything is written.
                    if (message.getMessageId() == null) {
                        throw new NullPointerException("message id is null");
                    }
                    mMessageTable.insertMsg(message);

                    // 检查会话是否存在
                    ConvInfo conv = mConvTable.getConv(conversation.getConversationId());
                    // A message can arrive for a conversation with no local row. The row is then
                    // created with zero unread, so the increment below takes it from 0 to 1.
                    if (conv == null) {
                        ConvInfo newConv = new ConvInfo();
                        newConv.setConvId(conversation.getConversationId());
                        newConv.setWithUserId(withUserId);
                        newConv.setUnreadCount(0);
                        mConvTable.insert(newConv);
                    }
                    if (isFromOtherUser) {
                        // 递增
                        mConvTable.incUnreadCount(conversation.getConversationId());
                    }

                    // 从服务器上拉取用户相关信息
                    try {
                        // Refreshes the peer's profile so that the notice below can show their
                        // nickname and avatar; a failed fetch is only logged and the message still
                        // goes through.
                        List<UserInfo> userInfoList = ApiServiceManager.getInstance()
                                .getApiService(UserApiService.class).batchGetUserInfo(withUserId)
                                .getUserList();
                        mUserTable.insertOrUpdate(userInfoList);
                    } catch (JSClientException e) {
                        Log.e(TAG, "Unable to fetch user info", e);
                    }

                    // Runs on the worker thread, which matters because
                    // makeNoticeForIncomingMessage loads the avatar synchronously.
                    makeNoticeForIncomingMessage(conversation, message);

                    IMNewMessageEvent msgEvent = new IMNewMessageEvent(message);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }

    /**
     * 消息送达
     */
    private void onMessageDelivered(AVIMTypedMessage message) {
        // A delivery receipt updates the stored status of the sent message; a receipt without an
        // id is logged and ignored, with no event posted.
        if (message.getMessageId() == null) {
            Log.e(TAG, "receive error message delivered");
        } else {
            mMessageTable.updateStatus(message.getMessageId(), message.getMessageStatus());

            if (StringUtils.isNotBlank(message.getConversationId())) {
                // If the receipt names a conversation with no local row, the row is created here
                // with zero unread, and the peer is taken from the client's conversation object.
                ConvInfo conv = mConvTable.getConv(message.getConversationId());
                if (conv == null) {
                    ConvInfo newConv = new ConvInfo();
                    newConv.setConvId(message.getConversationId());
                    newConv.setWithUserId(getWithUserIdFromConversation(
                            imClient.getConversation(message.getConversationId())));
                    newConv.setUnreadCount(0);
                    mConvTable.insert(newConv);
                }
            }

            // 触发消息送达事件
            IMMessageDeliveredEvent event = new IMMessageDeliveredEvent();
            event.setMessage(message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Attribute values stored on conversations made by createConversation; SINGLE under the key
     * "type" marks a two-person chat.
     */
    public interface ConvType {

        int SINGLE = 0;

        String TYPE_KEY = "type";
    }

    /**
     * Returns the member id that differs from currentUserId, but only for conversations with
     * exactly two members; any other size is logged and yields null. Example: members ["7","42"]
     * with current user 7 parse 7, go on, parse 42 and return "42". Member ids must parse as long.
     */
    private String getWithUserIdFromConversation(AVIMConversation conversation) {
        List<String> members = conversation.getMembers();
        if (members != null && members.size() == 2) {
            Long memberId = 0l;
            for (int i = 0; i < members.size(); i++) {
                memberId = Long.parseLong(members.get(i));
                if (!memberId.equals(currentUserId)) {
                    break;
                }
            }
            return memberId.toString();
        } else {
            Log.e(TAG, "Error load convsation members:" + conversation.getMembers());
        }
        return null;
    }

    /**
     * Registered in init for all typed messages; forwards new messages and delivery receipts to
     * the singleton through chatInstance, since the class is static.
     */
    private static class MsgHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient imClient) {
            chatInstance.onMessage(conversation, message);
        }

        @Override
        public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient imClient) {
            chatInstance.onMessageDelivered(message);
        }
    }

    /**
     * Set in init as the conversation event handler; forwards membership changes to the
     * singleton's matching methods.
     */
    private static class ConvHandler extends AVIMConversationEventHandler {

        @Override
        public void onMemberLeft(AVIMClient avimClient, AVIMConversation avimConversation,
                List<String> strings, String s) {
            chatInstance.onMemberLeft(avimClient, avimConversation, strings, s);
        }

        @Override
        public void onMemberJoined(AVIMClient avimClient, AVIMConversation avimConversation,
                List<String> strings, String s) {
            chatInstance.onMemberJoined(avimClient, avimConversation, strings, s);
        }

        @Override
        public void onKicked(AVIMClient avimClient, AVIMConversation avimConversation, String s) {
            chatInstance.onKicked(avimClient, avimConversation, s);
        }

        @Override
        public void onInvited(AVIMClient avimClient, AVIMConversation avimConversation, String s) {
            chatInstance.onInvited(avimClient, avimConversation, s);
        }
    }

    /**
     * Set in init as the client event handler; passes network drop and recovery to the singleton,
     * which updates connect and posts the matching event.
     */
    private static class ClientHandler extends AVIMClientEventHandler {

        /**
         * 网络断开
         * @param avimClient
         */
        @Override
        public void onConnectionPaused(AVIMClient avimClient) {
            chatInstance.onConnectionPaused(avimClient);
        }

        /**
         * 网络恢复
         * @param avimClient
         */
        @Override
        public void onConnectionResume(AVIMClient avimClient) {
            chatInstance.onConnectionResume(avimClient);
        }
    }

    /**
     * Per-sender state behind one status-bar notice. notifyId is fixed when the entry is created
     * and reused on each update, so the same notice is replaced rather than duplicated, while
     * unreadCount, sendDate and messageOutline change with each message.
     */
    class ChatMessageNoticeInfo {

        String fromUserId;
        String fromUserNickname;
        Bitmap fromUserAvatar;
        Date sendDate;
        String messageOutline;
        int notifyId;
        int unreadCount;
        String convId;
    }

    /**
     * 接收消息时生成通知
     *  @param conversation
     * @param message
     */
    public synchronized void makeNoticeForIncomingMessage(AVIMConversation conversation, AVIMTypedMessage message) {
        // Skips the user's own messages and does nothing until connect has set currentUserId; the
        // sender id must parse as a long.
        if (currentUserId != null && !currentUserId.equals(Long.parseLong(message.getFrom()))) {
            // 订单状态为2的订单消息不触发消息通知
            if (100 == message.getMessageType()) {
                // Message type 100 is cast to AVIMOrderMessage, the type registered in init, so
                // its order status can be checked.
                AVIMOrderMessage orderMessage = (AVIMOrderMessage) message;
                if (orderMessage.getOrder().getStatus() == 2) {
                    // 不触发通知
                    return;
                }
            }
            // 是否显示消息通知
            ChatFragment currentChatFragment = ChatFragment.getInstance();
            // The notice is suppressed only when a chat screen is both visible and resumed and
            // shows this very conversation; a chat open on another conversation, or one paused in
            // the background, still gets a notice.
            boolean senderInCurrentChatActivity = false;
            if (currentChatFragment != null && currentChatFragment.isVisible() &&
                    currentChatFragment.isResumed()) {
                String chatTargetId = currentChatFragment.getConversationId();
                if (conversation.getConversationId().equals(chatTargetId)) {
                    senderInCurrentChatActivity = true;
                }
            }
            if (!senderInCurrentChatActivity) {
                Context context = JSApplication.getInstance().getApplicationContext();
                // An existing entry for this sender is updated in place: the count rises and the
                // text becomes the newest outline, while the nickname, avatar and conversation id
                // from the first message stay. Example: a third message from the same sender sets
                // unreadCount to 3, and createNotice shows "[3条]" followed by the outline.
                if (unreadNoticeMap.containsKey(message.getFrom())) {
                    ChatMessageNoticeInfo notice = unreadNoticeMap.get(message.getFrom());
                    notice.fromUserId = message.getFrom();
                    notice.sendDate = new Date();
                    notice.messageOutline = MsgUtils.outlineOfMsg(context, message);
                    notice.unreadCount++;
                    updateNotice(notice);
                } else {
                    // First message from this sender since their entry was last cleared; the
                    // nickname falls back to a generic string resource when the user table has no
                    // profile for them.
                    String username = context.getString(R.string.other_party);
                    UserInfo fromUser = mUserTable.getUserInfo(message.getFrom());
                    if (fromUser != null) {
                        username = fromUser.getNickname();
                    }
                    Bitmap avatar = null;
                    // Picasso's get() loads the thumbnail synchronously on this thread, and a
                    // default image is used when the sender has no avatar; on IOException the
                    // notice is built without a large icon.
                    try {
                        String avatarUrl = "http://image.example/web_image/20150331/defualt_user.png";
                        if (fromUser != null && fromUser.getAvatar() != null) {
                            avatarUrl = fromUser.getAvatar();
                        }
                        avatar = Picasso.with(context)
                                .load(ImageHelper.getUserAvatarThumb(avatarUrl))
                                .get();
                    } catch (IOException e) {
                        Log.e(TAG, "获取用户的头像失败", e);
                    }
                    ChatMessageNoticeInfo notice = new ChatMessageNoticeInfo();
                    notice.fromUserId = message.getFrom();
                    notice.fromUserNickname = username;
                    notice.fromUserAvatar = avatar;
                    notice.sendDate = new Date();
                    notice.messageOutline = MsgUtils.outlineOfMsg(context, message);
                    notice.convId = conversation.getConversationId();
                    notice.unreadCount = 1;
                    // Takes the next free id, so different senders get separate notices and the
                    // pending intent in createNotice gets a distinct request code for each sender.
                    notice.notifyId = lastNotifyId++;
                    unreadNoticeMap.put(message.getFrom(), notice);
                    createNotice(notice);
                }
            }
        }
    }

    /**
     * Cancels the notice with this id and posts it again under the same id with the updated count,
     * time and text.
     */
    private void updateNotice(ChatMessageNoticeInfo notice) {
        NotificationManager notificationManager = (NotificationManager) JSApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Context context = JSApplication.getInstance().getApplicationContext();
        notificationManager.cancel(notice.notifyId);
        createNotice(notice);
    }

    /**
     * Builds the notice that opens UserCommunicationActivity with the sender's id and conversation
     * id as extras, with the activity's parent stack placed beneath it.
     */
    private void createNotice(ChatMessageNoticeInfo notice) {
        NotificationManager notificationManager = (NotificationManager) JSApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Context context = JSApplication.getInstance().getApplicationContext();
        // With one unread message the text is the outline alone; with more the count is prefixed,
        // so two messages give "[2条]" followed by the outline.
        boolean onlyOne = notice.unreadCount == 1;

        Intent intent = new Intent(context,
                UserCommunicationActivity.class);
        intent.putExtra("with_user_id", notice.fromUserId);
        intent.putExtra("conv_id", notice.convId);
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(UserCommunicationActivity.class);
        stackBuilder.addNextIntent(intent);
        // The notifyId doubles as the request code, and FLAG_UPDATE_CURRENT replaces the extras of
        // an existing intent with that code, so each sender's notice opens that sender's
        // conversation.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notice.notifyId,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        String contentText = null;
        if (onlyOne) {
            contentText = notice.messageOutline;
        } else {
            contentText = String.format("[%d条]%s", notice.unreadCount, notice.messageOutline);
        }

        // setAutoCancel dismisses the notice when tapped, but the map entry stays, so the next
        // message from that sender keeps counting from the old total unless
        // clearUnreadChatMessageNotice has run. The light blinks green, two seconds on and two
        // off.
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(notice.fromUserAvatar)
                .setWhen(notice.sendDate.getTime())
                .setTicker(notice.fromUserNickname + "\n" + notice.messageOutline)
                .setContentTitle(notice.fromUserNickname)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setLights(0xFF00FF00, 2000, 2000);
        notificationManager.notify(notice.notifyId, builder.build());
    }

    /**
     * Cancels the sender's notice but keeps the map entry; clearUnreadChatMessageNotice calls this
     * and then removes the entry. A sender with no entry is ignored.
     */
    public void removeNotice(String withUserId) {
        if (unreadNoticeMap.containsKey(withUserId)) {
            ChatMessageNoticeInfo notice = unreadNoticeMap.get(withUserId);
            NotificationManager notificationManager = (NotificationManager) JSApplication.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Context context = JSApplication.getInstance().getApplicationContext();
            notificationManager.cancel(notice.notifyId);
        }
    }

    /**
     * On Lollipop and later the small icon is drawn as a white silhouette, so a dedicated
     * notification icon is used there and the launcher logo on older versions.
     */
    private int getNotificationIcon() {
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.ic_notification : R.drawable.icon_launch_logo;
    }

    /**
     * Cancels every notice this app has posted, not only chat ones, and forgets all senders, so
     * their next messages start again at a count of one under fresh notify ids.
     */
    public void clearNoticeAndUnreadInfo() {
        NotificationManager notificationManager = (NotificationManager) JSApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
        unreadNoticeMap.clear();
    }

   // =====================================会话相关操作=================================

    public interface ConnectionListener {

        void onConnectionChanged(boolean connect);
    }

    public void onMemberLeft(AVIMClient client, AVIMConversation conv, List<String> members,
                             String opt) {
    }

    public void onMemberJoined(AVIMClient client, AVIMConversation conv,
                               List<String> members, String opt) {
    }

    public void onKicked(AVIMClient client, AVIMConversation conv, String opt) {
    }

    public void onInvited(AVIMClient client, AVIMConversation conv, String opt) {
    }

    /**
     * 发送消息
     * @param conv
     * @param msg
     * @param originPath
     * @param callback
     * @return
     */
    private AVIMTypedMessage sendMessage(final AVIMConversation conv, String convId, final AVIMTypedMessage msg, final String originPath, final SendMessageCallback callback) {
        // Every send first gets a random 20-character id, Sending status, the conversation id and
        // the current time, so the message can be stored and shown before the server answers.
        createTempMessageForSend(conv, convId, msg);
        // When offline the message is stored with Failed status and the callback gets a
        // ConnectException at once; resendMessage can retry it later.
        if (!isConnect()) {
            Log.e(TAG, "丢失连接，暂时无法发送，首先进行存储");
            msg.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
            mMessageTable.insertMsg(msg);
            if (callback != null) {
                callback.onError(new ConnectException("no network connect"));
            }
        } else {
            conv.sendMessage(msg, 17,
                    new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            // 保存消息到本地
                            mMessageTable.insertMsg(msg);

                            if (e == null && originPath != null) {
                                File tmpFile = new File(originPath);
                                File newFile = new File(FileUtils.getChatFilePath(msg.getMessageId()));
                                boolean result = tmpFile.renameTo(newFile);
                                if (!result) {
                                    throw new IllegalStateException(
                                            "move file failed, can't use local cache");
                                }
                            }
                            if (callback != null) {
                                if (e != null) {
                                    callback.onError(e);
                                } else {
                                    callback.onSuccess(msg);
                                }
                            }
                        }
                    });
        }

        // Returns the message at once, before the send completes, so the caller can show it in the
        // Sending state.
        return msg;
    }

    private AVIMTypedMessage createTempMessageForSend(AVIMConversation conv, String convId, final AVIMTypedMessage msg) {
        msg.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        // create a random string for message
        msg.setMessageId(RandomStringUtils.getRandomString(20));
        msg.setConversationId(conv.getConversationId());
        msg.setTimestamp(System.currentTimeMillis());
        return msg;
    }

    /**
     * 消息重复发送，创建新的消息
     * @param conv
     * @param msg
     * @param sendCallback
     */
    public void resendMessage(AVIMConversation conv, final AVIMTypedMessage msg, final SendMessageCallback sendCallback) {
        // A null conversation does nothing, not even a callback. The failed message's id is kept
        // so that updateFailedMsg can find its stored row and replace it with the resent message.
        if (conv != null) {
            final String tmpId = msg.getMessageId();
            final AVIMTypedMessage tempMessage = reCreateMessageFromFailed(msg);
            // Only image messages can fail to rebuild, when their local file can no longer be
            // read.
            if (tempMessage == null) {
                sendCallback.onError(new IOException("unable to read local file"));
                return;
            }
            conv.sendMessage(tempMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    // The stored row is updated whether the resend succeeded or failed.
                    mMessageTable.updateFailedMsg(tempMessage, tmpId);
                    if (e != null) {
                        sendCallback.onError(e);
                    } else {
                        sendCallback.onSuccess(tempMessage);
                    }
                }
            });
        }
    }

    /**
     * 重新创建消息
     * @param message
     * @return
     */
    private AVIMTypedMessage reCreateMessageFromFailed(AVIMTypedMessage message) {
        // Only image messages are rebuilt from their local file; every other type is resent as the
        // same object with its status reset to Sending.
        message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        AVIMReservedMessageType msgType = AVIMReservedMessageType.getAVIMReservedMessageType(message.getMessageType());
        switch (msgType) {
            case ImageMessageType:
                message = reCreateImageMessage((AVIMImageMessage) message);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * 重建消息
     * @param avimImageMessage
     * @return
     */
    private AVIMImageMessage reCreateImageMessage(AVIMImageMessage avimImageMessage) {
        AVIMImageMessage newMessage = null;
        // A new AVIMImageMessage built from the stored path reads the file again, and the id,
        // conversation and timestamp are copied over so the resent message keeps its place.
        // Without the attribute the original object is reused, and an IOException returns null,
        // which resendMessage reports as an error.
        if (avimImageMessage.getAttrs() != null &&
                avimImageMessage.getAttrs().containsKey(MSG_ATTR_LOCAL_FILE)) {
            try {
                newMessage = new AVIMImageMessage(avimImageMessage.getAttrs().get(MSG_ATTR_LOCAL_FILE).toString());
                newMessage.setMessageId(avimImageMessage.getMessageId());
                newMessage.setConversationId(avimImageMessage.getConversationId());
                newMessage.setTimestamp(avimImageMessage.getTimestamp());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            newMessage = avimImageMessage;
        }

        return newMessage;
    }

    /**
     * 发送文本消息
     * @param conv
     * @param content
     * @param sendCallback
     * @return
     */
    public AVIMTypedMessage sendText(final AVIMConversation conv, String convId, String content, final SendMessageCallback sendCallback) {
        // The text is also copied into the attrs under "content".
        final AVIMTextMessage textMsg = new AVIMTextMessage();
        textMsg.setText(content);
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        textMsg.setAttrs(params);
        return sendMessage(conv, convId, textMsg, null, sendCallback);
    }

    /**
     * 发送图片
     * @param conv
     * @param imagePath
     * @param sendCallback
     * @throws IOException
     */
    public AVIMTypedMessage sendImage(final AVIMConversation conv, String convId, String imagePath, final SendMessageCallback sendCallback) throws IOException {
        // The AVIMImageMessage constructor reads the file at imagePath and may throw IOException
        // before anything is stored. The path is kept in the attrs for resends and passed to
        // sendMessage so that a successful send moves the file to the chat file path.
        final AVIMImageMessage imageMsg = new AVIMImageMessage(imagePath);
        Map<String, Object> params = new HashMap<>();
        params.put(IMService.MSG_ATTR_LOCAL_FILE, imagePath); // 文件路径
        imageMsg.setAttrs(params);
        Log.e(TAG, "begin sending message:" + System.currentTimeMillis());
        return sendMessage(conv, convId, imageMsg, imagePath, sendCallback);
    }

    public AVIMTypedMessage sendLocation(final AVIMConversation conv, String convId, double latitude, double longitude, String address, final SendMessageCallback sendCallback) {
        // The coordinates and address are stored both in the location fields and in the attrs
        // under "lng", "lat" and "address".
        AVIMLocationMessage locationMsg = new AVIMLocationMessage();
        AVGeoPoint geoPoint = new AVGeoPoint(latitude, longitude);
        locationMsg.setLocation(geoPoint);
        locationMsg.setText(address);
        Map<String, Object> params = new HashMap<>();
        params.put("lng", longitude);
        params.put("lat", latitude);
        params.put("address", address);
        locationMsg.setAttrs(params);
        return sendMessage(conv, convId, locationMsg, null, sendCallback);
    }

    public AVIMTypedMessage sendAudio(final AVIMConversation conv, String convId, String audioPath, final SendMessageCallback sendCallback) throws IOException {
        // The path is kept in the attrs and passed to sendMessage so a successful send moves the
        // file, but on resend only image messages are rebuilt from the file. The returned object
        // is the one sendMessage stamped.
        final AVIMAudioMessage audioMsg = new AVIMAudioMessage(audioPath);
        final String audioPath2 = audioPath;
        Map<String, Object> params = new HashMap<>();
        params.put(IMService.MSG_ATTR_LOCAL_FILE, audioPath); // 文件路径
        audioMsg.setAttrs(params);
        sendMessage(conv, convId, audioMsg, audioPath2, sendCallback);
        return audioMsg;
    }

    /**
     * 发送消息的回调结果
     */
    public interface SendMessageCallback {

        /**
         * Called once per send or resend, from the SDK callback or, when offline, directly on the
         * caller's thread.
         */
        void onError(Exception e);

        void onSuccess(AVIMTypedMessage msg);
    }

    public interface QueryConvCallback {

        void done(List<ConvInfo> convs, Exception e);
    }

    /**
     * 这个方法会更新会话以及会话中存储的用户信息 query conversation list of user，and query every user
     * info of conversation from server,if these are already in local database,update it
     *
     * @return
     */
    public List<ConvInfo> getConvListOfUser(String currentUserId) throws AVException, JSClientException, InterruptedException {
        // Blocks the calling thread until the conversation query returns, and rethrows a query
        // error after the wait. Results come most recently updated first, at most MAX_CONVS of
        // them, from the network with the SDK cache as a fallback.
        Long start = System.currentTimeMillis();
        // 按照updatedAt时间进行会话排序
        AVIMConversationQuery query = imClient.getQuery();
        query.containsMembers(Arrays.asList(currentUserId));
        query.orderByDescending(IMService.UPDATED_AT);
        query.limit(MAX_CONVS);
        query.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        final CountDownLatch latch = new CountDownLatch(1);
        final AVException[] avException = new AVException[1];
        final List<AVIMConversation> avimConversations = new ArrayList<>();
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> convs, AVIMException e) {
                if (e != null) {
                    avException[0] = e;
                } else {
                    avimConversations.addAll(convs);
                }
                latch.countDown();
            }
        });
        latch.await();
        if (avException[0] != null) {
            throw avException[0];
        }
        Log.d(TAG, "Query convs from LC Server, time cost:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        List<ConvInfo> filterConvs = new ArrayList<>();
        Map<String, ConvInfo> filterConvMap = new HashMap<>();
        // 所有的聊天对象
        Set<String> chatMemberIds = new HashSet<>();
        // For each conversation the last member who is not the current user becomes withUserId,
        // and every such member is gathered for one batch profile request.
        for (int i = 0; i < avimConversations.size(); i++) {
            AVIMConversation avimConv = avimConversations.get(i);
            ConvInfo conv = new ConvInfo();
            conv.setConvId(avimConv.getConversationId());
            for (String member : avimConv.getMembers()) {
                if (!member.equals(currentUserId)) {
                    chatMemberIds.add(member);
                    conv.setWithUserId(member);
                }
            }
            filterConvs.add(conv);
            filterConvMap.put(conv.getConvId(), conv);
        }
        // 批量获取聊天对象的用户信息
        if (chatMemberIds != null && chatMemberIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String memberId : chatMemberIds) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(memberId);
            }
            // A JSClientException here propagates before any conversation row is touched.
            List<UserInfo> userInfoList = ApiServiceManager.getInstance()
                    .getApiService(UserApiService.class).batchGetUserInfo(sb.toString())
                    .getUserList();
            mUserTable.insertOrUpdate(userInfoList);
        }
        Log.d(TAG, "Query user info  from server and insert to DB , time cost:" + (System
                .currentTimeMillis() - start));
        start = System.currentTimeMillis();
        // In this function, the correct way is to use transaction
        // to execute these database operations that could be rollback.
        // 保留本地记录的未读数
        List<ConvInfo> unreadConvs = mConvTable.selectConvsUnread();
        for (int i = 0; i < unreadConvs.size(); i++) {
            ConvInfo unreadConv = unreadConvs.get(i);
            if (filterConvMap.containsKey(unreadConv.getConvId())) {
                filterConvMap.get(unreadConv.getConvId()).setUnreadCount(
                        unreadConv.getUnreadCount());
            }
        }
        mConvTable.delAll();
        mConvTable.insert(filterConvs);
        Log.d(TAG, "Merge conv and user info to DB , time cost:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        // The result is read back from the database rather than taken from filterConvs, so the
        // caller sees the rows as the table returns them.
        return getConvListOfUserFromDB();
    }

    /**
     * query conversation with user
     *
     * @param userId
     * @param anotherUserId
     * @throws AVException
     */
    public AVIMConversation queryConversation(String userId, final String anotherUserId) throws AVException {
        // Looks up a conversation with these two members, most recently updated first, and returns
        // the first one, or null when none exists. An interrupt while waiting is only logged, and
        // the method then returns whatever has been set so far.
        List<String> members = new ArrayList<>();
        members.add(userId);
        members.add(anotherUserId);
        AVIMConversationQuery query = imClient.getQuery();
        query.withMembers(members);
        query.orderByDescending(UPDATED_AT);
        final AVException[] exceptions = new AVException[1];
        final CountDownLatch latch = new CountDownLatch(1);
        final AVIMConversation[] convs = new AVIMConversation[]{null};
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                if (e != null) {
                    exceptions[0] = e;
                } else {
                    if (conversations.size() > 0) {
                        convs[0] = conversations.get(0);
                    }
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "CountDownLatch interrupt:", e);
        }
        if (exceptions[0] != null) {
            throw exceptions[0];
        } else {
            return convs[0];
        }
    }

    /**
     * create a conversation with two user
     *
     * @param userId
     * @param anotherUserId
     */
    public AVIMConversation createConversation(String userId, final String anotherUserId) throws AVException {
        // Creates the conversation on the server with type SINGLE, and inside the callback inserts
        // the local row with zero unread, so the row exists once this method returns successfully
        // unless the wait was interrupted.
        List<String> members = new ArrayList<>();
        members.add(userId);
        members.add(anotherUserId);
        Map<String, Object> attr = new HashMap<>();
        attr.put(ConvType.TYPE_KEY, ConvType.SINGLE);
        final AVException[] exceptions = new AVException[1];
        final CountDownLatch latch = new CountDownLatch(1);
        final AVIMConversation[] convs = new AVIMConversation[]{null};
        imClient.createConversation(members, attr, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation avimConversation, AVIMException e) {
                if (e != null) {
                    exceptions[0] = e;
                } else {
                    convs[0] = avimConversation;
                    ConvInfo conv = new ConvInfo();
                    conv.setConvId(avimConversation.getConversationId());
                    conv.setWithUserId(anotherUserId);
                    conv.setUnreadCount(0);
                    mConvTable.insert(conv);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "CountDownLatch interrupt:", e);
        }
        if (exceptions[0] != null) {
            throw exceptions[0];
        } else {
            return convs[0];
        }
    }

    /**
     * 以msgId和timestamp为起点查询至多maxNum条历史消息
     *
     * @param conv
     * @param maxNum
     * @param msgId
     * @param timestamp
     * @return
     * @throws AVException
     */
    public List<AVIMTypedMessage> queryHistoryMessage(AVIMConversation conv, String msgId,
            long timestamp, int maxNum) throws AVException {
        // Keeps only typed messages, dropping plain AVIMMessage results, and hands them to
        // replaceMsgs before returning them. An interrupted wait is logged, and the messages
        // collected so far are returned.
        final AVException[] exceptions = new AVException[1];
        final List<AVIMMessage> msgs = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        conv.queryMessages(msgId, timestamp, maxNum, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> avimMessages, AVIMException e) {
                if (e != null) {
                    exceptions[0] = e;
                } else {
                    msgs.addAll(avimMessages);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "线程等待中途退出", e);
        }
        if (exceptions[0] != null) {
            throw exceptions[0];
        } else {
            List<AVIMTypedMessage> resultMsgs = new ArrayList<>();
            for (AVIMMessage msg : msgs) {
                if (msg instanceof AVIMTypedMessage) {
                    resultMsgs.add((AVIMTypedMessage) msg);
                }
            }
            mMessageTable.replaceMsgs(resultMsgs);
            return resultMsgs;
        }
    }

    /**
     * 查询最近maxNum条消息
     */
    public List<AVIMTypedMessage> queryLatestMessage(AVIMConversation conv, int maxNum) throws Exception {
        final AVException[] exceptions = new AVException[1];
        final List<AVIMMessage> msgs = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        // 以当前时间加一天为起点
        conv.queryMessages(null, System.currentTimeMillis() + 86400000L, maxNum,
                new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> avimMessages, AVIMException e) {
                        if (e != null) {
                            exceptions[0] = e;
                        } else {
                            msgs.addAll(avimMessages);
                        }
                        latch.countDown();
                    }
                });
        // Unlike queryHistoryMessage, an interrupt here propagates as InterruptedException instead
        // of being logged.
        latch.await();
        if (exceptions[0] != null) {
            throw exceptions[0];
        } else {
            List<AVIMTypedMessage> resultMsgs = new ArrayList<>();
            for (AVIMMessage msg : msgs) {
                if (msg instanceof AVIMTypedMessage) {
                    resultMsgs.add((AVIMTypedMessage) msg);
                }
            }
            mMessageTable.replaceMsgs(resultMsgs);
            return resultMsgs;
        }
    }

    /**
     * Reads conversations from the local table only, with no network access; getConvListOfUser
     * ends by calling it.
     */
    public List<ConvInfo> getConvListOfUserFromDB() {
        Long start = System.currentTimeMillis();
        List<ConvInfo> convs = mConvTable.getConvListOfUser();
        Log.d(TAG, "Query conv list from DB, time cost:" + (System.currentTimeMillis() - start));
        return convs;
    }

    /**
     * Resets the stored unread count of one conversation; the status-bar notice is cleared
     * separately by clearUnreadChatMessageNotice.
     */
    public void clearUnreadConv(String convId) {
        mConvTable.clearUnread(convId);
    }

    /**
     * Cancels the sender's notice and drops its entry, so the next message from that sender starts
     * a new notice with a count of one and a new id.
     */
    public void clearUnreadChatMessageNotice(String withUserId) {
        removeNotice(withUserId);
        unreadNoticeMap.remove(withUserId);
    }

    public UserInfo getUserInfoFromDB(String userId) {
        return mUserTable.getUserInfo(userId);
    }

    public void insertOrUpdateUserInfoToDB(List<UserInfo> userInfoList) {
        mUserTable.insertOrUpdate(userInfoList);
    }

    /**
     * 从数据库中读取聊天消息
     *
     * @param convId
     * @param timestamp
     * @param limit
     * @return
     */
    public ArrayList<AVIMTypedMessage> getMessageOfConvFromDB(String convId, Long timestamp, int limit) {
        // Reads stored messages of a conversation relative to the timestamp, at most limit of
        // them, without asking the server.
        return mMessageTable.selectMsgs(convId, timestamp, limit);
    }

    /**
     * 根据聊天会话，删除所有的聊天记录
     *
     * @param convId
     */
    public void deleteAllMessageOfConvFromDB(String convId) {
        mMessageTable.deleteMsgs(convId);
    }

    /**
     * 批量插入聊天信息
     *
     * @param avimMessages
     */
    public void batchInsertMessagesToDB(List<AVIMTypedMessage> avimMessages) {
        mMessageTable.insertMsgs(avimMessages);
    }

    /**
     * 获得未读的信息的总数
     *
     * @return
     */
    public int getUnreadChatMessageTotal() {
        // Read from the conversation table, so it reflects the counts raised in onMessage and
        // carried over in getConvListOfUser.
        return mConvTable.getTotalUnread();
    }

    public void updateMessageStatus(AVIMTypedMessage msg) {
        // Writes the message's current status to its stored row, looked up by message id.
        mMessageTable.updateStatus(msg.getMessageId(), msg.getMessageStatus());
    }

    public ConvInfo getConvByWithUserId(String withUserId) {
        return mConvTable.getConvByWithUserId(withUserId);
    }
}
