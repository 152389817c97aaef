/*
 * Shows the signed-in user's conversation list with a notice header and per-partner rental counts,
 * or a login prompt when no user is signed in. Loading runs on a shared thread pool: conversations
 * come from the local database and then the IM service, and order relation counts come from the
 * order API. Each result is posted through a main-looper handler into the adapter before it is
 * notified. EventBus events received between onStart and onStop refresh the notice count, the
 * order counts or the cached conversations, and onResume compares login states to refresh, build
 * the list or show the prompt.
 */
package com.zalbera.isharent.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ConvInfo;
import com.zalbera.isharent.event.IMConnectedEvent;
import com.zalbera.isharent.event.IMDisconnectEvent;
import com.zalbera.isharent.event.IMNewMessageEvent;
import com.zalbera.isharent.event.OrderStatusChangeEvent;
import com.zalbera.isharent.event.UserUnreadMessageEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.NoticeActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.MsgUtils;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OrderRelationCountInfo;
import com.zalbera.isharent.vo.OrderSessionResponse;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment {

	private static final String TAG = "MessageFragment";
    @InjectView(R.id.rv_message)
    RecyclerView mRVMessage;
	@InjectView(R.id.ll_container_not_login)
    View mContainerNotLogin;
    private Context mContext;
	
	/**
	 * Background loads post their results here, so the adapter's list and map are only replaced on
	 * the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Login state as of the last onCreateView or onResume, compared in onResume to detect a
	 * sign-in or sign-out since then.
	 */
	private boolean mIsLogin;
	/**
	 * Created with the fragment and reused across view rebuilds; its convs stay null until the
	 * first load posts a list.
	 */
	private MessageTabAdapter mAdapter = new MessageTabAdapter();
	private IMService mIMService = IMService.getInstance();

    /**
     * Set on the main thread before the first full load is queued and cleared by the pool thread
     * when it ends; volatile so onResume sees the cleared value and does not queue an overlapping
     * refresh meanwhile.
     */
    private volatile boolean mLoading = false;

    /**
     * Last unread notice count seen, starting at zero, so repeated events with the same count do
     * not redraw the list.
     */
    int mUnreadNotice;

    @OnClick(R.id.btn_login_or_reg)
    public void onLoginOrRegClick(){
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreateView reads it for the login check and list setup.
        mContext = getActivity();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, container, false);
		// Injection has to come first, since the branches below touch mRVMessage and
		// mContainerNotLogin.
		ButterKnife.inject(this, v);
        mIsLogin = UserService.getInstance(mContext)
                .isLogin();
        if(mIsLogin){
            initMessageView();
            initMessageData();
        }else{
            initLoginOrRegView();
        }

		return v;
	}

    private void initMessageView() {
        mRVMessage.setVisibility(View.VISIBLE);
        mContainerNotLogin.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRVMessage.setLayoutManager(linearLayoutManager);
        mRVMessage.setAdapter(mAdapter);
    }

    /**
     * The three loads run one after another in a single pool task, so a non-empty cached list is
     * shown before the server list replaces it; mLoading is raised before queuing so an onResume
     * in between skips its own refresh.
     */
    private void initMessageData(){
        mLoading = true;
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initMessageData");
                loadChatConvFromDBCache();
                loadChatConvFromServer();
                loadOrderRelationsFromServer();
                mLoading = false;
            }
        });

    }


    private void initLoginOrRegView() {
        mRVMessage.setVisibility(View.GONE);
        mContainerNotLogin.setVisibility(View.VISIBLE);
    }

    @Override
	public void onStart() {
		super.onStart();
		// Sticky registration delivers the last posted event of each sticky type right away, so an
		// unread notice count posted before this fragment started is still applied.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		// Unregistering here means no events reach the fragment while it is stopped; the sticky
		// registration and the onResume refresh make up for what was posted meanwhile.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

    /**
     * Delivered on the posting thread. The count only changes the header, but the whole list is
     * redrawn one second later on the main thread, and only when the count differs from the last
     * one; for example counts 3, 3, 5 starting from zero cause two redraws.
     */
    public void onEvent(UserUnreadMessageEvent messageEvent){
        if(mUnreadNotice != messageEvent.getUnreadNoticeCount()){
            mUnreadNotice = messageEvent.getUnreadNoticeCount();
            mAdapter.unreadNotice = mUnreadNotice;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

	/**
	 * Delivered on the main thread, so the blocking order API call is handed to the pool instead
	 * of running here.
	 */
	public void onEventMainThread(OrderStatusChangeEvent event){
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                loadOrderRelationsFromServer();
            }
        });
	}

	public void onEventBackgroundThread(IMConnectedEvent event){
		Log.i(TAG, "onIMConnectedEvent");
	}

	public void onEventBackgroundThread(IMDisconnectEvent event){
		Log.i(TAG, "onIMDisconnectEvent");
	}

	/**
	 * A new message only reloads conversations from the local database, not the server; the list
	 * is replaced only if that read returns at least one conversation.
	 */
	public void onEvent(IMNewMessageEvent event) {
		Log.d(TAG, "onIMNewMessageEvent");
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                loadChatConvFromDBCache();
            }
        });
	}

	@Override
	public void onResume() {
		// Three cases: still signed in refreshes cached conversations and order counts unless the
		// first load is running; newly signed in builds the list and starts a full load; signed
		// out shows the prompt. For example, signing in from the prompt moves mIsLogin from false
		// to true and takes the middle branch once.
		super.onResume();
        boolean isLogin = UserService.getInstance(mContext)
                .isLogin();
        if(isLogin){
            if(mIsLogin){
                if(!mLoading){
                    ThreadPool.getInstance().excute(new Runnable() {
                        @Override
                        public void run() {
                            loadChatConvFromDBCache();
                            loadOrderRelationsFromServer();
                        }
                    });
                }
            }else{
                initMessageView();
                initMessageData();
            }
        }else{
            initLoginOrRegView();
        }
        mIsLogin = isLogin;
	}

	/**
	 * Runs on a pool thread; a null or empty result leaves the adapter's current list untouched,
	 * so this method never clears a shown list.
	 */
	private void loadChatConvFromDBCache(){
		final List<ConvInfo> convs = mIMService.getConvListOfUserFromDB();
		if(convs != null && convs.size() > 0){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.convs = convs;
                    mAdapter.notifyDataSetChanged();
                }
            });
		}
	}

    /**
     * Needs a live IM connection; without one it only logs and returns false. On success the
     * server list replaces the adapter's list whatever its size, unlike the cache load.
     */
    private boolean loadChatConvFromServer(){
        boolean success = false;

		if(!mIMService.isConnect()){
			Log.e(TAG, "Lost connection when load chat conv info from server");
		}else{
			// The server lookup is keyed by the signed-in user's id, passed as a string.
			Long currentUserId = UserService.getInstance(getActivity()).getLocalUserInfo().getUserId();
			try{
				final List<ConvInfo> convsFromServers = mIMService.getConvListOfUser(currentUserId.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.convs = convsFromServers;
                        mAdapter.notifyDataSetChanged();
                    }
                });
                success = true;
            }catch(AVException e){
				Log.e(TAG, "Get user conv list failed", e);
				showErrorInUI("获取用户会话失败");
			}catch(JSClientException e){
				Log.e(TAG, "Get user info from server failed", e);
				showErrorInUI(e.getError());
			}catch(Exception e){
                Log.e(TAG, "Get user conv list failed", e);
            }
		} 
		return success;
	}


    /**
     * Blocking call, run only from pool tasks. Each entry is stored under its partner's user id as
     * a string, the same key onBindConvViewHolder looks up with getWithUserId; entries are added
     * or overwritten but never removed. Returns true once the update is posted, false when the
     * list is null or a JSClientException is caught.
     */
    private boolean loadOrderRelationsFromServer(){
        try {
            // Start time in milliseconds for the cost logged below.
            Long start = System.currentTimeMillis();
            OrderSessionResponse sessionResponse = ApiServiceManager.getInstance().getApiService(OrderApiService.class).getOrderRelation();
            final List<OrderRelationCountInfo> countInfoList = sessionResponse.getOrderRelations();
            Log.i(TAG, "Query user related orders from server , time cost:" + (System.currentTimeMillis() - start));
            if(countInfoList != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < countInfoList.size(); i++) {
                            OrderRelationCountInfo countInfo = countInfoList.get(i);
                            mAdapter.orderRelationsMap.put(countInfo.getUserId().toString(), countInfo);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
        } catch (JSClientException e) {
            Log.e(TAG, "Load user order relation failed", e);
        }
        return false;
    }

	/**
	 * Can be called from any thread since it posts to the main handler; the isAdded check there
	 * skips the notice once the fragment is detached and has no activity to show it in.
	 */
	public void showErrorInUI(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    UiNoticeUtils.notifyErrorInfo(getActivity(), error);
                }
            }
        });
	}
	
	/**
	 * Rows are one header, then either one per conversation or a single empty footer. convs and
	 * the map are only changed on the main thread, by the fragment's posted tasks and by click
	 * handlers.
	 */
	class MessageTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

		List<ConvInfo> convs;
        /**
         * Unread notice count shown in the header, copied from mUnreadNotice by the event handler.
         */
        int unreadNotice;

        /**
         * Order relation counts keyed by partner user id string; a conversation without an entry
         * hides its rent area.
         */
        Map<String, OrderRelationCountInfo> orderRelationsMap = new HashMap<>();


        public static final int ITEM_HEADER = 0;
		public static final int ITEM_CONV = 1;
        public static final int ITEM_FOOTER = 2;

        /**
         * Position 0 is always the header. Other positions are only asked for when convs is
         * non-null, because getItemCount returns 1 while it is null; an empty list puts the footer
         * at position 1.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return ITEM_HEADER;
            }

            if(convs.size() == 0){
                return ITEM_FOOTER;
            }

            return ITEM_CONV;
        }

        @Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
			RecyclerView.ViewHolder holder = null;
			switch(itemType){
                case ITEM_HEADER:{
                    View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_tab_header, viewGroup, false);
                    holder = new ConvHeaderViewHolder(itemView);
                }break;
				case ITEM_CONV:{
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_tab_conversation_item, viewGroup, false);
				holder = new ConvViewHolder(itemView);
                }break;
                case ITEM_FOOTER:{
                    View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_tab_conversation_empty, viewGroup, false);
                    holder = new ConvFooterViewHolder(itemView);
                }break;

			}
			return holder;
		}

		/**
		 * Worked cases: null convs gives 1 row (header only), an empty list gives 2 (header and
		 * footer), and three conversations give 4, with conversation i at position i + 1.
		 */
		@Override
		public int getItemCount() {
            // header & footer
            return convs == null ? 1 : convs.size() == 0 ? 2 : convs.size() + 1;
		}

		@Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Footer rows carry no data, so only header and conversation rows are bound.
            int itemType = getItemViewType(position);
			switch(itemType){
                case ITEM_HEADER:{
                    onBindHeaderViewHolder((ConvHeaderViewHolder) viewHolder);
                }break;
				case ITEM_CONV:{
                        onBindConvViewHolder((ConvViewHolder) viewHolder, position);
                }break;
			}
		}

        class ConvHeaderViewHolder extends RecyclerView.ViewHolder{
            @InjectView(R.id.text_new_message_count)
            TextView textNewMessageCount;
            @InjectView(R.id.message_notice_container)
            View noticeContainer;

            public ConvHeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        /**
         * The header text is a formatted string holding the count; above zero it turns green,
         * otherwise light gray. Tapping the notice area opens the notice screen.
         */
        void onBindHeaderViewHolder(ConvHeaderViewHolder viewHolder) {
            viewHolder.textNewMessageCount.setText(
                    getResources()
                            .getString(R.string.text_new_notice, unreadNotice));
            if(unreadNotice > 0){
                viewHolder.textNewMessageCount.setTextColor(getResources().getColor(R.color.js_font_green));
            }else{
                viewHolder.textNewMessageCount.setTextColor(getResources().getColor(R.color.js_font_gray_light));
            }
            viewHolder.noticeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NoticeActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }

        class ConvViewHolder extends RecyclerView.ViewHolder{
			@InjectView(R.id.layout_conv_container)
		    View mContainer;
			@InjectView(R.id.layout_conv_info_container)
		    View mChatConvContainer;
			@InjectView(R.id.riv_user_avatar)
			ImageView mUserAvatarImageView;
			@InjectView(R.id.text_user_nickname)
			TextView mUserNickNameTextView;
			@InjectView(R.id.text_chatting_time)
			TextView mDateTextView;
			@InjectView(R.id.text_chatting_contents)
			TextView mContentsTextView;
            @InjectView(R.id.layout_rent_relation_container)
		    View mRentContainer;
            @InjectView(R.id.divider_rent_relation)
            View mDivider;
            @InjectView(R.id.text_rent_relation_count)
            TextView mRentCountTextView;
            @InjectView(R.id.text_rent_relation_count_label)
            TextView mRentCountLabelTextView;
            @InjectView(R.id.icon_unread)
            ImageView mIconUnread;

			public ConvViewHolder(View itemView) {
				super(itemView);
                ButterKnife.inject(this, itemView);
            }
		}

        class ConvFooterViewHolder extends RecyclerView.ViewHolder{
            public ConvFooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

		/**
		 * Recycled holders keep old styling, so each branch sets bold and color both ways and the
		 * rent area is shown or hidden every time. position - 1 skips the header: position 1 shows
		 * convs.get(0).
		 */
		void onBindConvViewHolder(final ConvViewHolder viewHolder, final int position) {
            final ConvInfo conv = convs.get(position - 1);
            if(conv.getUnreadCount() > 0){
                viewHolder.mUserNickNameTextView.getPaint().setFakeBoldText(true);
                viewHolder.mDateTextView.getPaint().setFakeBoldText(true);
                viewHolder.mContentsTextView.getPaint().setFakeBoldText(true);
                viewHolder.mUserNickNameTextView.setTextColor(getResources().getColor(R.color.js_font_black));
                viewHolder.mDateTextView.setTextColor(getResources().getColor(R.color.js_font_black));
                viewHolder.mContentsTextView.setTextColor(getResources().getColor(R.color.js_font_black));
            }else{
                viewHolder.mUserNickNameTextView.getPaint().setFakeBoldText(false);
                viewHolder.mDateTextView.getPaint().setFakeBoldText(false);
                viewHolder.mContentsTextView.getPaint().setFakeBoldText(false);
                viewHolder.mUserNickNameTextView.setTextColor(getResources().getColor(R.color.js_font_gray_light));
                viewHolder.mDateTextView.setTextColor(getResources().getColor(R.color.js_font_gray_light));
                viewHolder.mContentsTextView.setTextColor(getResources().getColor(R.color.js_font_gray_light));
            }

            if(orderRelationsMap.containsKey(conv.getWithUserId())){
                OrderRelationCountInfo countInfo = orderRelationsMap.get(conv.getWithUserId());
                viewHolder.mRentContainer.setVisibility(View.VISIBLE);
                viewHolder.mDivider.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, so 150 shows "99+" while 42 shows "42"; the unread
                // icon uses INVISIBLE so it still takes up its space.
                viewHolder.mRentCountTextView.setText(countInfo.getTotalOrderCount() > 99 ? "99+" : String.valueOf(countInfo.getTotalOrderCount()));
                viewHolder.mIconUnread.setVisibility(countInfo.getUnreadOrderCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Green marks partners whose getIngCount is above zero; otherwise both count texts
                // turn light gray.
                if(countInfo.getIngCount() > 0){
                    viewHolder.mRentCountTextView.setTextColor(getResources().getColor(R.color.js_font_green));
                    viewHolder.mRentCountLabelTextView.setTextColor(getResources().getColor(R.color.js_font_green));
                }else{
                    viewHolder.mRentCountTextView.setTextColor(getResources().getColor(R.color.js_font_gray_light));
                    viewHolder.mRentCountLabelTextView.setTextColor(getResources().getColor(R.color.js_font_gray_light));
                }
            }else{
                viewHolder.mRentContainer.setVisibility(View.GONE);
                viewHolder.mDivider.setVisibility(View.GONE);
            }
			viewHolder.mUserNickNameTextView.setText(conv.getWithUser().getNickname());
			viewHolder.mDateTextView.setText( TimeUtils.formatMessageTime(getActivity(), conv.getModifyTime()));
			viewHolder.mContentsTextView.setText(MsgUtils.outlineOfMsg(getActivity(), conv.getLastMsg()));
			Picasso.with(getActivity())
                    .load(ImageHelper.getUserAvatarThumb(conv.getWithUser().getAvatar()))
                    .placeholder(R.drawable.ic_pic_profile).fit()
                    .into(viewHolder.mUserAvatarImageView);
			viewHolder.mUserAvatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    // The partner id is kept as a string and parsed to long here, so a non-numeric
                    // id would throw NumberFormatException on tap.
                    UserDetailActivity.show(getActivity(), Long.parseLong(conv.getWithUserId()), conv.getWithUser().getNickname());
				}
			});
			viewHolder.mChatConvContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    // Opens the conversation with a last argument of 0, where the rent area below
                    // passes 1.
                    UserCommunicationActivity.createWithUserIdAndConvId(getActivity(), conv.getWithUserId(), conv.getWithUser().getNickname(), conv.getConvId(), 0);
				}
			});
            viewHolder.mRentContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
                    // clear unread order mark
                    if(orderRelationsMap.get(conv.getWithUserId()) != null && orderRelationsMap.get(conv.getWithUserId()).getUnreadOrderCount() > 0){
                        // Zeroes the count in the shared map and rebinds this row, so the unread
                        // icon hides before the communication screen opens; position is the one
                        // this row was bound at.
                        orderRelationsMap.get(conv.getWithUserId()).setUnreadOrderCount(0);
                        notifyItemChanged(position);
                    }
                    UserCommunicationActivity.createWithUserIdAndConvId(getActivity(), conv.getWithUserId(), conv.getWithUser().getNickname(), conv.getConvId(), 1);
				}
			});
		}
	}
}
