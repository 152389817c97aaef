/*
 * Turns a list of chat messages into RecyclerView rows, with one extra row at position 0 that
 * shows a loading indicator while more messages are available. getItemViewType picks a layout from
 * the message type and from whether the message came from the other party. onCreateViewHolder
 * inflates that layout into a holder, and onBindViewHolder calls a per-type binder. Each binder
 * first runs onBindBaseInfo for the avatar, time and send state. The caller supplies the context,
 * message list, users and click listener through setters before rows are bound. Adapter position p
 * always shows the list index p - 1.
 */
package com.zalbera.isharent.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.order.OrderHandlerFactory;
import com.zalbera.isharent.ui.widget.AnimImageView;
import com.zalbera.isharent.util.AudioHelper;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ChatMessageAdapter.class.getSimpleName();
    /**
     * Kept by reference from setMsgs, so addMessageAtBottom and insertMessagesAtTop change the
     * caller's list as well. Index 0 is the row just below the load-more row.
     */
    List<AVIMTypedMessage> msgs;
    /**
     * currentUserInfo must be set before any binding, because isComeMsg reads its user id for
     * every message. withUserInfo may be null; incoming rows then use a fixed default avatar URL.
     */
    UserInfo currentUserInfo, withUserInfo;
    Context context;
    ClickListener clickListener;
    /**
     * Read only when the load-more row is bound. It is changed by setHasMore and by
     * insertMessagesAtTop.
     */
    boolean hasMore;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMsgs(List<AVIMTypedMessage> msgs) {
        this.msgs = msgs;
    }

    public void setCurrentUserInfo(UserInfo currentUserInfo) {
        this.currentUserInfo = currentUserInfo;
    }

    public void setWithUserInfo(UserInfo withUserInfo) {
        this.withUserInfo = withUserInfo;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Requires a non-null list. The notified position is the size after the add, which equals the
     * new index plus one for the load-more row. Example: with 5 messages the new one gets index 5
     * and adapter position 6.
     */
    public void addMessageAtBottom(AVIMTypedMessage msg) {
        msgs.add(msg);
        notifyItemInserted(msgs.size());
    }

    /**
     * Returns null for a null or empty list instead of throwing, so callers can tell there is
     * nothing to page from.
     */
    public AVIMTypedMessage getMessageAtTop() {
        return msgs == null || msgs.size() == 0 ? null : msgs.get(0);
    }

    /**
     * Prepends a page and notifies a range starting at adapter position 1, just below the
     * load-more row. Existing rows therefore shift down by insertMessages.size(). The list must
     * already be non-null, and the hasMore argument replaces the field.
     */
    public void insertMessagesAtTop(List<AVIMTypedMessage> insertMessages, boolean hasMore) {
        msgs.addAll(0, insertMessages);
        this.hasMore = hasMore;
        notifyItemRangeInserted(1, insertMessages.size());
    }

    /**
     * Scans every entry and keeps the last match, so if an id appears twice the later row wins. It
     * returns the adapter position, for example a match at index 2 gives 3. It returns -1 for no
     * match or for a null or empty list. msgId must be non-null because equals is called on it.
     */
    public int getMessagePositionById(String msgId) {
        int position = -1;
        if (msgs == null || msgs.size() == 0)
            return position;
        for (int i = 0; i < msgs.size(); i++) {
            if (msgId.equals(msgs.get(i).getMessageId())) position = i + 1;
        }
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Position 0 is reserved for the load-more row, whatever the list holds.
        if (position == 0) {
            viewType = MsgType.LOAD_MORE;
        } else {
            AVIMTypedMessage message = msgs.get(position - 1);
            // Type value 100 is routed to the order layouts before the reserved-type lookup. Any
            // message with this type must therefore be an AVIMOrderMessage, or the later cast
            // fails.
            if (message.getMessageType() == 100) { // custom(order) message
                viewType = isComeMsg(message) ? MsgType.ORDER_LEFT : MsgType.ORDER_RIGHT;
            } else {
                AVIMReservedMessageType msgType = AVIMReservedMessageType.getAVIMReservedMessageType(message.getMessageType());
                switch (msgType) {
                    case TextMessageType:
                        viewType = isComeMsg(message) ? MsgType.TEXT_LEFT : MsgType.TEXT_RIGHT;
                        break;
                    case ImageMessageType:
                        viewType = isComeMsg(message) ? MsgType.IMAGE_LEFT : MsgType.IMAGE_RIGHT;
                        break;
                    case AudioMessageType:
                        viewType = isComeMsg(message) ? MsgType.AUDIO_LEFT : MsgType.AUDIO_RIGHT;
                        break;
                    case LocationMessageType:
                        viewType = isComeMsg(message) ? MsgType.LOC_LEFT : MsgType.LOC_RIGHT;
                        break;
                    // Reserved types other than text, image, audio and location fall into the
                    // not-supported layouts, which show only avatar and time.
                    default:
                        viewType = isComeMsg(message) ? MsgType.NOT_SUPPORT_LEFT : MsgType.NOT_SUPPORT_RIGHT;
                        break;
                }
            }
        }
        return viewType;
    }

    /**
     * A message counts as incoming only if it is neither sending nor failed and its sender differs
     * from the current user id as a string. So every sending or failed message is treated as
     * outgoing regardless of sender. The status and the sender must be non-null.
     */
    public boolean isComeMsg(AVIMTypedMessage msg) {
        return !msg.getMessageStatus().equals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending)
                && !msg.getMessageStatus().equals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed) && !msg.getFrom().equals(currentUserInfo.getUserId().toString());
    }

    /**
     * Each MsgType maps to one layout and holder class. This mapping must stay in step with
     * getItemViewType and with the casts in onBindViewHolder. An unlisted type yields a null
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case MsgType.LOAD_MORE:
                holder = createLoadMoreViewHolder(parent, viewType);
                break;
            case MsgType.TEXT_LEFT:
                holder = createLeftTextViewHolder(parent, viewType);
                break;
            case MsgType.TEXT_RIGHT:
                holder = createRightTextViewHolder(parent, viewType);
                break;
            case MsgType.IMAGE_LEFT:
                holder = createLeftImageViewHolder(parent, viewType);
                break;
            case MsgType.IMAGE_RIGHT:
                holder = createRightImageViewHolder(parent, viewType);
                break;
            case MsgType.AUDIO_LEFT:
                holder = createLeftAudioViewHolder(parent, viewType);
                break;
            case MsgType.AUDIO_RIGHT:
                holder = createRightAudioViewHolder(parent, viewType);
                break;
            case MsgType.LOC_LEFT:
                holder = createLeftLocViewHolder(parent, viewType);
                break;
            case MsgType.LOC_RIGHT:
                holder = createRightLocViewHolder(parent, viewType);
                break;
            case MsgType.ORDER_LEFT:
                holder = createLeftOrderViewHolder(parent, viewType);
                break;
            case MsgType.ORDER_RIGHT:
                holder = createRightOrderHolder(parent, viewType);
                break;
            case MsgType.NOT_SUPPORT_LEFT:
                holder = createLeftNotSupportViewHolder(parent, viewType);
                break;
            case MsgType.NOT_SUPPORT_RIGHT:
                holder = createRightNotSupportHolder(parent, viewType);
                break;
            default:
                holder = null;
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position;
        // At position 0 the holder was created for LOAD_MORE, so the cast holds.
        if (position == 0) onBindViewHolderLoadMore((LoadMoreViewHolder) holder);
        else {
            AVIMTypedMessage message = msgs.get(index - 1);
            // The view type is recomputed from the same position and message rather than read from
            // the holder. The casts below are safe only because this gives the same type that
            // created the holder.
            switch (getItemViewType(position)) {
                case MsgType.TEXT_LEFT:
                    onBindViewHolderLeftText((ChattingMessageLeftTextViewHolder) holder, message);
                    break;
                case MsgType.TEXT_RIGHT:
                    onBindViewHolderRightText((ChattingMessageRightTextViewHolder) holder, message);
                    break;
                case MsgType.AUDIO_LEFT:
                    onBindViewHolderLeftAudio((ChattingMessageLeftAudioViewHolder) holder, message);
                    break;
                case MsgType.AUDIO_RIGHT:
                    onBindViewHolderRightAudio((ChattingMessageRightAudioViewHolder) holder, message);
                    break;
                case MsgType.IMAGE_LEFT:
                    onBindViewHolderLeftImage((ChattingMessageLeftImageViewHolder) holder, message);
                    break;
                case MsgType.IMAGE_RIGHT:
                    onBindViewHolderRightImage((ChattingMessageRightImageViewHolder) holder, message);
                    break;
                case MsgType.LOC_LEFT:
                    onBindViewHolderLeftLocation((ChattingMessageLeftLocationViewHolder) holder, message);
                    break;
                case MsgType.LOC_RIGHT:
                    onBindViewHolderRightLocation((ChattingMessageRightLocationViewHolder) holder, message);
                    break;
                case MsgType.ORDER_LEFT:
                    onBindViewHolderLeftOrder((ChattingMessageLeftOrderViewHolder) holder, message);
                    break;
                case MsgType.ORDER_RIGHT:
                    onBindViewHolderRightOrder((ChattingMessageRightOrderViewHolder) holder, message);
                    break;
                // Not-supported rows are bound with the base information only.
                case MsgType.NOT_SUPPORT_LEFT:
                    onBindViewHolderLeftNotSupport((ChattingMessageBaseViewHolder) holder, message);
                    break;
                case MsgType.NOT_SUPPORT_RIGHT:
                    onBindViewHolderRightNotSupport((ChattingMessageBaseViewHolder) holder, message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
     * lets the layout use the parent's layout parameters.
     */
    private RecyclerView.ViewHolder createLoadMoreViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_load_more, parent, false);
        return new LoadMoreViewHolder(view);
    }

    private RecyclerView.ViewHolder createLeftTextViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_left_text, parent, false);
        return new ChattingMessageLeftTextViewHolder(view);
    }

    private RecyclerView.ViewHolder createRightTextViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_right_text, parent, false);
        return new ChattingMessageRightTextViewHolder(view);
    }

    private RecyclerView.ViewHolder createLeftAudioViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_left_audio, parent, false);
        return new ChattingMessageLeftAudioViewHolder(view);
    }

    private RecyclerView.ViewHolder createRightAudioViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_right_audio, parent, false);
        return new ChattingMessageRightAudioViewHolder(view);
    }

    private RecyclerView.ViewHolder createLeftImageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_left_image, parent, false);
        return new ChattingMessageLeftImageViewHolder(view);
    }

    private RecyclerView.ViewHolder createRightImageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_right_image, parent, false);
        return new ChattingMessageRightImageViewHolder(view);
    }

    private RecyclerView.ViewHolder createLeftLocViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_left_location, parent, false);
        return new ChattingMessageLeftLocationViewHolder(view);
    }

    private RecyclerView.ViewHolder createRightLocViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_right_location, parent, false);
        return new ChattingMessageRightLocationViewHolder(view);
    }

    private RecyclerView.ViewHolder createLeftOrderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_left_order, parent, false);
        return new ChattingMessageLeftOrderViewHolder(view);
    }

    private RecyclerView.ViewHolder createRightOrderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_right_order, parent, false);
        return new ChattingMessageRightOrderViewHolder(view);
    }

    private RecyclerView.ViewHolder createLeftNotSupportViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_left_not_support, parent, false);
        return new ChattingMessageLeftNotSupportViewHolder(view);
    }

    private RecyclerView.ViewHolder createRightNotSupportHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_right_not_support, parent, false);
        return new ChattingMessageRightNotSupportViewHolder(view);
    }

    /**
     * Incoming rows show the partner's avatar thumbnail, or a fixed default image when
     * withUserInfo is null. Outgoing rows show the current user's avatar and their send-state
     * views. The time label is set and shown for both.
     */
    public void onBindBaseInfo(ChattingMessageBaseViewHolder holder, final AVIMTypedMessage message) {
        if (isComeMsg(message)) {
            if (withUserInfo != null) {
                Picasso.with(context).load(ImageHelper.getUserAvatarThumb(withUserInfo.getAvatar())).placeholder(R.drawable.ic_pic_profile).fit().into(holder.imgChattingAvatar);
            } else {
                Picasso.with(context).load("http://image.example/web_image/20150331/defualt_user.png").placeholder(R.drawable.ic_pic_profile).fit().into(holder.imgChattingAvatar);
            }

        } else {
            Picasso.with(context).load(ImageHelper.getUserAvatarThumb(currentUserInfo.getAvatar())).placeholder(R.drawable.ic_pic_profile).fit().into(holder.imgChattingAvatar);
            // The cast holds because getItemViewType sends every message that is not incoming to a
            // right-side layout, and all right-side holders extend ChattingMessageRightViewHolder.
            ChattingMessageRightViewHolder rightViewHolder = (ChattingMessageRightViewHolder) holder;
            // Both state views are hidden first because holders are reused. Otherwise a row that
            // once showed a spinner or failure icon would keep showing it for a message that has
            // since been sent.
            rightViewHolder.imgChattingState.setVisibility(View.GONE);
            rightViewHolder.pgUploading.setVisibility(View.GONE);
            // Failed shows the retry icon with its listener, and sending shows the progress bar.
            // Any other status leaves both hidden.
            switch (message.getMessageStatus()) {
                case AVIMMessageStatusFailed:
                    rightViewHolder.imgChattingState.setVisibility(View.VISIBLE);
                    setSendFailedBtnListener(rightViewHolder.imgChattingState, message);
                    break;
                case AVIMMessageStatusSending:
                    rightViewHolder.pgUploading.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // The label is made visible on every bind because the order binders hide it after this
        // call, and a reused holder must not inherit that state.
        holder.textChattingTime.setText(getDate(message.getTimestamp()));
        holder.textChattingTime.setVisibility(View.VISIBLE);
        // The listener is called without a null check, so setClickListener must have been called
        // before an avatar is tapped.
        holder.imgChattingAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onUserAvatarClick(message);
            }
        });
    }

    /**
     * Compares the timestamp with three boundaries taken from one Calendar: midnight today,
     * midnight yesterday, and the first day of that year. Example at 15:00: a message from 09:00
     * today shows only the time, one from 22:00 yesterday gets the fixed prefix plus the time, and
     * one from earlier this year gets the same-year label. Anything older gets the full date
     * label. after() is strict, so a message sent exactly at midnight falls to the next branch. A
     * null timestamp fails when it is unboxed.
     */
    public String getDate(Long timestamp) {
        String s;

        Date dateToDisplay = new Date(timestamp);

        Calendar cal = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond turns the current time into the start of
        // today.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        if (dateToDisplay.after(cal.getTime()))
            s = TimeUtils.formatTime(dateToDisplay);
        else {
            // Steps back one day from today's midnight to get the start of yesterday.
            cal.add(Calendar.DAY_OF_YEAR, -1);
            if (dateToDisplay.after(cal.getTime()))
                s = "昨天 " + TimeUtils.formatTime(dateToDisplay);
            else {
                // Setting DAY_OF_YEAR to 1 keeps the calendar's current year and moves to its
                // first day. Hour, minute and second are already zero.
                cal.set(Calendar.DAY_OF_YEAR, 1);
                if (dateToDisplay.after(cal.getTime()))
                    s = TimeUtils.formatDateAndTimeInSameYearAsLabel(dateToDisplay);
                else
                    s = TimeUtils.formatDateAndTimeAsLabel(dateToDisplay);

            }
        }
        return s;
    }

    /**
     * Only visibility changes here. The indicator follows hasMore as it stands when position 0 is
     * rebound.
     */
    private void onBindViewHolderLoadMore(LoadMoreViewHolder holder) {
        if (hasMore) {
            holder.processView.setVisibility(View.VISIBLE);
        } else {
            holder.processView.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the bubble opens a list dialog built from the chat_operation array. Only index 0 is
     * handled: it copies the text to the clipboard and shows a success notice. Other choices do
     * nothing.
     */
    public void onBindViewHolderLeftText(ChattingMessageLeftTextViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        // The cast holds because only TextMessageType messages reach this binder.
        final AVIMTextMessage textMsg = (AVIMTextMessage) message;
        holder.textContent.setText(textMsg.getText());
        holder.chattingContainerView.setOnClickListener(new View.OnClickListener() {
            // Matches the first entry of the chat_operation array by position, so reordering that
            // array changes which choice copies.
            private static final int CHAT_OPERATION_COPY = 0;

            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context).items(R.array.chat_operation).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case CHAT_OPERATION_COPY:
                                // This uses android.content.ClipboardManager and its text-only
                                // setText call.
                                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setText(textMsg.getText());
                                UiNoticeUtils.notifySuccessInfo(context, context.getString(R.string.copied));
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Works like the incoming text binder. onBindBaseInfo additionally shows the send state,
     * because this holder extends the outgoing holder.
     */
    public void onBindViewHolderRightText(ChattingMessageRightTextViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMTextMessage textMsg = (AVIMTextMessage) message;
        holder.textContent.setText(textMsg.getText());
        holder.chattingContainerView.setOnClickListener(new View.OnClickListener() {
            private static final int CHAT_OPERATION_COPY = 0;

            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context).items(R.array.chat_operation).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case CHAT_OPERATION_COPY:
                                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setText(textMsg.getText());
                                UiNoticeUtils.notifySuccessInfo(context, context.getString(R.string.copied));
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Hides the download area on every bind. The bubble width comes from getSize as 200 * value /
     * 600000, capped at 200 dp. Example: 150000 gives 50 dp, and 600000 or more gives 200. The
     * product is computed as a long, so large values do not overflow before the cap. A value of
     * zero gives a zero width.
     */
    private void onBindViewHolderLeftAudio(final ChattingMessageLeftAudioViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMAudioMessage audioMessage = (AVIMAudioMessage) message;
        holder.downloadTempView.setVisibility(View.GONE);
        long duration = audioMessage.getSize();
        int width = Math.min(200, (int) ((200 * duration) / 600000L));
        holder.voiceView.setWidth(ScreenUtils.dp2px(width));
        holder.voiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback goes through the shared AudioHelper instance. Tapping the clip that is
                // currently playing pauses it. Otherwise the row animation starts and playAudio
                // plays the message's file URL. Its completion Runnable stops the animation on
                // this holder.
                AudioHelper audioHelper = AudioHelper.getInstance();
                final String audioPath = audioMessage.getFileUrl();
                if (audioHelper.isPlaying() && audioHelper.getAudioPath().equals(audioPath)) {
                    audioHelper.pausePlayer();
                } else {
                    holder.animPlayingView.startPlay();
                    audioHelper.playAudio(audioPath, new Runnable() {
                        @Override
                        public void run() {
                            holder.animPlayingView.endPlay();
                        }
                    });
                }
            }
        });
    }

    /**
     * Works like the incoming audio binder, including the same width formula and the same play or
     * pause rule. Only the holder type differs.
     */
    private void onBindViewHolderRightAudio(final ChattingMessageRightAudioViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMAudioMessage audioMessage = (AVIMAudioMessage) message;
        holder.downloadTempView.setVisibility(View.GONE);
        long duration = audioMessage.getSize();
        int width = Math.min(200, (int) ((200 * duration) / 600000L));
        holder.voiceView.setWidth(ScreenUtils.dp2px(width));
        holder.voiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioHelper audioHelper = AudioHelper.getInstance();
                final String audioPath = audioMessage.getFileUrl();
                if (audioHelper.isPlaying() && audioHelper.getAudioPath().equals(audioPath)) {
                    audioHelper.pausePlayer();
                } else {
                    holder.animPlayingView.startPlay();
                    audioHelper.playAudio(audioPath, new Runnable() {
                        @Override
                        public void run() {
                            holder.animPlayingView.endPlay();
                        }
                    });
                }
            }
        });
    }

    /**
     * The view size comes from the width and height carried in the message, fitted by
     * getImageSize. The server thumbnail is then requested at exactly that pixel size.
     */
    private void onBindViewHolderLeftImage(ChattingMessageLeftImageViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMImageMessage imageMsg = (AVIMImageMessage) message;
        int[] imageRealSize = getImageSize(imageMsg.getWidth(), imageMsg.getHeight());
        holder.imageContentView.getLayoutParams().width = imageRealSize[0];
        holder.imageContentView.getLayoutParams().height = imageRealSize[1];
        Picasso.with(context).load(imageMsg.getAVFile().getThumbnailUrl(true, imageRealSize[0], imageRealSize[1])).into(holder.imageContentView);
        holder.imageContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onImageViewClick(imageMsg);
            }
        });
    }

    /**
     * Prefers a local file path stored under local_file in the message attributes. If that file
     * exists, its own pixel size decides the view size, and Picasso loads it downscaled to fit
     * 1024x1024 with the aspect ratio kept. If the attribute is missing or the file is gone, the
     * message dimensions and a 1024x1024 server thumbnail are used instead.
     */
    private void onBindViewHolderRightImage(ChattingMessageRightImageViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMImageMessage imageMsg = (AVIMImageMessage) message;
        // Set only when the local file exists, so the server fallback runs for a missing attribute
        // and for a deleted file alike.
        Boolean localCached = false;
        if (imageMsg.getAttrs() != null && imageMsg.getAttrs().containsKey("local_file")) {
            String localImagePath = imageMsg.getAttrs().get("local_file").toString();
            File file = new File(localImagePath);
            if (file.exists()) {
                localCached = true;
                int[] imageFileSize = BitmapUtils.getImageSize(localImagePath);
                int[] imageRealSize = getImageSize(imageFileSize[0], imageFileSize[1]);
                holder.imageContentView.getLayoutParams().width = imageRealSize[0];
                holder.imageContentView.getLayoutParams().height = imageRealSize[1];

                Picasso.with(context).load(file).resize(1024, 1024).centerInside().into(holder.imageContentView);

            }
        }
        if (!localCached) {
            int[] imageRealSize = getImageSize(imageMsg.getWidth(), imageMsg.getHeight());
            holder.imageContentView.getLayoutParams().width = imageRealSize[0];
            holder.imageContentView.getLayoutParams().height = imageRealSize[1];
            Picasso.with(context).load(imageMsg.getAVFile().getThumbnailUrl(true, 1024, 1024)).into(holder.imageContentView);
        }
        holder.imageContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onImageViewClick(imageMsg);
            }
        });
    }

    private boolean isNotSent(AVIMTypedMessage message) {
        return message.getMessageStatus().equals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending)
                || message.getMessageStatus().equals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
    }

    /**
     * Fits width x height into a square whose side is 184 dp in pixels, keeping the aspect ratio.
     * A relatively wider image takes the full width and scales its height; otherwise the height is
     * fixed and the width scales. Example with a 552 px side: 1000x500 gives 552x276, and 300x600
     * gives 276x552. Small images are scaled up as well, because the scale can exceed 1.
     */
    private int[] getImageSize(int width, int height) {
        float origWidth = width;
        float origHeight = height;
        float targetWidth = ScreenUtils.dp2px(184.0F);
        float targetHeight = ScreenUtils.dp2px(184.0F);
        int w, h;
        if (origWidth / origHeight > targetWidth / targetHeight) {
            float scale = targetWidth / origWidth;
            w = (int) targetWidth;
            h = (int) (scale * origHeight);
        } else {
            float scale = targetHeight / origHeight;
            h = (int) targetHeight;
            w = (int) (scale * origWidth);
        }
        return new int[]{w, h};
    }


    /**
     * Shows the address text and loads a static map image. The longitude is formatted into the URL
     * first and the latitude second.
     */
    private void onBindViewHolderLeftLocation(ChattingMessageLeftLocationViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMLocationMessage locationMessage = (AVIMLocationMessage) message;
        holder.textAddress.setText(locationMessage.getText());
        String locImageUrl = String.format("http://restapi.amap.com/v3/staticmap?zoom=14&size=220*140&scale=2&markers=-1,http://api.amap.com/Public/imgbox/static/8.png,0:%f,%f&key=YOUR_AMAP_KEY", ((AVIMLocationMessage) message).getLocation().getLongitude(), ((AVIMLocationMessage) message).getLocation().getLatitude());
        Picasso.with(context).load(locImageUrl).into(holder.locMapImage);
    }

    private void onBindViewHolderRightLocation(ChattingMessageRightLocationViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMLocationMessage locationMessage = (AVIMLocationMessage) message;
        holder.textAddress.setText(locationMessage.getText());
        String locImageUrl = String.format("http://restapi.amap.com/v3/staticmap?zoom=14&size=220*140&scale=2&markers=-1,http://api.amap.com/Public/imgbox/static/8.png,0:%f,%f&key=YOUR_AMAP_KEY", ((AVIMLocationMessage) message).getLocation().getLongitude(), ((AVIMLocationMessage) message).getLocation().getLatitude());
        Picasso.with(context).load(locImageUrl).into(holder.locMapImage);
    }

    private void onBindViewHolderLeftNotSupport(ChattingMessageBaseViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
    }

    private void onBindViewHolderRightNotSupport(ChattingMessageBaseViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
    }

    /**
     * Each order message is bound by the handler that OrderHandlerFactory returns for the order's
     * status. That handler receives both users and decides which of the order views to reveal.
     */
    private void onBindViewHolderLeftOrder(ChattingMessageLeftOrderViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMOrderMessage orderMessage = (AVIMOrderMessage) message;

        // Bind item.
        holder.textOrderItem.setText(orderMessage.getOrder().getItem().getTitle());

        // Hide status views; the order handler decides what to show.
        holder.textOrderSysTips.setVisibility(View.GONE);
        holder.layoutOrderCard.setVisibility(View.GONE);
        // This runs after onBindBaseInfo has shown the time label. Moving the hide calls above
        // that call would leave the label visible.
        holder.textChattingTime.setVisibility(View.GONE);
        OrderHandlerFactory.getInstance()
                .getOrderHandler(orderMessage.getOrder().getStatus())
                .onBindViewHolderLeftOrderInChattingMessageAdapter(context, holder, orderMessage, currentUserInfo, withUserInfo);
    }

    /**
     * Works like the incoming order binder, except that onBindBaseInfo also sets the send-state
     * views and the handler is called with the right-side method.
     */
    private void onBindViewHolderRightOrder(ChattingMessageRightOrderViewHolder holder, final AVIMTypedMessage message) {
        onBindBaseInfo(holder, message);
        final AVIMOrderMessage orderMessage = (AVIMOrderMessage) message;

        // Bind item.
        holder.textOrderItem.setText(orderMessage.getOrder().getItem().getTitle());

        // Hide status views; the order handler decides what to show.
        holder.textOrderSysTips.setVisibility(View.GONE);
        holder.layoutOrderCard.setVisibility(View.GONE);
        holder.textChattingTime.setVisibility(View.GONE);
        OrderHandlerFactory.getInstance()
                .getOrderHandler(orderMessage.getOrder().getStatus())
                .onBindViewHolderRightOrderInChattingMessageAdapter(context, holder, orderMessage, currentUserInfo, withUserInfo);

    }

    /**
     * Unlike the avatar and image taps, this tap does nothing when no listener is set.
     */
    private void setSendFailedBtnListener(View statusSendFailed, final AVIMTypedMessage msg) {
        statusSendFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onFailButtonClick(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per message plus the load-more row. A null list gives 0 rows, and an empty list
        // still gives 1.
        return msgs == null ? 0 : msgs.size() + 1;
    }

    /**
     * Abstract holder for the avatar and time views. It never injects itself: each concrete
     * subclass calls ButterKnife.inject, and that subclass's injector fills these fields first.
     */
    abstract class ChattingMessageBaseViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image_chatting_avatar)
        ImageView imgChattingAvatar;
        @InjectView(R.id.text_chatting_time)
        TextView textChattingTime;

        public ChattingMessageBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the send-state icon and upload progress bar. onBindBaseInfo needs these for every
     * message that is not incoming, so each right-side layout must contain both.
     */
    abstract class ChattingMessageRightViewHolder extends ChattingMessageBaseViewHolder {
        @InjectView(R.id.image_chatting_state)
        ImageView imgChattingState;
        @InjectView(R.id.progress_uploading)
        ProgressBar pgUploading;

        public ChattingMessageRightViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ChattingMessageLeftTextViewHolder extends ChattingMessageBaseViewHolder {
        @InjectView(R.id.chatting_container)
        View chattingContainerView;
        @InjectView(R.id.text_chatting_content)
        TextView textContent;

        public ChattingMessageLeftTextViewHolder(View itemView) {
            super(itemView);
            // Injection runs after super so that the holder is fully built. It fills the inherited
            // fields as well as the local ones.
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageRightTextViewHolder extends ChattingMessageRightViewHolder {
        @InjectView(R.id.chatting_container)
        View chattingContainerView;
        @InjectView(R.id.text_chatting_content)
        TextView textContent;

        public ChattingMessageRightTextViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageLeftAudioViewHolder extends ChattingMessageBaseViewHolder {
        @InjectView(R.id.chatting_anim_area)
        View downloadTempView;
        @InjectView(R.id.text_chatting_voice_play_anim)
        TextView voiceView;
        @InjectView(R.id.chatting_voice_anim)
        AnimImageView animPlayingView;

        public ChattingMessageLeftAudioViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageRightAudioViewHolder extends ChattingMessageRightViewHolder {
        @InjectView(R.id.chatting_anim_area)
        View downloadTempView;
        @InjectView(R.id.text_chatting_voice_play_anim)
        TextView voiceView;
        @InjectView(R.id.chatting_voice_anim)
        AnimImageView animPlayingView;

        public ChattingMessageRightAudioViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageLeftImageViewHolder extends ChattingMessageBaseViewHolder {
        @InjectView(R.id.image_chatting_container)
        View imageContainerView;
        @InjectView(R.id.image_chatting_content)
        ImageView imageContentView;

        public ChattingMessageLeftImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageRightImageViewHolder extends ChattingMessageRightViewHolder {
        @InjectView(R.id.image_chatting_container)
        View imageContainerView;
        @InjectView(R.id.image_chatting_content)
        ImageView imageContentView;

        public ChattingMessageRightImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageLeftLocationViewHolder extends ChattingMessageBaseViewHolder {
        @InjectView(R.id.image_chatting_loction_map_bg)
        ImageView locMapImage;
        @InjectView(R.id.text_chatting_address)
        TextView textAddress;

        public ChattingMessageLeftLocationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageRightLocationViewHolder extends ChattingMessageRightViewHolder {
        @InjectView(R.id.image_chatting_loction_map_bg)
        ImageView locMapImage;
        @InjectView(R.id.text_chatting_address)
        TextView textAddress;

        public ChattingMessageRightLocationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Has no views of its own; only the inherited avatar and time fields are injected.
     */
    class ChattingMessageLeftNotSupportViewHolder extends ChattingMessageBaseViewHolder {

        public ChattingMessageLeftNotSupportViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    class ChattingMessageRightNotSupportViewHolder extends ChattingMessageRightViewHolder {

        public ChattingMessageRightNotSupportViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * The fields are public because OrderHandlerFactory's handlers live in another package and
     * read or change them when they bind an order card.
     */
    public class ChattingMessageLeftOrderViewHolder extends ChattingMessageBaseViewHolder {

        @InjectView(R.id.text_order_sys_tips)
        public TextView textOrderSysTips;
        @InjectView(R.id.layout_order_msg)
        public View layoutOrderCard;
        @InjectView(R.id.text_order_status_desc)
        public TextView textOrderStatusDesc;
        @InjectView(R.id.text_order_item)
        public TextView textOrderItem;
        @InjectView(R.id.text_order_status_guide)
        public TextView textOrderStatusGuide;
        @InjectView(R.id.layout_chat_order_card_container)
        public View orderCardContainer;

        public ChattingMessageLeftOrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public class ChattingMessageRightOrderViewHolder extends ChattingMessageRightViewHolder {

        @InjectView(R.id.text_order_sys_tips)
        public TextView textOrderSysTips;
        @InjectView(R.id.layout_order_msg)
        public View layoutOrderCard;
        @InjectView(R.id.text_order_status_desc)
        public TextView textOrderStatusDesc;
        @InjectView(R.id.text_order_item)
        public TextView textOrderItem;
        @InjectView(R.id.text_order_status_guide)
        public TextView textOrderStatusGuide;
        @InjectView(R.id.layout_chat_order_card_container)
        public View orderCardContainer;

        public ChattingMessageRightOrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Row view-type ids used by getItemViewType, onCreateViewHolder and onBindViewHolder. Negative
     * values mark the load-more and not-supported rows.
     */
    public interface MsgType {
        public final static int TEXT_LEFT = 0;
        public final static int TEXT_RIGHT = 1;
        public final static int AUDIO_LEFT = 2;
        public final static int AUDIO_RIGHT = 3;
        public final static int IMAGE_LEFT = 4;
        public final static int IMAGE_RIGHT = 5;
        public final static int LOC_LEFT = 6;
        public final static int LOC_RIGHT = 7;
        public final static int ORDER_LEFT = 8;
        public final static int ORDER_RIGHT = 9;
        public final static int NOT_SUPPORT_LEFT = -2;
        public final static int NOT_SUPPORT_RIGHT = -3;
        public final static int LOAD_MORE = -1;
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.layout_chat_loading_more)
        View processView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Callbacks for taps inside rows. Only onFailButtonClick is guarded against a missing
     * listener. Avatar and image taps call the listener directly.
     */
    public interface ClickListener {
        public void onFailButtonClick(AVIMTypedMessage msg);

        public void onImageViewClick(AVIMImageMessage imageMessage);

        public void onLocationViewClick(AVIMLocationMessage locationMessage);

        public void onUserAvatarClick(AVIMTypedMessage msg);
    }
}
