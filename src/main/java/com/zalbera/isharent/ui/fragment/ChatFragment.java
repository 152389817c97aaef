/*
 * Runs a one-to-one chat screen: it shows one conversation with another user, sends text, image
 * and location messages, and loads older pages when the list is pulled to its top. Loading goes
 * through a private looper thread started in onCreate, whose ChatLoadHandler dispatches load and
 * refresh requests. A one-permit semaphore makes initChat wait until that handler exists. Sending
 * runs on the shared thread pool and first finds or creates the conversation. Results reach the
 * adapter mostly through runnables posted to mUIHandler on the main thread, and EventBus events
 * for connection changes and new messages trigger reloads from the local message cache.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.entity.ConvInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.IMConnectedEvent;
import com.zalbera.isharent.event.IMDisconnectEvent;
import com.zalbera.isharent.event.IMMessageDeliveredEvent;
import com.zalbera.isharent.event.IMNewMessageEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.activity.ConfirmImageActivity;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.ResizeAwareLayout;
import com.zalbera.isharent.ui.widget.TouchAwareRecycleView;
import com.zalbera.isharent.util.FileUtils;
import com.zalbera.isharent.util.KeyBoardUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.UserInfoListResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 主要聊天内容
 */
public class ChatFragment extends Fragment {

    private static final String TAG = "ChatFragment";
    /**
     * Holds the fragment most recently built by startChatByUserIdAndConvId; getInstance returns
     * it, and each new call replaces it.
     */
    private static ChatFragment instance;

    /**
     * 当前用户和对方用户的信息
     */
    private UserInfo mCurrentUserInfo;
    private UserInfo mWithUserInfo;
    /**
     * The other user's id as a string; onUserAvatarClick parses it with Long.parseLong, so it has
     * to be numeric there.
     */
    private String mWithUserId;
    /**
     * 一个私聊对话Id
     */
    private String mConversationId;
    /**
     * Stays null until loadMessageFromServer or syncAVIMConversationWhenSendMessage finds or
     * creates the conversation; together with mWithUserInfo it decides isConvInited.
     */
    private AVIMConversation mConversation;
    /**
     * 消息加载同步
     */
    private MessageLoadLooperThread mMessageLoadLooperThread;
    /**
     * Created on the loader thread, so it is bound to that thread's looper; it is null until that
     * thread runs, which is what mSemaphore guards.
     */
    private ChatLoadHandler mLoadHandler;
    /**
     * One permit, taken in onCreate and given back by the loader thread once mLoadHandler exists.
     */
    private Semaphore mSemaphore;

    /**
     * Bound to the main looper; the loader and pool threads post view, adapter and dialog work
     * through it.
     */
    private Handler mUIHandler;
    /**
     * 消息加载Handler
     */
    private static final int MSG_LOAD_MSG_FROM_DB_WHEN_INIT = 4001;
    private static final int MSG_GET_WITH_USER_INFO = 4002;
    private static final int MSG_GET_CONV_INFO_FROM_SERVER = 4003;
    private static final int MSG_LOAD_MSG_FROM_SERVER = 4004;
    private static final int MSG_LOAD_MORE_MSG = 4005;
    /**
     * Handled with arg1 == 1 meaning scroll to the bottom and arg2 == 1 meaning wait REFRESH_DELAY
     * before updating the list.
     */
    private static final int MSG_REFRESH_MSG_FROM_DB = 4006;

    /**
     * 消息列表更新handler
     */
    private static final int MSG_LIST_REFRESH = 5001;
    private static final int MSG_LIST_INSERT = 5002;

    /**
     * In milliseconds, used when a DB refresh is allowed to wait before touching the list.
     */
    private static final long REFRESH_DELAY = 1000L;

    private static final String PARAM_WITH_USERID = "with_user_id";
    private static final String PARAM_CONV_ID = "conv_id";

    /**
     * Messages per page; a page that comes back with this many entries or more is taken to mean
     * older messages may remain.
     */
    private static final int PAGE_SIZE = 50;

    private static final int ARG_NO_SCROLL = 0x0000;
    private static final int ARG_SCROLL_BOTTOM = 0x0001;

    /**
     * Being 0, it selects the immediate post branch when passed as the delay to
     * invokeListRefreshInMainThread.
     */
    private static final int ARG_NO_DELAY = 0x0000;
    private static final int ARG_CAN_DELAY = 0x0001;

    /**
     * 图片拍照,相册选择等界面离开之后所需要进行的操作信号
     */
    private static final int TAKE_CAMERA_REQUEST = 40021;
    private static final int GALLERY_REQUEST = 40022;
    private static final int GALLERY_KITKAT_REQUEST = 40023;
    private static final int CHOOSE_LOC_REQUEST = 40024;
    /**
     * Request code for ConfirmImageActivity, whose result carries the approved image path under
     * "local_path".
     */
    private static final int IMAGE_CONFIRM_REQUERST = 40025;

    private ChatMessageAdapter mMsgAdapter = new ChatMessageAdapter();
    private LinearLayoutManager mLayoutManager;
    private boolean inRefresh = false;
    private MaterialDialog sendingDialog;

    private boolean titleSet = false;

    @InjectView(R.id.layout_chat_root)
    ResizeAwareLayout mRootLayout;
    @InjectView(R.id.rv_chat_msg_list)
    TouchAwareRecycleView mRecyclerViewChatMessage;
    @InjectView(R.id.chatTextLayout)
    View mViewTextInputLayout;
    @InjectView(R.id.btn_send)
    ImageButton mBtnSend;
    @InjectView(R.id.text_chat_input)
    EditText mTextInput;

    @InjectView(R.id.text_chat_status)
    TextView mTextChatStatus;

    /**
     * 开始于一个预约人进行聊天
     * @param withUserId 预约人的userId
     * @param avimConversationId 会话id，可以不写，程序继续找
     */
    public static ChatFragment startChatByUserIdAndConvId(String withUserId, String avimConversationId){
        instance = new ChatFragment();

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_WITH_USERID, withUserId);
        // A blank conversation id is left out of the arguments, so onCreate reads null and
        // loadMessageFromDBCacheWhenInit looks the id up by user.
        if(StringUtils.isNotBlank(avimConversationId)){
            bundle.putString(PARAM_CONV_ID, avimConversationId);
        }
        instance.setArguments(bundle);
        return instance;
    }

    public static ChatFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mWithUserId = getArguments().getString(PARAM_WITH_USERID);
            mConversationId = getArguments().getString(PARAM_CONV_ID);
        }
        mCurrentUserInfo = UserService.getInstance(getActivity()).getLocalUserInfo();
        // Starting at one permit and taking it at once leaves zero, so initChat blocks until the
        // loader thread has created mLoadHandler and released the permit; if this acquire is
        // interrupted the permit stays free and initChat no longer waits.
        mSemaphore = new Semaphore(1);
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            Log.e(TAG, "interrupt exception when start message load loop", e);
        }
        mUIHandler = new Handler(Looper.getMainLooper());
        mMessageLoadLooperThread = new MessageLoadLooperThread();
        mMessageLoadLooperThread.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The fields have to be bound before initView touches mRootLayout and the other views.
        ButterKnife.inject(this, view);
        initView();
        //init chat
        initChat();
        //注册到EventBus
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so events stop reaching this fragment once
        // its views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initView(){

        // After each size change of the root layout the list jumps back to its last message.
        mRootLayout.setOnResizeListener(new ResizeAwareLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewChatMessage.setLayoutManager(mLayoutManager);

        mRecyclerViewChatMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //下拉加载更多消息
                pullDownToLoadMore(dy);
            }

            /**
             * 向下拉滚动时（dy&lt;0)则加载更多的消息
             */
            public void pullDownToLoadMore(int dy){
                //如果有更多的消息在服务器上，且滚到到最上面时
                if(mMsgAdapter.isHasMore() && dy < 0
                        && mLayoutManager.findFirstVisibleItemPosition()==0
                        && mLayoutManager.getChildAt(0).getTop()>=0){
                    // Reached only while the adapter reports more history, the list scrolls toward
                    // its start (dy < 0), item 0 is the first visible row and its top edge is at
                    // or below the list's top; each such scroll callback queues one load-more
                    // request on the loader thread.
                    Message.obtain(mLoadHandler, MSG_LOAD_MORE_MSG).sendToTarget();
                }
            }
        });

        mRecyclerViewChatMessage.setOnInterceptTouchEventListener(new TouchAwareRecycleView.OnInterceptTouchEventListener() {

            @Override
            public void onTouchEventAware(MotionEvent motionEvent) {
                // Any touch-down on the list hides the keyboard of the input box.
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                    KeyBoardUtils.closeKeyboard(mTextInput, getActivity());
                }
            }
        });

        // Starts disabled and is enabled for any non-empty text, spaces included; clickToSendText
        // still drops blank text.
        mBtnSend.setEnabled(false);
        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    mBtnSend.setEnabled(true);
                }else{
                    mBtnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        mMsgAdapter.setContext(getActivity());
        // The list starts empty; later loads replace it through setMsgs on the main thread.
        mMsgAdapter.setMsgs(new ArrayList<AVIMTypedMessage>());
        mMsgAdapter.setCurrentUserInfo(mCurrentUserInfo);
        // On the first view this is still null; loadMessageFromDBCacheWhenInit passes the other
        // user's info to the adapter once it is read.
        mMsgAdapter.setWithUserInfo(mWithUserInfo);
        mMsgAdapter.setClickListener(new ChatMessageAdapter.ClickListener() {
            @Override
            public void onFailButtonClick(final AVIMTypedMessage msg) {
                // Resending needs a conversation, the other user's info and a live connection; the
                // send callback then reloads the list from the DB.
                if(isConvInited() && IMService.getInstance().isConnect()){
                    IMService.getInstance().resendMessage(mConversation, msg, mSendMessageCallback);
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The row is found by message id and redrawn only when its position is
                            // above 0.
                            int position = mMsgAdapter.getMessagePositionById(msg.getMessageId());
                            if(position>0){
                                mMsgAdapter.notifyItemChanged(position);
                            }
                        }
                    });
                }else{
                    UiNoticeUtils.notifyErrorInfo(getActivity(), "还没能连接到聊天服务器，请稍后再试");
                }

            }

            @Override
            public void onLocationViewClick(AVIMLocationMessage locMsg) {
            }

            @Override
            public void onImageViewClick(AVIMImageMessage imageMsg) {
                // Only a message with a non-blank file URL opens the gallery, with that single URL
                // at index 0.
                if(StringUtils.isNotBlank(imageMsg.getFileUrl())){
                    String[] imageUrls = new String[1];
                    imageUrls[0] = imageMsg.getFileUrl();
                    GalleryActivity.start(getActivity(), imageUrls, 0);
                }
            }

            @Override
            public void onUserAvatarClick(AVIMTypedMessage msg) {
                // Incoming messages open the other user's page, which needs mWithUserId to parse
                // as a long; the current user's own messages open their own page.
                if(mMsgAdapter.isComeMsg(msg)) {
                    UserDetailActivity.show(getActivity(),
                            Long.parseLong(mWithUserId),
                            mWithUserInfo != null ? mWithUserInfo.getNickname() : null);
                } else {
                    MyDetailActivity.show(getActivity(), 0);
                }
            }
        });

        mRecyclerViewChatMessage.setAdapter(mMsgAdapter);
        // If the IM client is not connected yet, a connect is started and the status text is shown
        // until IMConnectedEvent hides it.
        if(!IMService.getInstance().isConnect()){
            IMService.getInstance().connect(getActivity());
            mTextChatStatus.setVisibility(View.VISIBLE);
        }
    }

    private void initChat(){
        try {
            // Blocks until the loader thread has released the permit taken in onCreate, then gives
            // it straight back so later calls, such as from onEventMainThread, pass at once.
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            Log.e(TAG,"interrupt exception when start message load loop", e);
        }
        mSemaphore.release();
        //获取联系人的信息
        Message.obtain(mLoadHandler, MSG_LOAD_MSG_FROM_DB_WHEN_INIT).sendToTarget();
        // Both requests go to the single loader thread and run in order, so the cached page is
        // shown before the server lookup, which itself ends with another DB reload.
        Message.obtain(mLoadHandler, MSG_LOAD_MSG_FROM_SERVER).sendToTarget();
    }

    /**
     * Callable from any thread; the notice is raised on the main thread.
     */
    public void showError(final String error){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        });
    }


    @OnClick(R.id.btn_send)
    public void clickToSendText(){
        String text = mTextInput.getText().toString();
        // Blank or whitespace-only input is not sent and stays in the box; otherwise the box is
        // cleared right after the send is queued.
        if(StringUtils.isNotBlank(text)){
            sendTextMessage(text);
            mTextInput.setText("");
        }
    }

    @OnClick(R.id.btn_to_choose_image)
    public void clickToChooseImageToSend(){
        // Image sending needs both the conversation and the other user's info; otherwise only an
        // error notice is shown.
        if(!isConvInited()) {
            UiNoticeUtils.notifyErrorInfo(getActivity(), "聊天服务暂无连接，请稍后再试");
        } else {
            new MaterialDialog.Builder(getActivity()).items(R.array.get_picture_way)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Index 0 of the get_picture_way items opens the camera, 1 the picker;
                            // any other index does nothing.
                            switch (which) {
                                case 0:
                                    getImageFromCamera();
                                    break;
                                case 1:
                                    getImageFromAlbum();
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    public void getImageFromAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    public void getImageFromCamera(){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to FileUtils.getTmpPath(), and onActivityResult calls it
        // again to read the photo, so both calls must name the same file.
        Uri uri = Uri.fromFile(new File(FileUtils.getTmpPath()));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, TAKE_CAMERA_REQUEST);
    }

    public void confirmImageForSending(String localImagePath){
        // The same "local_path" key carries the path back on RESULT_OK, where it is handed to
        // sendImageMessage.
        Intent intent = new Intent(getActivity(), ConfirmImageActivity.class);
        intent.putExtra("local_path", localImagePath);
        startActivityForResult(intent, IMAGE_CONFIRM_REQUERST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every case and only reach super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA_REQUEST:
                    String cameraImagePath = FileUtils.getTmpPath();
                    confirmImageForSending(cameraImagePath);
                    break;
                case GALLERY_REQUEST:
                    // A picker result without a content URI stops here with a notice.
                    if(data==null || data.getData()==null){
                        UiNoticeUtils.notifyErrorInfo(getActivity(),"没有选择任何图片，或者图片不正确");
                        return;
                    }
                    Uri uri = data.getData();
                    // The content URI is turned into a local file path before the confirm screen
                    // is opened.
                    String localSelectPath = FileUtils.getPath(getActivity(), uri);
                    confirmImageForSending(localSelectPath);
                    break;
                case CHOOSE_LOC_REQUEST:
                    if(isConvInited()) {
                        // Coordinates missing from the result default to 0.
                        Double lat = data.getDoubleExtra("add_address_latitude", 0);
                        Double lng = data.getDoubleExtra("add_address_longitude", 0);
                        String address = data.getStringExtra("add_address_address");
                        AVIMLocationMessage locationMessage =
                                (AVIMLocationMessage) IMService.getInstance().sendLocation(mConversation, mConversationId, lat, lng, address, mSendMessageCallback);
                        // The returned message is shown at once at the bottom; the send callback
                        // later reloads the list from the DB.
                        appendTempMessageToBottom(locationMessage);
                    }else{
                        UiNoticeUtils.notifyErrorInfo(getActivity(),"聊天服务暂无连接，请稍后再试");
                        return;
                    }
                    break;
                case IMAGE_CONFIRM_REQUERST:
                    sendImageMessage(data.getStringExtra("local_path"));
                    break;
                default:
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both outcomes request the same DB reload with scrolling, so after a send the list shows
     * whatever state the local cache holds for the message.
     */
    private IMService.SendMessageCallback mSendMessageCallback =
            new IMService.SendMessageCallback() {
        @Override
        public void onError(Exception e) {
            Message.obtain(mLoadHandler, MSG_REFRESH_MSG_FROM_DB, 1, 0).sendToTarget();
        }

        @Override
        public void onSuccess(AVIMTypedMessage msg) {
            Message.obtain(mLoadHandler, MSG_REFRESH_MSG_FROM_DB, 1, 0).sendToTarget();
        }
    };

    public void sendTextMessage(final String text) {
        //会话不存在时先同步或新建会话
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread pool because syncing may query or create the conversation on
                // the server and block; when it returns false nothing is sent.
                if(syncAVIMConversationWhenSendMessage()) {
                    AVIMTextMessage textMessage = (AVIMTextMessage)
                            IMService.getInstance().sendText(mConversation, mConversationId, text, mSendMessageCallback);
                    appendTempMessageToBottom(textMessage);
                }
            }
        });
    }

    public void sendImageMessage(final String path) {

        //会话不存在时先同步或新建会话
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                if(syncAVIMConversationWhenSendMessage()) {
                    try {
                        AVIMImageMessage imageMessage =
                                (AVIMImageMessage) IMService.getInstance().sendImage(mConversation, mConversationId, path, mSendMessageCallback);
                        appendTempMessageToBottom(imageMessage);
                    } catch (IOException e) {
                        Log.e(TAG, "Send image error", e);
                        UiNoticeUtils.notifyErrorInfo(getActivity(), "网络异常，没有上传成功请重试");
                    }
                }
            }
        });
    }

    /**
     * Returns true when a conversation is ready for sending. With no info on the other user it
     * fails with a notice. With no conversation yet it queries one between the two users, creates
     * it if none exists and copies its id into mConversationId. It returns false on an AVException
     * or when creation yields null.
     */
    public boolean syncAVIMConversationWhenSendMessage(){
        boolean status = false;
        if (mWithUserInfo == null) {
            notifyError(getActivity().getString(R.string.error_no_with_user_info));
        } else if (mConversation == null) {
            notifyLoadingDialog(getString(R.string.loading_sync_avim_conv));
            try {
                mConversation = IMService.getInstance().queryConversation(
                        mCurrentUserInfo.getUserId().toString(),
                        mWithUserId
                );
                if(mConversation == null){
                    mConversation = IMService.getInstance()
                            .createConversation(mCurrentUserInfo.getUserId().toString(), mWithUserId);
                }
                // After a sync done here, the adapter's has-more flag is cleared, so pulling to
                // the top no longer asks for older messages.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMsgAdapter.setHasMore(false);
                    }
                });
                // Show and dismiss are posted to the same main-thread handler, so they run in
                // order and dismiss sees the dialog the earlier post created.
                dismissLoadingDialog();
                if(mConversation!=null){
                    mConversationId = mConversation.getConversationId();
                    status = true;
                }
            } catch (AVException e) {
                dismissLoadingDialog();
                Log.e(TAG, "sync conversation failed:", e);
                notifyError(getString(R.string.error_sync_conversation));
            }
        } else {
            status = true;
        }
        return status;
    }

    private void notifyError(final String error){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        });
    }

    private void notifyLoadingDialog(final String loadingMessage){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                sendingDialog = UiNoticeUtils.notifyLoading(getActivity(), loadingMessage, false);
            }
        });
    }

    private void dismissLoadingDialog(){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                sendingDialog.dismiss();
            }
        });
    }

    /**
     * True only when both the conversation and the other user's info are known.
     */
    private boolean isConvInited(){
        return !(mConversation == null || mWithUserInfo == null);
    }

    /**
     * 消息加载类
     */
    class MessageLoadLooperThread extends Thread{

        private Looper mLooper;
        @Override
        public void run() {
            Looper.prepare();
            mLooper = Looper.myLooper();
            // Built after Looper.prepare, so it is bound to this thread's looper and its messages
            // are handled here one at a time.
            mLoadHandler = new ChatLoadHandler();
            mLoadHandler.setChatFragment(ChatFragment.this);
            // Releasing only now makes sure mLoadHandler is set before initChat sends anything to
            // it.
            mSemaphore.release();
            // Keeps handling messages until stopAndQuit quits the looper; the next line runs only
            // after that.
            Looper.loop();
            Log.d(TAG, "start message load backgroud thread");
        }

        public void stopAndQuit(){
            Log.d(TAG, "stop message load backgroud thread");
            // mLooper is null if the thread has not reached Looper.prepare yet, in which case
            // nothing is quit.
            if(mLooper != null){
                mLooper.quit();
            }
        }
    }

    /**
     * 当IM客户端连接上之后
     */
    public void onEventMainThread(IMConnectedEvent event){
        // On each connect the chat is loaded again unless both the conversation and the other
        // user's info are already known.
        if(!isConvInited()){
            initChat();
        }
        mTextChatStatus.setVisibility(View.GONE);
    }

    public void onEventMainThread(IMDisconnectEvent event){
        mTextChatStatus.setVisibility(View.VISIBLE);
    }

    /**
     * With greenrobot EventBus an onEvent method runs on the posting thread. Only messages of the
     * open conversation count: the unread mark is cleared and the list is reloaded from the DB and
     * scrolled to the bottom. A null mConversationId matches nothing.
     */
    public void onEvent(IMNewMessageEvent msgEvent) {
        Log.d(TAG, "onEvent IMNewMessageEvent");
        AVIMTypedMessage msg = msgEvent.getMessage();
        if(msg.getConversationId().equals(mConversationId)) {
            IMService.getInstance().clearUnreadConv(mConversationId);
            Message.obtain(mLoadHandler, MSG_REFRESH_MSG_FROM_DB, 1, 0).sendToTarget();
        }
    }

    public void onEvent(IMMessageDeliveredEvent msgEvent){
        Log.d(TAG, "onEvent IMMessageDeliveredEvent");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unread notices are cleared only when both ids are known at start.
        if (StringUtils.isNotBlank(mConversationId) && StringUtils.isNotBlank(mWithUserId)) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    IMService.getInstance().clearUnreadChatMessageNotice(mWithUserId);
                    IMService.getInstance().clearUnreadConv(mConversationId);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageLoadLooperThread != null) {
            // Quitting the looper ends the loader thread and drops any requests still queued on
            // it.
            mMessageLoadLooperThread.stopAndQuit();
        }
    }

    public String getConversationId() {
        return mConversationId;
    }

    /**
     * 发送或者接收收到新消息，在聊天界面添加消息
     */
    private void appendTempMessageToBottom(final AVIMTypedMessage msg) {
        // Called from worker threads; the row is added on the main thread and skipped entirely
        // while the other user's info is unknown.
        if (mMsgAdapter != null
                && mWithUserInfo != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMsgAdapter.addMessageAtBottom(msg);
                    scrollToBottom();
                }
            });
        }
    }

    private void scrollToBottom() {
        if (mRecyclerViewChatMessage != null
                && mRecyclerViewChatMessage.getAdapter() != null) {
            // Scrolls to the last index, e.g. 12 items give position 11.
            mRecyclerViewChatMessage.scrollToPosition(
                    mRecyclerViewChatMessage.getAdapter().getItemCount()-1);
        }
    }

    /**
     * Dispatches loader requests to the fragment on the loader thread. It holds the fragment only
     * through a WeakReference, so it does not keep it alive, and once the fragment is collected
     * requests are ignored. setChatFragment has to run before the first message arrives.
     */
    static class ChatLoadHandler extends Handler{
        private WeakReference<ChatFragment> chatFragment;

        public void setChatFragment(ChatFragment chatFragment) {
            this.chatFragment = new WeakReference<>(chatFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if(chatFragment.get() != null){
                switch (msg.what){
                    case MSG_LOAD_MSG_FROM_DB_WHEN_INIT:
                        chatFragment.get().loadMessageFromDBCacheWhenInit();
                        break;
                    case MSG_LOAD_MSG_FROM_SERVER:
                        chatFragment.get().loadMessageFromServer();
                        break;
                    case MSG_LOAD_MORE_MSG:
                        chatFragment.get().requestHistoryMessage();
                        break;
                    case MSG_REFRESH_MSG_FROM_DB:
                        // The send callback and new-message events pass arg1 1 and arg2 0, so they
                        // scroll to the bottom without delay.
                        boolean scrollToBottom = (msg.arg1==1);
                        chatFragment.get().refreshMessageFromDBCache(scrollToBottom, (msg.arg2==1));
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Shows the cached latest page before the server is asked. Without a conversation id it looks
     * one up by user id and stops if none is cached; without cached info about the other user it
     * shows nothing.
     */
    public void loadMessageFromDBCacheWhenInit(){
        if(!inRefresh && StringUtils.isNotBlank(mWithUserId)) {
            if(StringUtils.isBlank(mConversationId)) {
                ConvInfo convInfo = IMService.getInstance().getConvByWithUserId(mWithUserId);
                if(convInfo == null) return;
                mConversationId = convInfo.getConvId();
            }
            mWithUserInfo = IMService.getInstance().getUserInfoFromDB(mWithUserId);
            //如果已存在信息，则先刷新列表
            if(mWithUserInfo != null) {
                mMsgAdapter.setWithUserInfo(mWithUserInfo);
                long start = System.currentTimeMillis();
                // The cutoff is now plus 180000 ms, three minutes ahead, with at most PAGE_SIZE
                // messages.
                List<AVIMTypedMessage> messages =
                        IMService.getInstance().getMessageOfConvFromDB(mConversationId, System.currentTimeMillis() + 180000, PAGE_SIZE);
                Log.d(TAG, "Load latest chat message from DB cache, time cost:" + (System.currentTimeMillis()-start));
                if (messages != null && messages.size() > 0) {
                    // A full page marks that older messages may remain, e.g. 50 rows give true and
                    // 49 give false.
                    boolean hasMore = messages.size() >= 50;
                    inRefresh = false;
                    invokeListRefreshInMainThread(messages, hasMore, true, ARG_NO_DELAY);
                }
            }
        }
    }

    /**
     * Runs on the loader thread and may block on the network. It fills mWithUserInfo from the DB,
     * or else from the user API while caching the result there. It then queries the conversation
     * between the two users and returns without loading if none exists. With both known it fetches
     * the latest server page only to decide hasMore from its size, then rebuilds the list from the
     * DB cache and scrolls to the bottom.
     */
    public void loadMessageFromServer(){
        //首先判断mWithUserInfo是否存在，如果不存直接从服务器获取或者本地缓存获取
        Log.d(TAG, "Get with user info from local cache or from server");
        //首先从本地获取相关信息，如果没有找个用户则去服务器获取
        mWithUserInfo = IMService.getInstance().getUserInfoFromDB(mWithUserId);
        if(mWithUserInfo == null) {
            try {
                UserApiService userApiService = ApiServiceManager.getInstance().getApiService(UserApiService.class);
                UserInfoListResponse response = userApiService.batchGetUserInfo(mWithUserId);
                List<UserInfo> userInfoList = response.getUserList();
                if(userInfoList != null && userInfoList.size() > 0) {
                    mWithUserInfo = userInfoList.get(0);
                    IMService.getInstance().insertOrUpdateUserInfoToDB(userInfoList);
                }
            } catch (JSClientException e) {
                Log.e(TAG, "Error load user info", e);
                // showError posts to the main thread, so it is usable from this loader thread.
                showError("无法获取对方的身份信息:" + e.getError());
            }
        }

        //寻找相关的会话信息
        if(this.mConversationId != null) {
            mConversation = IMService.getInstance().getImClient().getConversation(mConversationId);
        }

        try {
            mConversation = IMService.getInstance().queryConversation(
                    mCurrentUserInfo.getUserId().toString(),
                    mWithUserId
            );
            if(mConversation == null){
                Log.i(TAG, "query avim convsation success, conversation not created");
                // No conversation yet, so nothing more is loaded; the first send creates it.
                return;
            }else {
                mConversationId = mConversation.getConversationId();
                Log.i(TAG, "query avim convsation success, ConversationId:" + mConversationId);
            }
        } catch (AVException e) {
            Log.e(TAG, "query avim convsation failed:", e);
        }

        if (mConversation != null && mWithUserInfo != null) {
            try {
                Long start = System.currentTimeMillis();
                List<AVIMTypedMessage> messages = IMService.getInstance().queryLatestMessage(mConversation, PAGE_SIZE);
                //是否还有更多的消息未加载显示
                boolean hasMore = false;
                if(messages != null && messages.size() != 0){
                    // E.g. 50 messages set hasMore and 30 do not; a null or empty result leaves it
                    // false.
                    if(messages.size() >= PAGE_SIZE) hasMore = true;
                }
                mMsgAdapter.setHasMore(hasMore);
                refreshMessageFromDBCache(true, false);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the newest messages from the DB and replaces the adapter's whole list. It loads at
     * least PAGE_SIZE and at least as many rows as are shown, so pages already pulled in stay: 20
     * shown loads 50, 73 shown loads 73. Without both ids, or without cached info on the other
     * user, nothing changes.
     */
    public void refreshMessageFromDBCache(boolean scrollToBottom, boolean canDelay){
        Long start = System.currentTimeMillis();
        int sizeToLoad = PAGE_SIZE;
        if(mMsgAdapter != null){
            sizeToLoad = Math.max(PAGE_SIZE, mMsgAdapter.getItemCount());
        }
        List<AVIMTypedMessage> msgs = null;
        if (StringUtils.isNotBlank(mWithUserId) && StringUtils.isNotBlank(mConversationId)) {
            mWithUserInfo = IMService.getInstance().getUserInfoFromDB(mWithUserId);
            if (mWithUserInfo == null) {
                return;
            }
            //寻找最近的Message
            msgs = IMService.getInstance()
                    .getMessageOfConvFromDB(mConversationId, System.currentTimeMillis() + 180000, sizeToLoad);
        }

        if(msgs != null && msgs.size()>0 && mWithUserInfo != null){
            // hasMore keeps the adapter's current value; canDelay picks the 1000 ms delay or none.
            invokeListRefreshInMainThread(msgs, mMsgAdapter.isHasMore(), scrollToBottom, canDelay?REFRESH_DELAY:ARG_NO_DELAY);
        }
    }

    /**
     * Loads the page before the oldest shown message: first from the DB with that message's
     * timestamp as cutoff, and only when the DB has none, from the server by its id and timestamp.
     * An empty server answer turns has-more off. Any exception is logged and the list is left as
     * it was.
     */
    public void requestHistoryMessage(){
        if(mMsgAdapter != null && mWithUserInfo != null){
            AVIMTypedMessage oldestMessage = mMsgAdapter.getMessageAtTop();
            //先从本地加载，数据哭也没有再从服务器上加载
            List<AVIMTypedMessage> previousMessagesFromDB = null;
            try {
                Log.d(TAG, "Get history message from DB cache");
                previousMessagesFromDB = IMService.getInstance()
                        .getMessageOfConvFromDB(mConversationId, oldestMessage.getTimestamp(), PAGE_SIZE);
                if(previousMessagesFromDB != null && previousMessagesFromDB.size() > 0) {
                    invokeListInsertInMainThread(previousMessagesFromDB, true);
                }else if(mConversation != null){
                    Log.d(TAG, "Get history message from leancloud server empty");
                    List<AVIMTypedMessage> previousMessages =
                            IMService.getInstance().queryHistoryMessage(mConversation,
                                    oldestMessage.getMessageId(), oldestMessage.getTimestamp(), PAGE_SIZE
                            );
                    if (previousMessages == null || previousMessages.size() == 0) {
                        //没有更多消息
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mMsgAdapter.setHasMore(false);
                                mMsgAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }

                    if(previousMessages.size() >= PAGE_SIZE){

                    }
                    // Inserted with hasMore still true, so a further pull can ask again.
                    invokeListInsertInMainThread(previousMessages, true);
                }
            } catch (Exception e) {
                Log.e(TAG, "Query history message from leancloud error:", e);
            }
        }
    }

    /**
     * Replaces the whole list on the main thread; a delay above 0 uses postDelayed, and 0 posts at
     * once.
     */
    private void invokeListRefreshInMainThread(final List<AVIMTypedMessage> convMessages,
                                               final boolean hasMore,
                                               final boolean scrollToBottom,
                                               long delay){
        Runnable refreshDataTask = new Runnable() {
            @Override
            public void run() {
                mMsgAdapter.setHasMore(hasMore);
                mMsgAdapter.setMsgs(convMessages);
                mMsgAdapter.notifyDataSetChanged();
                if(scrollToBottom) {
                    scrollToBottom();
                }
            }
        };
        if(delay > 0) {
            mUIHandler.postDelayed(refreshDataTask, delay);
        }else{
            mUIHandler.post(refreshDataTask);
        }
    }

    /**
     * Prepends older messages on the main thread and passes the has-more flag on to the adapter.
     */
    private void invokeListInsertInMainThread(final List<AVIMTypedMessage> insertMessages, final boolean hasMore){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mMsgAdapter.insertMessagesAtTop(insertMessages, hasMore);
            }
        });
    }

    public void closeKeyboard(){
        // Runs only while the fragment is attached, since the keyboard call needs getActivity.
        if(isAdded()) {
            KeyBoardUtils.closeKeyboard(mTextInput, getActivity());
        }
    }
}
