/*
 * Shows the comments of one thread in a RecyclerView and lets the user reply to, copy or delete
 * them. Pages of up to 1000 replies are loaded through ReplyApiService on an AsyncTask, starting
 * at mStartPosition, which tracks how many replies the adapter holds; loads, local appends and
 * deletes all move it. The thread id comes from the arguments or later from onItemRequestLoaded,
 * and loadData does nothing until it is known and no load is in flight. New reply text arrives as
 * an AddReplyEvent over EventBus while the fragment is started, and it is sent to mReplyToUserId.
 * After each change the total is written into tab 0 of the host activity when that host is a
 * RequestBorrowDetailActivity.
 */
package com.zalbera.isharent.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ReplyAdapter;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.ReplyInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.AddReplyEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.ItemRequestService;
import com.zalbera.isharent.service.ReplyService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ReplyApiService;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.RequestBorrowDetailActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.JSScrollLayout;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddReplyResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ReplyListResponse;

import de.greenrobot.event.EventBus;

import org.apache.http.HttpStatus;

import java.util.ArrayList;

public class ReplyFragment extends Fragment implements JSScrollLayout.CanScrollDownListener{
    /**
     * Bundle key for the thread id; it is present only when newInstance got a non-null id.
     */
    private static final String PARAM_THREAD_ID = "thread_id";
    private static final int SIZE_GET_REPLY_PER_TIME = 1000;
    /**
     * An offset of 0 makes a finished load replace the adapter's list instead of appending to it.
     */
    private static final int DEFAULT_START_POSITION = 0;

    @InjectView(R.id.rv_reply) RecyclerView mRecyclerView;

    /**
     * Null until the id is known; loadData refuses to run while it is null.
     */
    private Long mThreadId;
    private LinearLayoutManager mLayoutManager;
    private ReplyAdapter mReplyAdapter;
    /**
     * Set in loadData and cleared in LoadFeedReplyTask.onPostExecute, so repeated idle-scroll
     * events cannot start overlapping page loads.
     */
    private boolean mIsDataLoading;
    /**
     * Offset of the next page, kept equal to the adapter's data count by updateStartPosition.
     */
    private int mStartPosition = DEFAULT_START_POSITION;
    /**
     * User the next sent reply is addressed to; null until a reply option is picked, and cleared
     * again after a successful send.
     */
    private Long mReplyToUserId;

    /**
     * Loading dialog shown by whichever of the delete or add tasks started last, and dismissed in
     * that task's onPostExecute.
     */
    private Dialog mProgressDialog;

    /**
     * The id goes into the arguments so it survives re-creation; a null thredId is left out, and
     * onItemRequestLoaded supplies it later.
     */
    public static ReplyFragment newInstance(Long thredId){
        ReplyFragment reply = new ReplyFragment();
        Bundle bundle = new Bundle();
        if (thredId != null) {
            bundle.putLong(PARAM_THREAD_ID, thredId);
        }
        reply.setArguments(bundle);
        return reply;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so the id must
     * travel in the arguments.
     */
    public ReplyFragment(){
    }

    /**
     * The containsKey check matters because getLong returns 0 for a missing key, which would look
     * like a real id and block onItemRequestLoaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && getArguments().containsKey(PARAM_THREAD_ID)){
            mThreadId = getArguments().getLong(PARAM_THREAD_ID);
        }
    }

    /**
     * Registration spans onStart to onStop, so reply events are handled only while the fragment is
     * started; sticky registration also delivers the last sticky event already posted.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Injection has to come before initViews, which uses mRecyclerView at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View replyView = inflater.inflate(R.layout.fragment_reply, container, false);
        ButterKnife.inject(this, replyView);
        initViews();
        return replyView;
    }

    /**
     * Runs on each view creation; it resets the offset to 0 before the first load, so a re-created
     * view reloads the list from the start instead of appending to it.
     */
    private void initViews(){
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mReplyAdapter = new ReplyAdapter();
        mReplyAdapter.setOnReplyClickListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onOthersReplyClick(final Long toUserId, final String toUserName, final String replyContents) {
                new MaterialDialog.Builder(getActivity())
                        .items(R.array.others_comment_operation)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                switch (which) {
                                    case 0://reply
                                        boolean isLogin = UserService.getInstance(getActivity()).isLogin();
                                        if (isLogin) {
                                            mReplyToUserId = toUserId;
                                            ReplyService.getInstance().notifyActivateReplyEdit(toUserName);
                                        } else {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                        }
                                        break;
                                    case 1://copy
                                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboardManager.setText(replyContents);
                                        UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.copied));
                                        break;
                                }
                            }
                        }).show();
            }

            @Override
            public void onOwnReplyClick(final Long postId, final String replyContents) {
                new MaterialDialog.Builder(getActivity())
                        .items(R.array.own_comment_operation)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                switch (which) {
                                    case 0://reply
                                        boolean isLogin = UserService.getInstance(getActivity()).isLogin();
                                        if (isLogin) {
                                            UserInfo selfUserInfo = UserService.getInstance(getActivity()).getLocalUserInfo();
                                            mReplyToUserId = selfUserInfo.getUserId();
                                            ReplyService.getInstance().notifyActivateReplyEdit(selfUserInfo.getNickname());
                                        } else {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                        }
                                        break;
                                    case 1://copy
                                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboardManager.setText(replyContents);
                                        UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.copied));
                                        break;
                                    case 2://delete
                                        new MaterialDialog.Builder(getActivity())
                                                .content(R.string.question_delete_this_comment)
                                                .positiveText(R.string.action_delete)
                                                .negativeText(R.string.action_wrongly_tap)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        super.onPositive(dialog);
                                                        // postId becomes DeleteReplyTask's replyId, which is
                                                        // used both for the request and to find the row
                                                        // afterwards.
                                                        new DeleteReplyTask().execute(postId);
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        super.onNegative(dialog);
                                                    }
                                                }).show();
                                        break;
                                }
                            }
                        }).show();
            }

            @Override
            public void onAvatarClick(Long userId, String nickname) {
                if(UserService.getInstance(getActivity()).isSelf(userId)) {
                    MyDetailActivity.show(getActivity(), 0);
                }else{
                    UserDetailActivity.show(getActivity(), userId, nickname);
                }
            }
        });

        mRecyclerView.setAdapter(mReplyAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                    int itemCount = mReplyAdapter.getItemCount();
                    if(lastVisibleItemPosition >= itemCount - 1 && mReplyAdapter.isHasMore()){
                        loadData();
                    }
                }else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    deactivateReplyEdit(false);
                }
            }
        });
        mStartPosition = DEFAULT_START_POSITION;
        loadData();
    }

    /**
     * EventBus calls this on the main thread, so the task can be started here; the text goes to
     * the current mReplyToUserId.
     */
    public void onEventMainThread(AddReplyEvent event){
        new AddReplyTask().execute(event.getContents());
    }

    /**
     * An id taken from the arguments wins; the item request's id is used only when none was given,
     * and it triggers the first load.
     */
    public void onItemRequestLoaded(ItemRequest itemRequest){
        if(mThreadId == null){
            mThreadId = itemRequest.getThreadId();
            loadData();
        }
    }

    private void loadData() {
        if(mIsDataLoading || mThreadId == null){
            return;
        }
        mIsDataLoading = true;
        new LoadFeedReplyTask().execute();
    }

    @Override
    public boolean canScrollDown() {
        return mReplyAdapter != null && mReplyAdapter.getItemCount() != 0
                && (mLayoutManager.findFirstVisibleItemPosition() != 0 || mLayoutManager.getChildAt(0).getTop() < 0);
    }

    /**
     * Does nothing when the fragment is detached or hosted elsewhere; otherwise it formats
     * comment_count with the adapter's total.
     */
    private void updateReplyCount(){
        Activity activity = getActivity();
        if(activity !=null && activity instanceof RequestBorrowDetailActivity) {
            RequestBorrowDetailActivity requestBorrowDetailActivity = (RequestBorrowDetailActivity) activity;
            requestBorrowDetailActivity.updateTabText(String.format(getString(R.string.comment_count), mReplyAdapter.getTotalReplyCount()), 0);
        }
    }

    /**
     * The reply is appended only when every page is already loaded; while more remain, only the
     * total grows. For example, 20 of 20 loaded gives 21 rows, total 21 and offset 21, while 1000
     * of 1500 loaded changes only the total, to 1501.
     */
    private void addReplyToList(ReplyInfo replyInfo){
        if(mReplyAdapter.getReplyInfoList() == null){
            mReplyAdapter.setReplyInfoList(new ArrayList<>());
        }
        boolean appendLocally = !mReplyAdapter.isHasMore();
        if(appendLocally){
            mReplyAdapter.getReplyInfoList().add(replyInfo);
            mReplyAdapter.notifyDataSetChanged();
        }
        mReplyAdapter.setTotalReplyCount(mReplyAdapter.getTotalReplyCount() + 1);
        if(appendLocally){
            mRecyclerView.smoothScrollToPosition(mReplyAdapter.getItemCount() - 1);
            // When all pages are loaded the reply is added here and the offset moves past it;
            // otherwise it arrives with a later page.
            updateStartPosition();
        }
        updateReplyCount();
    }

    /**
     * A reply that is not in the loaded list gives a position below 0, and then nothing changes,
     * not even the total.
     */
    private void deleteReplyFromList(Long replyId){
        int position = mReplyAdapter.getPositionByReplyId(replyId);
        if(position >= 0){
            mReplyAdapter.removeReplyInfoAt(position);
            // When this removal empties the data and nothing is left to load, the position is
            // reported as changed rather than removed, so the adapter rebinds that row instead of
            // animating it away.
            if (mReplyAdapter.getDataCount() == 0 && !mReplyAdapter.isHasMore()) {
                mReplyAdapter.notifyItemChanged(position);
            } else {
                mReplyAdapter.notifyItemRemoved(position);
            }

            mReplyAdapter.setTotalReplyCount(mReplyAdapter.getTotalReplyCount() - 1);
            // The offset drops with the data count; otherwise the next page would skip one reply.
            updateStartPosition();
            updateReplyCount();
        }
    }

    /**
     * Uses the data count rather than getItemCount, so any extra rows the adapter shows do not
     * shift the server offset.
     */
    private void updateStartPosition() {
        mStartPosition = mReplyAdapter.getDataCount();
    }

    /**
     * true also forgets the reply target, as after a send; false only hides the edit box while
     * scrolling.
     */
    private void deactivateReplyEdit(boolean needReset){
        if(needReset)
            mReplyToUserId = null;
        ReplyService.getInstance().notifyDeactivateReplyEdit(needReset);
    }

    /**
     * code and error are filled on the background thread and read in onPostExecute; a
     * JSClientException supplies them in place of a response.
     */
    private class DeleteReplyTask extends AsyncTask<Long, Void, BasicResponse> {
        private int code;
        private String error;
        private Long replyId;

        @Override
        protected void onPreExecute() {
            mProgressDialog = UiNoticeUtils.notifyLoading(getActivity(), getString(R.string.deleting), true);
        }

        @Override
        protected BasicResponse doInBackground(Long... params) {
            BasicResponse result = null;
            replyId = params[0];
            try{
                result = ApiServiceManager.getInstance().getApiService(ReplyApiService.class)
                        .deleteReply(mThreadId, replyId);
                code = result.getCode();
                error = result.getError();
            }catch (JSClientException e){
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(BasicResponse result) {
            // The dialog closes first in every case; the toast needs an attached fragment, but the
            // list is updated either way.
            mProgressDialog.dismiss();
            if(code == HttpStatus.SC_OK) {
                if (isAdded()) {
                    UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.delete_succeed));
                }
                deleteReplyFromList(replyId);
            }else{
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Sends params[0] as the reply text to the current thread and target, and on the background
     * thread passes the response's updated item request to ItemRequestService before reading the
     * status.
     */
    private class AddReplyTask extends AsyncTask<String, Void, AddReplyResponse> {
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mProgressDialog = UiNoticeUtils.notifyLoading(getActivity(), getString(R.string.sending), true);
        }

        @Override
        protected AddReplyResponse doInBackground(String... params) {
            AddReplyResponse result = null;
            try{
                result = ApiServiceManager.getInstance().getApiService(ReplyApiService.class)
                        .addReply(mThreadId, params[0], mReplyToUserId);
                ItemRequestService.getInstance().onItemRequestChanged(result.getItemRequest());
                code = result.getCode();
                error = result.getError();
            }catch (JSClientException e){
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(AddReplyResponse result) {
            mProgressDialog.dismiss();
            if(code == HttpStatus.SC_OK) {
                if (isAdded()) {
                    UiNoticeUtils.notifySuccessInfo(getActivity(), getString(R.string.comment_succeed));
                }
                // The returned reply gets the local user's info attached so its row can show the
                // author, then it is added and the edit box is closed with the target cleared.
                ReplyInfo addReplyInfo = result.getReplyInfo();
                addReplyInfo.setUser(UserService.getInstance(getActivity()).getLocalUserInfo());
                addReplyToList(addReplyInfo);
                deactivateReplyEdit(true);
            }else{
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }

    /**
     * Reads mThreadId and mStartPosition when it runs on the background thread, so the offset in
     * use is the one left by the last change.
     */
    private class LoadFeedReplyTask extends AsyncTask<Void, Void, ReplyListResponse> {
        private int code;
        private String error;

        @Override
        protected ReplyListResponse doInBackground(Void... params) {
            ReplyListResponse result = null;
            try{
                result = ApiServiceManager.getInstance().getApiService(ReplyApiService.class)
                        .getReplyList(mThreadId, mStartPosition, SIZE_GET_REPLY_PER_TIME, false);
                code = result.getCode();
                error = result.getError();
            }catch (JSClientException e){
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReplyListResponse result) {
            mIsDataLoading = false;
            // Success needs status 200 and a non-null list. hasMore then compares held replies
            // with the server total; for example, 1000 held of 1500 gives true, and the next load
            // starts at 1000.
            if(code == HttpStatus.SC_OK && result != null && result.getReplyInfoList() != null) {
                if(mStartPosition == DEFAULT_START_POSITION){
                    mReplyAdapter.setReplyInfoList(result.getReplyInfoList());
                }else{
                    mReplyAdapter.getReplyInfoList().addAll(result.getReplyInfoList());
                }
                mReplyAdapter.setTotalReplyCount(result.getThread().getReplyCount());
                mReplyAdapter.setHasMore(mReplyAdapter.getDataCount() < mReplyAdapter.getTotalReplyCount());
                mReplyAdapter.notifyDataSetChanged();
                updateStartPosition();
                updateReplyCount();
            }else{
                // A failed load shows the error and keeps the current list and offset; the loading
                // flag is already cleared, so the next idle scroll can retry.
                UiNoticeUtils.notifyErrorInfo(getActivity(), error);
            }
        }
    }
}
